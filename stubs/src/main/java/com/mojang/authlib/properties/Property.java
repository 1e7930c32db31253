// Stand-in for the server internals (stubs/) that BotTabListManager reaches by reflection: not the real server.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) { this(name, value, null); }
}

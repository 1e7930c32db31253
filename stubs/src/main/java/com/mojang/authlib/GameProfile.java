// Stand-in for the server internals (stubs/) that BotTabListManager reaches by reflection: not the real server.
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) { this.id = id; this.name = name; }

    public String getName() { return name; }
    public PropertyMap getProperties() { return properties; }
}

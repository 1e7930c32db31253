// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value, String signature) {
    public String getName() { return name; }
    public String getValue() { return value; }
    public String getSignature() { return signature; }
}

// Stand-in for the server internals (stubs/) that BotTabListManager reaches by reflection: not the real server.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Several properties may share a name. */
public class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public boolean put(String name, Property property) { return properties.computeIfAbsent(name, key -> new ArrayList<>()).add(property); }
}

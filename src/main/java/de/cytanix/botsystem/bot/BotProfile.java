/*
 * Identity and fixed data of one bot: UUID, a changeable display name, spawn point and skill
 * profile. The spawn point is cloned on construction and on every read, so callers cannot move it.
 */
package de.cytanix.botsystem.bot;

import de.cytanix.botsystem.ai.BotSkillProfile;

import java.util.UUID;

import org.bukkit.Location;

public final class BotProfile {
    private final UUID id;
    private String name;
    private final Location spawnLocation;
    private final BotSkillProfile skill;

    public BotProfile(UUID id, String name, Location spawnLocation, BotSkillProfile skill) {
        this.id = id;
        this.name = name;
        this.spawnLocation = spawnLocation.clone();
        this.skill = skill;
    }

    public UUID id() { return id; }
    public String name() { return name; }
    public void setName(String name) { this.name = name; }
    public Location spawnLocation() { return spawnLocation.clone(); }
    public BotSkillProfile skill() { return skill; }
}

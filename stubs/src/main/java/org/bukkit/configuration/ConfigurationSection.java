package org.bukkit.configuration;

/** Stand-in for Bukkit's ConfigurationSection: the member the plug-in calls on a section. */
public interface ConfigurationSection {
    boolean contains(String path);
}

package com.sk89q.worldedit.util;

/** Stand-in for WorldEdit's Location: here it carries the Bukkit location it was adapted from. */
public class Location {
    private final org.bukkit.Location bukkitLocation;

    public Location(org.bukkit.Location bukkitLocation) {
        this.bukkitLocation = bukkitLocation.clone();
    }

    /** Stand-in only: the Bukkit location. */
    public org.bukkit.Location getBukkitLocation() {
        return bukkitLocation.clone();
    }
}

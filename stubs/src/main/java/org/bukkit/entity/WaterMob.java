package org.bukkit.entity;

/** Stand-in for Bukkit's WaterMob: a marker for the mobs of that kind (EntityType says which). */
public interface WaterMob {
}

package org.bukkit.entity;

/** Stand-in for Bukkit's Animals: a marker for the mobs of that kind (EntityType says which). */
public interface Animals {
}

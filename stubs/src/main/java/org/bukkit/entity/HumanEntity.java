package org.bukkit.entity;

import org.bukkit.Location;

/** Stand-in for Bukkit's HumanEntity: what clicks in an inventory. */
public class HumanEntity extends LivingEntity {
    public HumanEntity(String name, Location location) {
        super(EntityType.PLAYER, name, location, EntityType.PLAYER.getMaxHealth());
    }
}

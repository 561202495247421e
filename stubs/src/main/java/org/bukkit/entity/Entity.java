package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/** Stand-in for Bukkit's Entity: a typed thing in a world with a UUID, a place and persistent data. */
public class Entity {
    private final EntityType type;
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private String customName;
    private float fallDistance;
    private boolean silent;
    private boolean removed;

    public Entity(EntityType type, String name, Location location) {
        this.type = type;
        this.name = name;
        this.location = location.clone();
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /** The name the stand-in server knows it by: a player's name or a summoned mob's label. */
    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public double getHeight() {
        return type.getHeight();
    }

    public String getCustomName() {
        return customName;
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }

    /** On the ground when the block just under its feet is solid. */
    public boolean isOnGround() {
        return location.clone().subtract(0.0D, 0.01D, 0.0D).getBlock().getType().isSolid();
    }

    public boolean isInsideVehicle() {
        return false;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public boolean isDead() {
        return removed;
    }

    public boolean isValid() {
        return !removed;
    }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }
}

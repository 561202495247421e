package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

/** Stand-in for Bukkit's Projectile: an arrow, trident or the like, which knows its shooter. */
public class Projectile extends Entity {
    private final ProjectileSource shooter;

    public Projectile(EntityType type, Location location, ProjectileSource shooter) {
        super(type, type.name().toLowerCase(java.util.Locale.ROOT), location);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() {
        return shooter;
    }
}

package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.projectiles.ProjectileSource;

import standin.StandInServer;

/** Stand-in for Bukkit's LivingEntity: an entity with health; every change of health is shown. */
public class LivingEntity extends Entity implements ProjectileSource {
    private double maxHealth;
    private double health;

    public LivingEntity(EntityType type, String name, Location location, double maxHealth) {
        super(type, name, location);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + health);
        }
        StandInServer.show(String.format(Locale.ROOT, "health %s %.2f -> %.2f", getName(), this.health, health));
        this.health = health;
    }

    /** @deprecated as in Bukkit; use getAttribute(Attribute.MAX_HEALTH). */
    @Deprecated
    public double getMaxHealth() {
        return maxHealth;
    }

    /**
     * Ignores the attribute asked for and always wraps max health, unlike Bukkit, which gives that
     * attribute's instance or null.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return new AttributeInstance(maxHealth);
    }

    @Override
    public boolean isDead() {
        return health <= 0 || super.isDead();
    }

    @Override
    public boolean isValid() {
        return !isDead();
    }
}

package org.bukkit.entity;

/**
 * Stand-in for Bukkit's EntityType. Each living type carries its kind (M monster, A animal, W water mob,
 * B ambient, - none), default max health and height.
 */
public enum EntityType {
    PLAYER('-', 20, 1.8), ZOMBIE('M', 20, 1.95), SKELETON('M', 20, 1.99), CREEPER('M', 20, 1.7), SPIDER('M', 16, 0.9),
    ENDERMAN('M', 40, 2.9), WITHER('M', 300, 3.5), ELDER_GUARDIAN('M', 80, 1.99), ENDER_DRAGON('-', 200, 8.0),
    COW('A', 10, 1.4), PIG('A', 10, 0.9), SHEEP('A', 8, 1.3), CHICKEN('A', 4, 0.7), SQUID('W', 10, 0.8),
    BAT('B', 6, 0.9), WOLF('-', 8, 0.85), VILLAGER('-', 20, 1.95), IRON_GOLEM('-', 100, 2.7),
    ARROW('-', 0, 0.5), TRIDENT('-', 0, 0.5), FIREWORK_ROCKET('-', 0, 0.25);

    private final char kind;
    private final double maxHealth;
    private final double height;

    EntityType(char kind, double maxHealth, double height) {
        this.kind = kind;
        this.maxHealth = maxHealth;
        this.height = height;
    }

    public char getKind() {
        return kind;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public double getHeight() {
        return height;
    }
}

package org.bukkit.attribute;

/** Stand-in for Bukkit's AttributeInstance: the value of one attribute of an entity. */
public class AttributeInstance {
    private final double value;

    public AttributeInstance(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}

/*
 * Keeps a firework's effects and power; getEffects here returns a mutable copy, where Bukkit's
 * returns an immutable list.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

/** Stand-in for Bukkit's FireworkMeta: the effects and the flight power (0 to 127). */
public class FireworkMeta extends ItemMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power = 1;

    public void addEffect(FireworkEffect effect) {
        effects.add(effect);
    }

    public List<FireworkEffect> getEffects() {
        return new ArrayList<>(effects);
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        if (power < 0 || power > 127) {
            throw new IllegalArgumentException("Power must be between 0 and 127");
        }
        this.power = power;
    }

    @Override
    public FireworkMeta clone() {
        FireworkMeta copy = (FireworkMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }
}

package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.meta.FireworkMeta;

import standin.StandInServer;

/**
 * Stand-in for Bukkit's Firework. detonate() shows the burst, damages the living entities within 5 blocks
 * (5 plus 2 a star, with the firework as damager) and removes the rocket.
 */
public class Firework extends Projectile {
    private FireworkMeta meta = new FireworkMeta();

    public Firework(Location location) {
        super(EntityType.FIREWORK_ROCKET, location, null);
    }

    public FireworkMeta getFireworkMeta() {
        return meta.clone();
    }

    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta.clone();
    }

    public void detonate() {
        if (!isValid()) {
            return;
        }
        StandInServer.show("firework " + getLocation() + " " + meta.getEffects() + " power=" + meta.getPower()
                + (isSilent() ? " silent" : ""));
        double damage = 5.0D + 2.0D * meta.getEffects().size();
        for (Entity entity : getWorld().getEntities()) {
            if (entity instanceof LivingEntity living && living.isValid() && living.getLocation().distance(getLocation()) <= 5.0D) {
                StandInServer.get().damage(living, damage, DamageCause.ENTITY_EXPLOSION, this);
            }
        }
        remove();
    }
}

/*
 * On each entity death, checks the config switches for the spray, the world and the entity's
 * category, then spawns a silent, zero-power red burst firework at the death spot. The firework is
 * tagged in its persistent data, detonated one tick later, and removed after 20 ticks if it still
 * exists. A separate damage handler cancels any hit whose damager is a firework carrying that tag,
 * so the spray does not hurt nearby entities. The handlers share only the plugin config and the
 * tag key.
 */
package me.Ghoul.PixelBlood;

import java.util.Locale;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Ambient;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.WaterMob;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.persistence.PersistentDataType;

public class DeathBlood implements Listener {

    private final Main plugin;
    /**
     * Marks fireworks spawned by this class; spawnBloodFirework writes it and
     * preventFireworkDamage reads it, so both must use this same key.
     */
    private final NamespacedKey bloodFireworkKey;

    public DeathBlood(Main plugin) {
        this.plugin = plugin;
        this.bloodFireworkKey = new NamespacedKey(plugin, "blood_firework");
    }

    /**
     * MONITOR priority runs after other handlers, and this method only reads the event without
     * changing it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent event) {
        // A missing key counts as enabled, as with every other switch read here.
        if (!plugin.getConfig().getBoolean("BloodSpray.Enabled", true)) return;

        LivingEntity entity = event.getEntity();
        if (entity == null || entity.getWorld() == null) return;
        if (!isWorldEnabled(entity.getWorld())) return;
        if (!isAllowedEntity(entity)) return;

        spawnBloodFirework(entity.getLocation());
    }

    private void spawnBloodFirework(Location location) {
        World world = location.getWorld();
        if (world == null) return;

        Firework firework = world.spawn(location, Firework.class);
        // The tag is set right after spawning and before detonation, so the damage handler can
        // already recognise the explosion.
        firework.getPersistentDataContainer().set(bloodFireworkKey, PersistentDataType.BYTE, (byte) 1);
        firework.setSilent(true);

        FireworkMeta meta = firework.getFireworkMeta();
        meta.addEffect(FireworkEffect.builder()
                .with(FireworkEffect.Type.BURST)
                .withColor(Color.RED)
                .withFade(Color.RED)
                .trail(true)
                .build());
        // Power 0 gives the shortest flight, keeping the burst close to where the entity died.
        meta.setPower(0);
        firework.setFireworkMeta(meta);

        plugin.getServer().getScheduler().runTaskLater(plugin, firework::detonate, 1L);
        // After 20 ticks (about a second at normal tick rate) any firework that detonation did not
        // already remove is removed here.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!firework.isDead() && firework.isValid()) firework.remove();
        }, 20L);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void preventFireworkDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        if (!(damager instanceof Firework firework)) return;

        // Fireworks not spawned here have no tag, so get returns null and their damage goes
        // through unchanged.
        Byte tagged = firework.getPersistentDataContainer().get(bloodFireworkKey, PersistentDataType.BYTE);
        if (tagged != null && tagged == 1) event.setCancelled(true);
    }

    /**
     * The key is built from the world name, e.g. world "world_nether" reads
     * "Worlds.world_nether.Enabled"; an unlisted world counts as enabled.
     */
    boolean isWorldEnabled(World world) {
        return plugin.getConfig().getBoolean("Worlds." + world.getName() + ".Enabled", true);
    }

    /**
     * Checks run in a fixed order (player, boss, hostile, passive, then neutral), so the first
     * match wins: a Wither is a Monster but is caught by the boss check first. An IdleMobs entry
     * gives the same result as falling through to the end.
     */
    boolean isAllowedEntity(LivingEntity entity) {
        if (entity instanceof Player) {
            return plugin.getConfig().getBoolean("Player.Enabled", true);
        }

        String mobName = toConfigMobName(entity.getType());
        if (sectionContains("BossMobs", mobName) || isBossEntity(entity.getType())) {
            return plugin.getConfig().getBoolean("Boss-Mobs.Enabled", true);
        }

        if (sectionContains("EnemyMobs", mobName) || entity instanceof Monster) {
            return plugin.getConfig().getBoolean("Hostile-Mobs.Enabled", true);
        }

        if (sectionContains("FriendlyMobs", mobName) || entity instanceof Animals || entity instanceof WaterMob || entity instanceof Ambient) {
            return plugin.getConfig().getBoolean("Passive-Mobs.Enabled", true);
        }

        if (sectionContains("IdleMobs", mobName)) {
            return plugin.getConfig().getBoolean("Neutral-Mobs.Enabled", true);
        }

        return plugin.getConfig().getBoolean("Neutral-Mobs.Enabled", true);
    }

    private boolean isBossEntity(EntityType type) {
        return type == EntityType.WITHER || type == EntityType.ENDER_DRAGON || type == EntityType.ELDER_GUARDIAN;
    }

    private boolean sectionContains(String sectionName, String key) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(sectionName);
        // contains tests only whether the key is present, so an entry such as "Zombie: false"
        // still counts as listed.
        return section != null && section.contains(key);
    }

    /**
     * Turns an entity type into its config key, e.g. ELDER_GUARDIAN becomes "elder_guardian",
     * splits into "elder" and "guardian", and joins as "ElderGuardian"; empty parts from doubled
     * underscores are skipped.
     */
    String toConfigMobName(EntityType type) {
        String[] parts = type.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }
}

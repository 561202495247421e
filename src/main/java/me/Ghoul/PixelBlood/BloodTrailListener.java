/*
 * Draws dust-particle blood for living entities on a Bukkit server. Damage events put entities
 * whose health falls to or below a configured percentage into a trail map, and one repeating
 * scheduler task keeps spawning particles for them until their time runs out and their health has
 * recovered. Fire, lava, cactus and similar contact causes give only a single burst, plus a
 * five-second cooldown that trail ticks also respect. Death events start short timer tasks that
 * draw a pool on the block below the body. Config is read at each event or tick, and reload
 * restarts the trail timer so a new interval applies.
 */
package me.Ghoul.PixelBlood;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Ambient;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.WaterMob;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class BloodTrailListener implements Listener {

    private final JavaPlugin plugin;
    private final Random random = new Random();
    /**
     * Entity UUID to the wall-clock millis when its trail may stop; tickTrails removes entries
     * once expired with health recovered, or when the entity is gone.
     */
    private final Map<UUID, Long> trailUntil = new HashMap<>();
    /**
     * UUID to the millis of the last pool; since a player death reaches both death handlers, the
     * one-second block here keeps it to a single pool.
     */
    private final Map<UUID, Long> recentDeathPools = new HashMap<>();
    /**
     * UUID to the millis until which contact damage gives no new burst and trail ticks skip the
     * entity.
     */
    private final Map<UUID, Long> contactDamageVisualCooldownUntil = new HashMap<>();
    /**
     * Pool timers still running; each task removes itself when its time is up, and clearPoolTasks
     * cancels whatever remains.
     */
    private final Set<BukkitTask> activePoolTasks = new HashSet<>();

    private BukkitTask trailTask;

    public BloodTrailListener(JavaPlugin plugin) {
        this.plugin = plugin;
        startTrailTask();
    }

    /**
     * The timer is restarted first so a changed Interval-Ticks takes effect; with trails disabled
     * tickTrails returns early and would never purge entries, hence the clear.
     */
    public void reload() {
        startTrailTask();
        if (!plugin.getConfig().getBoolean("Blood-Trails.Enabled", true)) {
            trailUntil.clear();
        }
        if (!plugin.getConfig().getBoolean("Blood-Pools.Enabled", true)) {
            clearPoolTasks();
        }
    }

    /**
     * After this no trail timer runs until startTrailTask is called again, for example through
     * reload.
     */
    public void shutdown() {
        if (trailTask != null) {
            trailTask.cancel();
            trailTask = null;
        }
        clearRuntimeEffects();
    }

    public void clearRuntimeEffects() {
        trailUntil.clear();
        recentDeathPools.clear();
        contactDamageVisualCooldownUntil.clear();
        clearPoolTasks();
    }

    public void clearPoolTasks() {
        for (BukkitTask task : activePoolTasks.toArray(new BukkitTask[0])) {
            if (task != null) {
                task.cancel();
            }
        }
        activePoolTasks.clear();
    }

    /**
     * The count can include dead or unloaded entities until the next trail tick purges them.
     */
    public int getTrackedTrailCount() {
        return trailUntil.size();
    }

    public int getActivePoolTaskCount() {
        return activePoolTasks.size();
    }

    private void startTrailTask() {
        if (trailTask != null) {
            trailTask.cancel();
            trailTask = null;
        }

        // Clamped to at least 2 ticks, so 0 or 1 in config becomes 2; the default 5 runs about
        // four times a second at 20 ticks per second, first run after the same delay.
        long interval = Math.max(2L, plugin.getConfig().getLong("Blood-Trails.Interval-Ticks", 5L));
        trailTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tickTrails, interval, interval);
    }

    /**
     * MONITOR with ignoreCancelled means only damage that actually goes through, after other
     * listeners changed it, produces blood; the handler only reads the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!plugin.getConfig().getBoolean("Blood-Trails.Enabled", true)) return;

        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity living)) return;
        if (!isWorldEnabled(living.getWorld())) return;
        if (!isBloodEnabledForTrail(living)) return;
        // When the plugin is the Main class, its protection manager can veto blood for this kind
        // of damage.
        if (plugin instanceof Main && ((Main) plugin).getProtectionManager().isEnvironmentalDamageBloodBlocked(living, event)) return;

        // Contact causes branch off before markForTrail, so they never create a lasting trail
        // entry.
        if (isContactDamageCause(event.getCause())) {
            handleContactDamageVisual(event, living);
            return;
        }

        double maxHealth = getMaxHealth(living);
        if (maxHealth <= 0) return;

        // The event fires before health drops, so the result is estimated; max 20, health 14,
        // final damage 3 gives 11, which is 55 percent and, under the default 60, marks the
        // entity.
        double afterDamageHealth = Math.max(0, living.getHealth() - event.getFinalDamage());
        double healthPercent = (afterDamageHealth / maxHealth) * 100.0;
        double threshold = plugin.getConfig().getDouble("Blood-Trails.Health-Below-Percent", 60.0);

        if (healthPercent > threshold) return;

        markForTrail(living);

        // One tick later the damage has been applied; entities that died or were removed in
        // between get nothing.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!living.isDead() && living.isValid()) {
                spawnTrail(living);
            }
        }, 1L);
    }

    private void handleContactDamageVisual(EntityDamageEvent event, LivingEntity living) {
        // Hits reduced to zero, such as fully absorbed ones, show no blood.
        if (event.getFinalDamage() <= 0) return;

        double maxHealth = getMaxHealth(living);
        if (maxHealth <= 0) return;

        double afterDamageHealth = Math.max(0, living.getHealth() - event.getFinalDamage());
        double healthPercent = (afterDamageHealth / maxHealth) * 100.0;
        double threshold = plugin.getConfig().getDouble("Blood-Trails.Health-Below-Percent", 60.0);

        if (healthPercent > threshold) return;

        UUID uuid = living.getUniqueId();
        long now = System.currentTimeMillis();
        long blockedUntil = contactDamageVisualCooldownUntil.getOrDefault(uuid, 0L);

        // Cactus/lava/fire/campfire style damage ticks quickly. This stops blood from spamming every tick.
        if (now < blockedUntil) return;
        // Expired windows are dropped here too, since this entity's trail entry, whose tick would
        // drop its window, is removed below.
        contactDamageVisualCooldownUntil.values().removeIf(until -> until <= now);
        // The five-second window also makes tickTrails skip this entity until it ends.
        contactDamageVisualCooldownUntil.put(uuid, now + 5000L);

        // Contact damage should not create a lasting trail, only a short visual effect.
        trailUntil.remove(uuid);
        // A single delayed burst; a later non-contact hit is needed to mark the entity for a
        // lasting trail again.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!living.isDead() && living.isValid()) {
                spawnTrail(living);
            }
        }, 1L);
    }

    /**
     * Only these causes count as contact; null and every other cause take the trail path in
     * onDamage.
     */
    private boolean isContactDamageCause(EntityDamageEvent.DamageCause cause) {
        if (cause == null) return false;

        switch (cause) {
            case CONTACT:
            case SUFFOCATION:
            case FIRE:
            case FIRE_TICK:
            case LAVA:
            case DROWNING:
            case WITHER:
            case HOT_FLOOR:
            case CAMPFIRE:
            case CRAMMING:
            case FREEZE:
                return true;
            default:
                return false;
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDeath(EntityDeathEvent event) {
        handleDeathPool(event.getEntity());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        handleDeathPool(event.getEntity());
    }

    /**
     * Checks run from cheapest to the duplicate check, so the timestamp is only recorded for
     * deaths that would really spawn a pool.
     */
    private void handleDeathPool(LivingEntity living) {
        if (!plugin.getConfig().getBoolean("Blood-Pools.Enabled", true)) return;
        if (living == null) return;
        if (!isWorldEnabled(living.getWorld())) return;
        if (!isBloodEnabledForPool(living)) return;

        if (recentDeathPoolBlocked(living)) return;

        spawnBloodPool(living);
    }

    private boolean recentDeathPoolBlocked(LivingEntity entity) {
        long now = System.currentTimeMillis();
        UUID uuid = entity.getUniqueId();
        // A missing entry defaults to 0, so the first death of any entity always passes the
        // one-second test.
        long last = recentDeathPools.getOrDefault(uuid, 0L);

        if (now - last < 1000L) return true;

        // Entries past that second block nothing more, so they are dropped.
        recentDeathPools.values().removeIf(time -> now - time >= 1000L);
        recentDeathPools.put(uuid, now);
        return false;
    }

    /**
     * While trails are disabled entries are left untouched; reload clears them.
     */
    private void tickTrails() {
        if (!plugin.getConfig().getBoolean("Blood-Trails.Enabled", true)) return;

        Iterator<Map.Entry<UUID, Long>> iterator = trailUntil.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            // Bukkit.getEntity gives null for entities no longer loaded, which fails the
            // instanceof test and drops the entry.
            Entity entity = Bukkit.getEntity(entry.getKey());

            if (!(entity instanceof LivingEntity living)) {
                iterator.remove();
                continue;
            }

            if (living.isDead() || !living.isValid()) {
                iterator.remove();
                continue;
            }

            if (!isWorldEnabled(living.getWorld())) {
                iterator.remove();
                continue;
            }

            if (!isBloodEnabledForTrail(living)) {
                iterator.remove();
                continue;
            }

            // A protection veto skips only this tick and keeps the entry for later ticks.
            if (plugin instanceof Main && ((Main) plugin).getProtectionManager().isEnvironmentalTrailTickBlocked(living)) continue;

            long now = System.currentTimeMillis();
            long contactBlockedUntil = contactDamageVisualCooldownUntil.getOrDefault(living.getUniqueId(), 0L);
            if (now < contactBlockedUntil) continue;
            // A value above 0 means a cooldown entry existed; once it has passed it is removed
            // here.
            if (contactBlockedUntil > 0) contactDamageVisualCooldownUntil.remove(living.getUniqueId());

            boolean lowHealth = isLowHealth(living);

            // A low-health entity keeps bleeding past its end time; marked with 5 seconds at 50
            // percent health it still bleeds at 10 seconds, and is removed once above the
            // threshold and past endAt.
            if (!lowHealth && now > entry.getValue()) {
                iterator.remove();
                continue;
            }

            spawnTrail(living);
        }
    }

    private void markForTrail(LivingEntity living) {
        // At least one second; the default 5 gives now plus 5000 ms, and a new hit overwrites the
        // entry, extending the trail.
        int duration = Math.max(1, plugin.getConfig().getInt("Blood-Trails.Duration-Seconds-After-Hit", 5));
        long endAt = System.currentTimeMillis() + (duration * 1000L);
        trailUntil.put(living.getUniqueId(), endAt);
    }

    private boolean isLowHealth(LivingEntity living) {
        double maxHealth = getMaxHealth(living);
        if (maxHealth <= 0) return false;
        // Unlike onDamage this uses current health, because ticks run after damage has been
        // applied.
        double healthPercent = (living.getHealth() / maxHealth) * 100.0;
        double threshold = plugin.getConfig().getDouble("Blood-Trails.Health-Below-Percent", 60.0);
        return healthPercent <= threshold;
    }

    private void spawnTrail(LivingEntity living) {
        World world = living.getWorld();
        Particle particle = getDustParticle();
        if (world == null || particle == null) return;

        Color color = getBloodColor(living);
        int amount = Math.max(1, plugin.getConfig().getInt("Blood-Trails.Amount", 10));
        double radius = Math.max(0.05, plugin.getConfig().getDouble("Blood-Trails.Radius", 0.35));
        // The size is taken as configured without a lower bound.
        float size = (float) plugin.getConfig().getDouble("Blood-Trails.Particle-Size", 1.15);
        Particle.DustOptions dust = new Particle.DustOptions(color, size);
        // A patch 0.12 above the feet, spread by radius sideways and 0.08 vertically.
        Location ground = living.getLocation().clone().add(0, 0.12, 0);

        spawnDust(world, particle, ground, amount, radius, 0.08, radius, 0.01, dust);

        if (plugin.getConfig().getBoolean("Blood-Trails.Body-Drips", true)) {
            // The drip point sits at 45 percent of body height but no lower than 0.45, jittered by
            // up to 0.12; height 1.8 gives 0.81, and amount 10 gives 5 particles, amount 1 still
            // gives 1.
            Location body = living.getLocation().clone().add(randomRange(-0.12, 0.12), Math.max(0.45, living.getHeight() * 0.45), randomRange(-0.12, 0.12));
            spawnDust(world, particle, body, Math.max(1, amount / 2), 0.18, 0.22, 0.18, 0.01, dust);
        }
    }

    /**
     * Location and colour are fixed at death, so the pool stays where the body fell.
     */
    private void spawnBloodPool(LivingEntity living) {
        Location location = getPoolLocation(living);
        if (location == null || location.getWorld() == null) return;

        Color color = getBloodColor(living);
        int durationSeconds = Math.max(1, plugin.getConfig().getInt("Blood-Pools.Duration-Seconds", 6));
        long interval = Math.max(2L, plugin.getConfig().getLong("Blood-Pools.Interval-Ticks", 10L));
        // Duration 6 with interval 10 gives roughly twelve draws at 20 ticks per second before the
        // task stops itself.
        long endAt = System.currentTimeMillis() + (durationSeconds * 1000L);

        // The one-slot array lets the lambda reach its own task, which is known only after
        // runTaskTimer returns; the first run comes a tick later, and the null check guards the
        // slot anyway.
        final BukkitTask[] holder = new BukkitTask[1];
        holder[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (System.currentTimeMillis() >= endAt) {
                if (holder[0] != null) {
                    holder[0].cancel();
                    activePoolTasks.remove(holder[0]);
                }
                return;
            }

            spawnPoolParticles(location, color);
        }, 1L, interval);

        // Tracked here so clearPoolTasks can cancel tasks that have not finished.
        activePoolTasks.add(holder[0]);
    }

    private Location getPoolLocation(LivingEntity living) {
        Location base = living.getLocation().clone();

        // With Only-On-Ground off the pool is placed at the feet even in mid-air.
        if (!plugin.getConfig().getBoolean("Blood-Pools.Only-On-Ground", true)) {
            return base.add(0, 0.05, 0);
        }

        World world = base.getWorld();
        if (world == null) return null;

        // Probes six levels, each 0.1 below the feet minus i; standing at y 64.0 on a block, the
        // first probe at 63.9 hits block 63 and yields its centre at y 64.03. Nothing solid within
        // that range returns null and no pool is drawn.
        for (int i = 0; i <= 5; i++) {
            Location check = base.clone().subtract(0, i, 0);
            Location belowLocation = check.clone().subtract(0, 0.1, 0);
            Material below = belowLocation.getBlock().getType();
            if (below.isSolid()) {
                return belowLocation.getBlock().getLocation().add(0.5, 1.03, 0.5);
            }
        }

        return null;
    }

    private void spawnPoolParticles(Location location, Color color) {
        World world = location.getWorld();
        Particle particle = getDustParticle();
        if (world == null || particle == null) return;

        int amount = Math.max(1, plugin.getConfig().getInt("Blood-Pools.Amount", 18));
        double radius = Math.max(0.1, plugin.getConfig().getDouble("Blood-Pools.Radius", 0.65));
        float size = (float) plugin.getConfig().getDouble("Blood-Pools.Particle-Size", 1.15);
        Particle.DustOptions dust = new Particle.DustOptions(color, size);

        // Each particle gets a random angle and a distance uniform in 0 to radius, so points
        // gather more densely near the centre.
        for (int i = 0; i < amount; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = random.nextDouble() * radius;
            double x = Math.cos(angle) * distance;
            double z = Math.sin(angle) * distance;
            Location particleLocation = location.clone().add(x, 0.02, z);
            spawnDust(world, particle, particleLocation, 1, 0.02, 0.01, 0.02, 0.01, dust);
        }
    }

    /**
     * Players need both the global player flag and the trail flag; mobs need the trail mob flag
     * and their category flag.
     */
    private boolean isBloodEnabledForTrail(LivingEntity entity) {
        if (entity instanceof Player) {
            return plugin.getConfig().getBoolean("Player.Enabled", true)
                    && plugin.getConfig().getBoolean("Blood-Trails.Players", true);
        }

        return plugin.getConfig().getBoolean("Blood-Trails.Mobs", true)
                && isMobCategoryEnabled(entity);
    }

    private boolean isBloodEnabledForPool(LivingEntity entity) {
        if (entity instanceof Player) {
            return plugin.getConfig().getBoolean("Player.Enabled", true)
                    && plugin.getConfig().getBoolean("Blood-Pools.Players", true);
        }

        return plugin.getConfig().getBoolean("Blood-Pools.Mobs", true)
                && isMobCategoryEnabled(entity);
    }

    /**
     * Categories are checked boss, hostile, passive, then IdleMobs, so a mob listed in EnemyMobs
     * or extending Monster counts as hostile even if also an animal; IdleMobs and unmatched mobs
     * both use Neutral-Mobs.Enabled.
     */
    private boolean isMobCategoryEnabled(LivingEntity entity) {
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
        return type == EntityType.WITHER
                || type == EntityType.ENDER_DRAGON
                || type == EntityType.ELDER_GUARDIAN;
    }

    private boolean sectionContains(String sectionName, String key) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(sectionName);
        return section != null && section.contains(key);
    }

    /**
     * Lookup order is BossMobs, EnemyMobs, FriendlyMobs, IdleMobs; an unlisted mob or an unknown
     * material name ends in red 170, 0, 0.
     */
    private Color getBloodColor(LivingEntity entity) {
        if (entity instanceof Player) return getPlayerBloodColor();

        String mobName = toConfigMobName(entity.getType());
        String materialName = null;

        if (sectionContains("BossMobs", mobName)) {
            materialName = plugin.getConfig().getString("BossMobs." + mobName);
        } else if (sectionContains("EnemyMobs", mobName)) {
            materialName = plugin.getConfig().getString("EnemyMobs." + mobName);
        } else if (sectionContains("FriendlyMobs", mobName)) {
            materialName = plugin.getConfig().getString("FriendlyMobs." + mobName);
        } else if (sectionContains("IdleMobs", mobName)) {
            materialName = plugin.getConfig().getString("IdleMobs." + mobName);
        }

        Material material = matchMaterial(materialName == null ? "REDSTONE_BLOCK" : materialName);
        Color color = colorFromMaterial(material);
        return color == null ? Color.fromRGB(170, 0, 0) : color;
    }

    /**
     * A Particle-Color string wins; otherwise BloodType is read, falling back to Block and then
     * REDSTONE_BLOCK.
     */
    private Color getPlayerBloodColor() {
        FileConfiguration config = plugin.getConfig();

        if (config.isString("Player.Particle-Color")) {
            return parseColor(config.getString("Player.Particle-Color"), Color.fromRGB(170, 0, 0));
        }

        String materialName = config.getString("Player.BloodType", config.getString("Player.Block", "REDSTONE_BLOCK"));
        Material material = matchMaterial(materialName);
        Color color = colorFromMaterial(material);
        return color == null ? Color.fromRGB(170, 0, 0) : color;
    }

    /**
     * Null, NaN, infinite or non-positive values give 20, so percentage divisions always have a
     * positive divisor.
     */
    private double getMaxHealth(LivingEntity entity) {
        if (entity == null) return 20.0;

        double maxHealth = entity.getMaxHealth();
        if (!Double.isFinite(maxHealth) || maxHealth <= 0) return 20.0;
        return maxHealth;
    }

    /**
     * Uses Worlds.<name>.Enabled with default true; a null world counts as disabled.
     */
    private boolean isWorldEnabled(World world) {
        if (world == null) return false;
        return plugin.getConfig().getBoolean("Worlds." + world.getName() + ".Enabled", true);
    }

    /**
     * If the server rejects the dust data with IllegalArgumentException, for example when the
     * particle takes no DustOptions, half as many DAMAGE_INDICATOR particles (at least one) are
     * spawned without data.
     */
    private void spawnDust(World world, Particle particle, Location location, int amount, double x, double y, double z, double speed, Particle.DustOptions dust) {
        try {
            world.spawnParticle(particle, location, amount, x, y, z, speed, dust);
        } catch (IllegalArgumentException ex) {
            world.spawnParticle(Particle.DAMAGE_INDICATOR, location, Math.max(1, amount / 2), x, y, z, speed);
        }
    }

    /**
     * Looked up by name so it works whether the running server's enum has DUST or REDSTONE;
     * DAMAGE_INDICATOR is the last resort.
     */
    private Particle getDustParticle() {
        try {
            return Particle.valueOf("DUST");
        } catch (IllegalArgumentException ignored) {
            try {
                return Particle.valueOf("REDSTONE");
            } catch (IllegalArgumentException ignoredAgain) {
                return Particle.DAMAGE_INDICATOR;
            }
        }
    }

    private Material matchMaterial(String name) {
        if (name == null) return null;
        // Material.matchMaterial gives null for names it cannot resolve, which colour callers turn
        // into the default red.
        return Material.matchMaterial(name.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * ENDER_DRAGON becomes EnderDragon, the key form the mob sections use; empty pieces from
     * doubled underscores are skipped.
     */
    private String toConfigMobName(EntityType type) {
        String[] parts = type.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();

        for (String part : parts) {
            if (part.isEmpty()) continue;
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }

        return builder.toString();
    }

    /**
     * Accepts "#RRGGBB" or "r,g,b"; "300, 20,-5" clamps to 255, 20, 0, while malformed numbers or
     * a hex value out of range raise exceptions that return the fallback.
     */
    private Color parseColor(String raw, Color fallback) {
        if (raw == null || raw.trim().isEmpty()) return fallback;
        String value = raw.trim();

        try {
            if (value.startsWith("#")) {
                return Color.fromRGB(Integer.parseInt(value.substring(1), 16));
            }

            if (!value.contains(",")) return fallback;
            String[] split = value.split(",");
            if (split.length != 3) return fallback;

            return Color.fromRGB(
                    clampColor(Integer.parseInt(split[0].trim())),
                    clampColor(Integer.parseInt(split[1].trim())),
                    clampColor(Integer.parseInt(split[2].trim()))
            );
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private int clampColor(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * The first matching fragment in this order wins, so LIGHT_BLUE_WOOL is blue before the gray
     * check, SLIME_BLOCK is green and PACKED_ICE is blue; unmatched names get red, so null comes
     * only from a null material.
     */
    private Color colorFromMaterial(Material material) {
        if (material == null) return null;
        String name = material.name();

        if (name.contains("REDSTONE") || name.contains("NETHER_WART") || name.contains("CRIMSON") || name.contains("RED_NETHER")) return Color.fromRGB(170, 0, 0);
        if (name.contains("GREEN") || name.contains("LIME") || name.contains("SLIME")) return Color.fromRGB(60, 180, 40);
        if (name.contains("PURPLE") || name.contains("OBSIDIAN")) return Color.fromRGB(120, 40, 180);
        if (name.contains("PRISMARINE") || name.contains("SEA_LANTERN")) return Color.fromRGB(70, 190, 190);
        if (name.contains("BONE") || name.contains("WHITE")) return Color.fromRGB(220, 220, 200);
        if (name.contains("BLACK") || name.contains("COAL")) return Color.fromRGB(25, 25, 25);
        if (name.contains("ORANGE") || name.contains("MAGMA")) return Color.fromRGB(235, 100, 25);
        if (name.contains("YELLOW") || name.contains("HONEY")) return Color.fromRGB(235, 205, 45);
        if (name.contains("BLUE") || name.contains("ICE")) return Color.fromRGB(80, 150, 230);
        if (name.contains("LIGHT_GRAY")) return Color.fromRGB(170, 170, 170);
        if (name.contains("SOUL")) return Color.fromRGB(90, 190, 210);

        return Color.fromRGB(170, 0, 0);
    }

    private double randomRange(double min, double max) {
        // Uniform in min inclusive to max exclusive, since nextDouble never returns 1.
        return min + ((max - min) * random.nextDouble());
    }
}

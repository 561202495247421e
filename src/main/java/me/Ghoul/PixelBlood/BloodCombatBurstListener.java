/*
 * Turns melee and projectile damage into short bursts of blood-coloured dust particles around the
 * victim, shaped by weapon, victim type and damage. onDamage filters each hit through config
 * toggles, world, victim category, a minimum damage and a per-entity cooldown, then resolves a
 * weapon key, its settings, the victim's blood profile and whether the hit is critical. From these
 * it computes a particle count and direction and schedules the spawn and sounds one tick later.
 * Two maps are shared state: cooldownUntil throttles bursts per victim, and attackStrength is
 * filled by the inner AttackStrengthListener and consumed by isCriticalHit. Config is read afresh
 * on every event, so edits to values take effect without rebuilding anything here.
 */
package me.Ghoul.PixelBlood;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Ambient;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.WaterMob;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Both maps are plain HashMaps; they are read and written from event handlers and a synchronous
 * scheduler task, which run on the server's main thread.
 */
public class BloodCombatBurstListener implements Listener {

    private final Main plugin;
    /**
     * Shared source of jitter for every spawn routine and randomRange.
     */
    private final Random random = new Random();
    /**
     * Victim UUID to the wall-clock millisecond until which further bursts for that entity are
     * suppressed; expired entries are pruned lazily in isCooldownBlocked.
     */
    private final Map<UUID, Long> cooldownUntil = new HashMap<>();
    /**
     * Player UUID to the attack strength captured when the attack started; isCriticalHit removes
     * the entry as it reads it, so each stored value is used at most once.
     */
    private final Map<UUID, Float> attackStrength = new HashMap<>();

    public BloodCombatBurstListener(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR priority with ignoreCancelled runs after other handlers and skips cancelled hits, so
     * bursts appear only for damage that stands; the handler only reads the event and never
     * changes it.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        FileConfiguration config = this.plugin.getConfig();
        if (!config.getBoolean("Combat-Burst.Enabled", true)) {
            return;
        }

        // Final damage is what remains after reductions, so a hit fully absorbed to zero or below
        // produces nothing.
        if (event.getFinalDamage() <= 0.0D) {
            return;
        }

        // The plugin's own check is consulted before any entity or config lookups, so a blocked
        // hit costs almost nothing.
        if (this.plugin.isPlayerCombatBloodBlocked(event)) {
            return;
        }

        Entity damaged = event.getEntity();
        if (!(damaged instanceof LivingEntity)) {
            return;
        }

        LivingEntity victim = (LivingEntity) damaged;
        if (!isWorldEnabled(victim.getWorld())) {
            return;
        }

        if (!isAllowedVictim(victim)) {
            return;
        }

        // A second, configurable threshold: with the default 0.1, a hit of 0.05 final damage
        // passes the check above but is dropped here.
        double minimumDamage = config.getDouble("Combat-Burst.Minimum-Damage", 0.1D);
        if (event.getFinalDamage() < minimumDamage) {
            return;
        }

        // The cooldown check comes after every other filter because it opens a new window as a
        // side effect; a hit rejected earlier never starts a cooldown.
        if (isCooldownBlocked(victim)) {
            return;
        }

        Entity damager = event.getDamager();
        // Null for mob melee and for projectiles not shot by a player, while getAttackerLocation
        // still resolves a location for those cases.
        Player attackerPlayer = getAttackingPlayer(damager);
        Location attackerLocation = getAttackerLocation(damager);

        String weaponKey = getWeaponKey(damager, attackerPlayer);
        WeaponSettings weapon = getWeaponSettings(weaponKey);
        BloodProfile profile = getBloodProfile(victim);

        // Decided before the count because a critical raises the amount and, for the MIXED style,
        // picks the shape.
        boolean critical = isCriticalHit(attackerPlayer, damager, weaponKey);
        final int amount = calculateParticleAmount(event.getFinalDamage(), victim, profile, weapon, critical);
        if (amount <= 0) {
            return;
        }

        final Color color = profile.color;
        // DustOptions size is floored at 0.2, e.g. a profile size of 1.0 times a weapon multiplier
        // of 0.1 gives 0.1, raised to 0.2.
        final float size = Math.max(0.2F, profile.particleSize * weapon.sizeMultiplier);
        final Vector direction = getSplatterDirection(victim, attackerLocation, weapon.directionalForce);
        final String style = weapon.style;

        // Spawning is deferred one tick; the locals above are final so the task uses the values
        // from the moment of the hit, and isValid skips victims that died or unloaded in between.
        Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
            if (!victim.isValid()) {
                return;
            }
            spawnByStyle(victim, color, size, amount, direction, style, critical);
            playBurstSounds(victim, critical);
        }, 1L);
    }

    /**
     * Returns true while the victim is inside its window; otherwise opens a new window and returns
     * false. The Combat-Burst key falls back to the Damage-Severity key, then to 3 ticks;
     * negatives clamp to 0, which disables the cooldown.
     */
    private boolean isCooldownBlocked(LivingEntity victim) {
        long cooldownTicks = Math.max(0L, this.plugin.getConfig().getLong("Combat-Burst.Per-Entity-Cooldown-Ticks", this.plugin.getConfig().getLong("Damage-Severity.Per-Entity-Cooldown-Ticks", 3L)));
        if (cooldownTicks <= 0L) {
            return false;
        }

        // Wall-clock time, not server ticks: ticks are converted at 50 ms each, so the default 3
        // ticks gives 150 ms, and under lag that spans fewer actual ticks.
        long now = System.currentTimeMillis();
        long blockedUntil = this.cooldownUntil.getOrDefault(victim.getUniqueId(), 0L);
        if (now < blockedUntil) {
            return true;
        }

        // Only an accepted hit sets the window, so hits arriving while blocked do not extend it.
        this.cooldownUntil.put(victim.getUniqueId(), now + cooldownTicks * 50L);
        // Pruning removes only expired entries, so the map can stay above 400 when every entry is
        // still live, and then prunes on each accepted hit.
        if (this.cooldownUntil.size() > 400) {
            this.cooldownUntil.entrySet().removeIf(entry -> entry.getValue() < now);
        }
        return false;
    }

    /**
     * Style names match case-insensitively and blank or null means BURST. MIXED resolves to SLASH
     * on critical hits and BURST otherwise.
     */
    private void spawnByStyle(LivingEntity victim, Color color, float size, int amount, Vector direction, String style, boolean critical) {
        if (style == null || style.trim().isEmpty()) {
            style = "BURST";
        }

        String normalised = style.trim().toUpperCase(Locale.ROOT);
        if (normalised.equals("MIXED")) {
            normalised = critical ? "SLASH" : "BURST";
        }

        // Splits use floors and minimums, so totals can exceed amount: SLASH with 20 gives 13
        // directional and 7 arc particles, while HEAVY with 2 gives 1 centred plus a floor of 4 in
        // the ring.
        switch (normalised) {
            case "HEAVY":
            case "HEAVY_BURST":
                spawnCenteredBurst(victim, color, size * 1.15F, Math.max(1, (int) (amount * 0.65D)));
                spawnShockwave(victim, color, size, Math.max(4, (int) (amount * 0.35D)));
                break;
            case "SLASH":
                spawnDirectionalBurst(victim, color, size, Math.max(1, (int) (amount * 0.65D)), direction);
                spawnSlashArc(victim, color, size, Math.max(3, (int) (amount * 0.35D)), direction);
                break;
            case "SHOCKWAVE":
                spawnCenteredBurst(victim, color, size, Math.max(1, amount / 2));
                // The ring gets the full amount on top of half in the centre, so this style spawns
                // about one and a half times the computed count.
                spawnShockwave(victim, color, size, Math.max(4, amount));
                break;
            case "PUFF":
            case "IMPACT_PUFF":
                spawnDirectionalBurst(victim, color, size, amount, direction);
                break;
            // BURST and any unrecognised style land here, with Directional-Splatter choosing
            // between a thrown and a centred burst.
            default:
                if (this.plugin.getConfig().getBoolean("Blood-Physics.Directional-Splatter", true)) {
                    spawnDirectionalBurst(victim, color, size, amount, direction);
                } else {
                    spawnCenteredBurst(victim, color, size, amount);
                }
                break;
        }
    }

    /**
     * Spawns the whole amount in one call, spread by the offset radius around a point at 55% of
     * the victim's height but at least 0.45 above its feet.
     */
    private void spawnCenteredBurst(LivingEntity victim, Color color, float size, int amount) {
        World world = victim.getWorld();
        Particle particle = getDustParticle();
        if (world == null || particle == null) {
            return;
        }

        Location center = victim.getLocation().clone().add(0.0D, Math.max(0.45D, victim.getHeight() * 0.55D), 0.0D);
        double radius = Math.max(0.05D, this.plugin.getConfig().getDouble("Combat-Burst.Centered-Radius", 0.35D));
        Particle.DustOptions dust = new Particle.DustOptions(color, size);

        spawnDust(world, particle, center, amount, radius, radius, radius, 0.01D, dust);

        // Extra damage indicators take a quarter of the amount with a floor of 1, so 8 dust
        // particles add 2 and 3 add 1.
        if (this.plugin.getConfig().getBoolean("Combat-Burst.Fallback-Damage-Indicators", true)) {
            world.spawnParticle(Particle.DAMAGE_INDICATOR, center, Math.max(1, amount / 4), radius, radius, radius, 0.03D);
        }
    }

    /**
     * Scatters particles one by one along the splatter direction instead of relying on Bukkit's
     * random offset, so the burst visibly leans away from the attacker.
     */
    private void spawnDirectionalBurst(LivingEntity victim, Color color, float size, int amount, Vector direction) {
        World world = victim.getWorld();
        Particle particle = getDustParticle();
        if (world == null || particle == null) {
            return;
        }

        Particle.DustOptions dust = new Particle.DustOptions(color, size);
        Location origin = victim.getLocation().clone().add(0.0D, Math.max(0.45D, victim.getHeight() * 0.55D), 0.0D);
        // The clone returned by safeDirection is normalised; the original keeps its length, which
        // is read below as the throw force.
        Vector dir = safeDirection(direction).normalize();
        // Rotating the horizontal part by 90 degrees gives a sideways axis, e.g. dir (1,0,0) gives
        // side (0,0,1); a nearly vertical dir yields a near-zero side, so the X axis is used
        // instead.
        Vector side = new Vector(-dir.getZ(), 0.0D, dir.getX());
        if (side.lengthSquared() < 0.01D) {
            side = new Vector(1.0D, 0.0D, 0.0D);
        }
        side.normalize();

        double spread = Math.max(0.0D, this.plugin.getConfig().getDouble("Blood-Physics.Spread", 0.28D));
        double upward = this.plugin.getConfig().getDouble("Blood-Physics.Upward-Force", 0.18D);
        // Force is the raw length of the vector from getSplatterDirection, including its upward
        // part: 0.42 horizontal with 0.18 up gives about 0.457.
        double force = Math.max(0.05D, direction.length());

        for (int i = 0; i < amount; i++) {
            // Each particle lands between 0.05 and force plus up to 0.45 blocks along dir; with
            // force 0.457 the farthest is about 0.91 blocks.
            double distance = randomRange(0.05D, force + (this.random.nextDouble() * 0.45D));
            double sideways = randomRange(-spread, spread);
            // With the default upward force of 0.18, heights range from 0.12 below to 0.46 above
            // the origin.
            double vertical = randomRange(-0.12D, upward + 0.28D);
            Location point = origin.clone()
                    .add(dir.clone().multiply(distance))
                    .add(side.clone().multiply(sideways))
                    .add(0.0D, vertical, 0.0D);
            // One particle per call with a tiny offset keeps each dot where it was placed, so the
            // shape comes from the computed points.
            spawnDust(world, particle, point, 1, 0.025D, 0.025D, 0.025D, 0.01D, dust);
        }

        if (this.plugin.getConfig().getBoolean("Combat-Burst.Fallback-Damage-Indicators", true)) {
            Location indicator = origin.clone().add(dir.clone().multiply(0.25D));
            // Indicators take a fifth of the amount, floored at 1, and sit 0.25 blocks along the
            // throw direction.
            world.spawnParticle(Particle.DAMAGE_INDICATOR, indicator, Math.max(1, amount / 5), 0.16D, 0.16D, 0.16D, 0.02D);
        }
    }

    /**
     * Draws an arc from -70 to +70 degrees across the sideways axis at 62% of the victim's height,
     * at least 0.55. Its radius always comes from the SWORD section, whatever weapon triggered the
     * SLASH style.
     */
    private void spawnSlashArc(LivingEntity victim, Color color, float size, int amount, Vector direction) {
        World world = victim.getWorld();
        Particle particle = getDustParticle();
        if (world == null || particle == null) {
            return;
        }

        Particle.DustOptions dust = new Particle.DustOptions(color, size);
        Location center = victim.getLocation().clone().add(0.0D, Math.max(0.55D, victim.getHeight() * 0.62D), 0.0D);
        Vector dir = safeDirection(direction).normalize();
        Vector side = new Vector(-dir.getZ(), 0.0D, dir.getX());
        if (side.lengthSquared() < 0.01D) {
            side = new Vector(1.0D, 0.0D, 0.0D);
        }
        side.normalize();
        double radius = Math.max(0.25D, this.plugin.getConfig().getDouble("Weapon-Effects.SWORD.Slash-Radius", 0.72D));

        for (int i = 0; i < amount; i++) {
            // Points are spaced evenly from one end to the other; a single point is placed at the
            // middle, which also avoids dividing by zero.
            double progress = amount <= 1 ? 0.5D : (double) i / (amount - 1);
            double angle = Math.toRadians(-70.0D + (progress * 140.0D));
            // With radius 0.72 the middle point sits about 0.40 up, and the ends about 0.68 to
            // each side and 0.14 up, since the vertical part is squashed by 0.55.
            double x = Math.sin(angle) * radius;
            double y = Math.cos(angle) * radius * 0.55D;
            Location point = center.clone()
                    .add(side.clone().multiply(x))
                    .add(dir.clone().multiply(0.20D + (this.random.nextDouble() * 0.16D)))
                    .add(0.0D, y, 0.0D);
            spawnDust(world, particle, point, 1, 0.015D, 0.015D, 0.015D, 0.01D, dust);
        }
    }

    /**
     * Lays a ring just above the victim's feet, with the radius taken from the AXE section (at
     * least 0.35) whatever weapon triggered the style.
     */
    private void spawnShockwave(LivingEntity victim, Color color, float size, int amount) {
        World world = victim.getWorld();
        Particle particle = getDustParticle();
        if (world == null || particle == null) {
            return;
        }

        Particle.DustOptions dust = new Particle.DustOptions(color, size);
        Location ground = victim.getLocation().clone().add(0.0D, 0.08D, 0.0D);
        double radius = Math.max(0.35D, this.plugin.getConfig().getDouble("Weapon-Effects.AXE.Shockwave-Radius", 0.95D));

        for (int i = 0; i < amount; i++) {
            // Points divide a full turn evenly, e.g. 4 points fall at 0, 90, 180 and 270 degrees.
            double angle = Math.PI * 2.0D * ((double) i / Math.max(1, amount));
            // Each point's radius varies by up to 0.12 either way so the ring looks ragged.
            double wobble = randomRange(-0.12D, 0.12D);
            Location point = ground.clone().add(Math.cos(angle) * (radius + wobble), 0.0D, Math.sin(angle) * (radius + wobble));
            spawnDust(world, particle, point, 1, 0.015D, 0.01D, 0.015D, 0.01D, dust);
        }
    }

    /**
     * Builds the count in fixed order: base, critical bonus, boss multiplier, profile, weapon and
     * global multipliers, then a clamp. With defaults, 6 damage gives 8 plus round(3.9) = 12, a
     * critical makes round(12 * 1.4 + 10) = 27, and the clamp to 1..40 keeps 27.
     */
    private int calculateParticleAmount(double damage, LivingEntity victim, BloodProfile profile, WeaponSettings weapon, boolean critical) {
        FileConfiguration config = this.plugin.getConfig();

        int amount;
        if (config.getBoolean("Damage-Severity.Enabled", true)) {
            amount = getSeverityAmount(damage);
            double perDamage = Math.max(0.0D, config.getDouble("Damage-Severity.Amount-Per-Damage", 0.65D));
            amount += (int) Math.round(damage * perDamage);
        } else {
            // Without severity scaling every hit starts from the same base, at least 1.
            amount = Math.max(1, config.getInt("Combat-Burst.Base-Amount", 8));
        }

        if (critical && config.getBoolean("Critical-Hits.Enabled", true)) {
            double critMultiplier = config.getDouble("Critical-Hits.Amount-Multiplier", 1.4D);
            int extra = Math.max(0, config.getInt("Critical-Hits.Extra-Amount", 10));
            amount = (int) Math.round((amount * critMultiplier) + extra + weapon.criticalBonusAmount);
        }

        // Applied after the critical bonus, so a critical on a boss is multiplied as well.
        if (isBossLike(victim)) {
            amount = (int) Math.round(amount * config.getDouble("Combat-Burst.Boss-Multiplier", 1.6D));
        }

        // Negative multipliers clamp to 0, which zeroes the count; the final clamp then lifts it
        // to Min-Amount, and only when that is 0 does onDamage skip the burst.
        amount = (int) Math.round(amount * Math.max(0.0D, profile.amountMultiplier));
        amount = (int) Math.round(amount * Math.max(0.0D, weapon.amountMultiplier));
        amount = (int) Math.round(amount * Math.max(0.0D, config.getDouble("Combat-Burst.Global-Multiplier", 1.0D)));

        int min = Math.max(0, config.getInt("Combat-Burst.Min-Amount", 1));
        // Max falls back to Damage-Severity.Max-Amount, then 40, and is forced to at least min so
        // the clamp never inverts.
        int max = Math.max(min, config.getInt("Combat-Burst.Max-Amount", config.getInt("Damage-Severity.Max-Amount", 40)));
        return Math.max(min, Math.min(max, amount));
    }

    /**
     * Tier bounds are inclusive: with defaults, 3.0 damage is light (4), 3.1 to 8.0 is medium (8),
     * and anything above is heavy (14); each tier is at least 1.
     */
    private int getSeverityAmount(double damage) {
        FileConfiguration config = this.plugin.getConfig();
        double lightMax = config.getDouble("Damage-Severity.Light.Max-Damage", 3.0D);
        double mediumMax = config.getDouble("Damage-Severity.Medium.Max-Damage", 8.0D);

        if (damage <= lightMax) {
            return Math.max(1, config.getInt("Damage-Severity.Light.Amount", 4));
        }

        if (damage <= mediumMax) {
            return Math.max(1, config.getInt("Damage-Severity.Medium.Amount", 8));
        }

        return Math.max(1, config.getInt("Damage-Severity.Heavy.Amount", 14));
    }

    /**
     * A critical needs a player attacker in melee with a non-ranged weapon, enough attack charge,
     * and a falling, airborne, not riding, not sprinting state. Projectiles never count, even when
     * a player shot them.
     */
    private boolean isCriticalHit(Player attacker, Entity damager, String weaponKey) {
        if (attacker == null) {
            return false;
        }

        if (damager instanceof Projectile) {
            return false;
        }

        if (!this.plugin.getConfig().getBoolean("Critical-Hits.Enabled", true)) {
            return false;
        }

        if (this.plugin.getConfig().getBoolean("Critical-Hits.Players-Only", true) && !(attacker instanceof Player)) {
            return false;
        }

        if (this.plugin.getConfig().getBoolean("Critical-Hits.Require-Full-Swing", true)) {
            try {
                // The server resets the attack strength before the damage event, so the value kept
                // as the attack started is used; without one (no Paper), it is read now.
                Float strength = this.attackStrength.remove(attacker.getUniqueId());
                // Attack cooldown is a 0 to 1 charge fraction, so with the default 0.85 a swing at
                // 80% charge is not critical; any exception skips this test and leaves a critical
                // still possible.
                if ((strength != null ? strength : attacker.getAttackCooldown()) < this.plugin.getConfig().getDouble("Critical-Hits.Minimum-Attack-Cooldown", 0.85D)) {
                    return false;
                }
            } catch (Exception ignored) {
            }
        }

        // A player swinging a held bow, crossbow or trident in melee gets that key and therefore
        // never crits.
        if (weaponKey.equals("BOW") || weaponKey.equals("CROSSBOW") || weaponKey.equals("TRIDENT")) {
            return false;
        }

        return attacker.getFallDistance() > 0.0F && !attacker.isOnGround() && !attacker.isInsideVehicle() && !attacker.isSprinting();
    }

    /**
     * Returns the player behind a hit, directly or as a projectile's shooter; non-player shooters
     * and mobs give null.
     */
    private Player getAttackingPlayer(Entity damager) {
        if (damager instanceof Player) {
            return (Player) damager;
        }

        if (damager instanceof Projectile) {
            Object shooter = ((Projectile) damager).getShooter();
            if (shooter instanceof Player) {
                return (Player) shooter;
            }
        }

        return null;
    }

    /**
     * For projectiles, the shooter's location is used so blood flies away from the shooter rather
     * than the projectile; a null or non-entity shooter falls back to the projectile's own
     * location.
     */
    private Location getAttackerLocation(Entity damager) {
        if (damager == null) {
            return null;
        }

        if (damager instanceof Projectile) {
            Object shooter = ((Projectile) damager).getShooter();
            if (shooter instanceof Entity) {
                return ((Entity) shooter).getLocation();
            }
        }

        return damager.getLocation();
    }

    /**
     * Any projectile whose type name lacks TRIDENT counts as BOW, so CROSSBOW is returned only for
     * a crossbow held in melee. Non-player melee damagers get DEFAULT.
     */
    private String getWeaponKey(Entity damager, Player attacker) {
        if (damager instanceof Projectile) {
            String type = damager.getType().name().toUpperCase(Locale.ROOT);
            if (type.contains("TRIDENT")) {
                return "TRIDENT";
            }
            return "BOW";
        }

        if (attacker == null) {
            return "DEFAULT";
        }

        ItemStack item = attacker.getInventory().getItemInMainHand();

        // An empty main hand is AIR and maps to HAND.
        if (item == null || item.getType() == Material.AIR) {
            return "HAND";
        }

        String name = item.getType().name().toUpperCase(Locale.ROOT);
        if (name.endsWith("_SWORD")) {
            return "SWORD";
        }
        if (name.endsWith("_AXE")) {
            return "AXE";
        }
        if (name.equals("BOW")) {
            return "BOW";
        }
        if (name.equals("CROSSBOW")) {
            return "CROSSBOW";
        }
        if (name.equals("TRIDENT")) {
            return "TRIDENT";
        }
        // Suffix and exact checks run first; MACE matches anywhere in the material name.
        if (name.contains("MACE")) {
            return "MACE";
        }

        return "DEFAULT";
    }

    /**
     * Reads Weapon-Effects.<KEY>, falling back to DEFAULT when that section is missing or
     * disabled. The style falls back to Damage-Severity.Style, then BURST, and force to
     * Blood-Physics.Force, then 0.42.
     */
    private WeaponSettings getWeaponSettings(String key) {
        FileConfiguration config = this.plugin.getConfig();
        if (key == null || key.trim().isEmpty()) {
            key = "DEFAULT";
        }
        key = key.toUpperCase(Locale.ROOT);

        if (!config.getBoolean("Weapon-Effects.Enabled", true)) {
            // With weapon effects off, every hit uses BURST, neutral multipliers, the global force
            // and no critical bonus.
            return new WeaponSettings("BURST", 1.0D, 1.0F, config.getDouble("Blood-Physics.Force", 0.42D), 0);
        }

        String base = "Weapon-Effects." + key;
        if (!config.isConfigurationSection(base)) {
            base = "Weapon-Effects.DEFAULT";
        }

        // After falling back, the DEFAULT section's own Enabled flag is not consulted; its values
        // are read as they are.
        if (!config.getBoolean(base + ".Enabled", true)) {
            base = "Weapon-Effects.DEFAULT";
        }

        String style = config.getString(base + ".Style", config.getString("Damage-Severity.Style", "BURST"));
        double amountMultiplier = config.getDouble(base + ".Amount-Multiplier", 1.0D);
        float sizeMultiplier = (float) config.getDouble(base + ".Size-Multiplier", 1.0D);
        double force = config.getDouble(base + ".Directional-Force", config.getDouble("Blood-Physics.Force", 0.42D));
        int criticalBonusAmount = config.getInt(base + ".Critical-Bonus-Amount", 0);

        return new WeaponSettings(style, amountMultiplier, sizeMultiplier, force, criticalBonusAmount);
    }

    /**
     * Keys profiles by Player or the CamelCase entity type, e.g. ZOMBIE_VILLAGER becomes
     * ZombieVillager. Colour priority is Particle-Color, then the colour of a Block material, then
     * the fallback from getFallbackBloodColor; sizes are floored at 0.2.
     */
    private BloodProfile getBloodProfile(LivingEntity entity) {
        FileConfiguration config = this.plugin.getConfig();
        String key = entity instanceof Player ? "Player" : toConfigMobName(entity.getType());
        Color fallbackColor = getFallbackBloodColor(entity);

        if (!config.getBoolean("Blood-Profiles.Enabled", true)) {
            // With profiles off, the fallback colour, global particle size and a neutral amount
            // multiplier apply.
            return new BloodProfile(fallbackColor, (float) config.getDouble("Damage-Severity.Particle-Size", 1.0D), 1.0D);
        }

        String base = "Blood-Profiles.Profiles." + key;
        if (!config.isConfigurationSection(base)) {
            base = "Blood-Profiles.Profiles.Default";
        }

        Color color = fallbackColor;
        String rawColor = config.getString(base + ".Particle-Color", null);
        if (rawColor != null) {
            color = parseColor(rawColor, fallbackColor);
        } else if (config.isString(base + ".Block")) {
            Material material = matchMaterial(config.getString(base + ".Block"));
            Color materialColor = colorFromMaterial(material);
            // colorFromMaterial returns null only for a null material, so here only a Block name
            // that matches no material keeps the fallback.
            if (materialColor != null) {
                color = materialColor;
            }
        }

        float size = (float) config.getDouble(base + ".Particle-Size", config.getDouble("Damage-Severity.Particle-Size", 1.0D));
        double amountMultiplier = config.getDouble(base + ".Amount-Multiplier", 1.0D);

        return new BloodProfile(color, Math.max(0.2F, size), amountMultiplier);
    }

    /**
     * Points from attacker to victim, including any height difference, scaled to the force and
     * then raised by Upward-Force. For an attacker at (0,64,0) and victim at (3,64,4), this gives
     * (0.252, 0.18, 0.336) with defaults.
     */
    private Vector getSplatterDirection(LivingEntity victim, Location attackerLocation, double weaponForce) {
        double force = Math.max(0.05D, weaponForce);

        // Cross-world, missing or overlapping attackers (under 0.1 blocks apart) fall through to
        // the victim's facing.
        if (attackerLocation != null && victim.getWorld() != null && attackerLocation.getWorld() != null && attackerLocation.getWorld().equals(victim.getWorld())) {
            Vector direction = victim.getLocation().toVector().subtract(attackerLocation.toVector());
            if (direction.lengthSquared() > 0.01D) {
                direction.normalize().multiply(force);
                direction.setY(direction.getY() + this.plugin.getConfig().getDouble("Blood-Physics.Upward-Force", 0.18D));
                return direction;
            }
        }

        // The fallback sprays opposite to where the victim faces, and here the upward force
        // replaces the Y part instead of adding to it.
        Vector fallback = victim.getLocation().getDirection().multiply(-1.0D);
        if (fallback.lengthSquared() < 0.01D) {
            fallback = new Vector(0.0D, 0.0D, 1.0D);
        }
        fallback.normalize().multiply(force);
        fallback.setY(this.plugin.getConfig().getDouble("Blood-Physics.Upward-Force", 0.18D));
        return fallback;
    }

    /**
     * Returning a clone matters: callers normalise the result, and spawnDirectionalBurst later
     * reads the original vector's length as force.
     */
    private Vector safeDirection(Vector vector) {
        if (vector == null || vector.lengthSquared() < 0.01D) {
            return new Vector(0.0D, 0.2D, 1.0D);
        }
        return vector.clone();
    }

    /**
     * Plays up to two independent sounds at the victim: a general hit sound, off by default, and a
     * critical sound, on by default. Names that match no sound are skipped silently.
     */
    private void playBurstSounds(LivingEntity victim, boolean critical) {
        FileConfiguration config = this.plugin.getConfig();
        World world = victim.getWorld();
        if (world == null) {
            return;
        }

        if (config.getBoolean("Damage-Severity.Sound-Enabled", false)) {
            Sound sound = matchSound(config.getString("Damage-Severity.Sound", "BLOCK_SLIME_BLOCK_HIT"));
            if (sound != null) {
                world.playSound(victim.getLocation(), sound, (float) config.getDouble("Damage-Severity.Sound-Volume", 0.45D), (float) config.getDouble("Damage-Severity.Sound-Pitch", 1.25D));
            }
        }

        if (critical && config.getBoolean("Critical-Hits.Sound-Enabled", true)) {
            Sound sound = matchSound(config.getString("Critical-Hits.Sound", "ENTITY_PLAYER_ATTACK_CRIT"));
            if (sound != null) {
                world.playSound(victim.getLocation(), sound, (float) config.getDouble("Critical-Hits.Sound-Volume", 0.65D), (float) config.getDouble("Critical-Hits.Sound-Pitch", 1.0D));
            }
        }
    }

    /**
     * Players need both toggles. Mobs are classed in fixed order (boss, hostile, passive, else
     * neutral), each by config list or by type, so a cow listed under EnemyMobs follows
     * Hostile-Mobs.Enabled, while a Monster listed under FriendlyMobs still reaches the hostile
     * branch first.
     */
    private boolean isAllowedVictim(LivingEntity entity) {
        if (entity instanceof Player) {
            return this.plugin.getConfig().getBoolean("Player.Enabled", true) && this.plugin.getConfig().getBoolean("Combat-Burst.Players", true);
        }

        if (!this.plugin.getConfig().getBoolean("Combat-Burst.Mobs", true)) {
            return false;
        }

        String mobName = toConfigMobName(entity.getType());
        if (sectionContains("BossMobs", mobName) || isBossEntity(entity.getType())) {
            return this.plugin.getConfig().getBoolean("Boss-Mobs.Enabled", true);
        }

        if (sectionContains("EnemyMobs", mobName) || entity instanceof Monster) {
            return this.plugin.getConfig().getBoolean("Hostile-Mobs.Enabled", true);
        }

        if (sectionContains("FriendlyMobs", mobName) || entity instanceof Animals || entity instanceof WaterMob || entity instanceof Ambient) {
            return this.plugin.getConfig().getBoolean("Passive-Mobs.Enabled", true);
        }

        if (sectionContains("IdleMobs", mobName)) {
            return this.plugin.getConfig().getBoolean("Neutral-Mobs.Enabled", true);
        }

        return this.plugin.getConfig().getBoolean("Neutral-Mobs.Enabled", true);
    }

    /**
     * Any custom name counts when Named-Mobs-As-Bosses is on, so a name-tagged farm animal gets
     * the boss multiplier; so does any entity whose max health reaches the threshold, 100 by
     * default.
     */
    private boolean isBossLike(LivingEntity entity) {
        if (isBossEntity(entity.getType())) {
            return true;
        }

        if (entity.getCustomName() != null && this.plugin.getConfig().getBoolean("Combat-Burst.Named-Mobs-As-Bosses", true)) {
            return true;
        }

        return getMaxHealth(entity) >= this.plugin.getConfig().getDouble("Combat-Burst.Boss-Health-Threshold", 100.0D);
    }

    /**
     * Only these three types are hard-coded as bosses; others depend on config lists, names or
     * health.
     */
    private boolean isBossEntity(EntityType type) {
        return type == EntityType.WITHER || type == EntityType.ENDER_DRAGON || type == EntityType.ELDER_GUARDIAN;
    }

    /**
     * Uses the attribute value, which includes modifiers; if the attribute is absent or the lookup
     * throws, current health floored at 1 stands in.
     */
    private double getMaxHealth(LivingEntity entity) {
        try {
            AttributeInstance attribute = entity.getAttribute(Attribute.MAX_HEALTH);
            if (attribute != null) {
                return attribute.getValue();
            }
        } catch (Exception ignored) {
        }
        return Math.max(1.0D, entity.getHealth());
    }

    /**
     * Matching is by exact key, so config lists must use the CamelCase names made by
     * toConfigMobName.
     */
    private boolean sectionContains(String sectionName, String key) {
        ConfigurationSection section = this.plugin.getConfig().getConfigurationSection(sectionName);
        return section != null && section.contains(key);
    }

    /**
     * Worlds absent from config are enabled, while a null world is treated as disabled.
     */
    private boolean isWorldEnabled(World world) {
        return world != null && this.plugin.getConfig().getBoolean("Worlds." + world.getName() + ".Enabled", true);
    }

    /**
     * For players, an explicit Player.Particle-Color string wins over the BloodType material. For
     * mobs, the first list naming the mob, in Boss, Enemy, Friendly, Idle order, supplies a
     * material name, defaulting to REDSTONE_BLOCK.
     */
    private Color getFallbackBloodColor(LivingEntity entity) {
        if (entity instanceof Player) {
            if (this.plugin.getConfig().isString("Player.Particle-Color")) {
                return parseColor(this.plugin.getConfig().getString("Player.Particle-Color"), Color.fromRGB(170, 0, 0));
            }
            Material material = matchMaterial(this.plugin.getConfig().getString("Player.BloodType", "REDSTONE_BLOCK"));
            Color color = colorFromMaterial(material);
            return color == null ? Color.fromRGB(170, 0, 0) : color;
        }

        String mobName = toConfigMobName(entity.getType());
        String materialName = null;
        if (sectionContains("BossMobs", mobName)) {
            materialName = this.plugin.getConfig().getString("BossMobs." + mobName);
        } else if (sectionContains("EnemyMobs", mobName)) {
            materialName = this.plugin.getConfig().getString("EnemyMobs." + mobName);
        } else if (sectionContains("FriendlyMobs", mobName)) {
            materialName = this.plugin.getConfig().getString("FriendlyMobs." + mobName);
        } else if (sectionContains("IdleMobs", mobName)) {
            materialName = this.plugin.getConfig().getString("IdleMobs." + mobName);
        }

        Material material = matchMaterial(materialName == null ? "REDSTONE_BLOCK" : materialName);
        Color color = colorFromMaterial(material);
        // Default-Color is used only when the material name matches nothing, since
        // colorFromMaterial gives a colour for any non-null material.
        return color == null ? parseColor(this.plugin.getConfig().getString("Blood-Profiles.Default-Color", "#AA0000"), Color.fromRGB(170, 0, 0)) : color;
    }

    /**
     * A particle that does not take DustOptions data makes spawnParticle throw
     * IllegalArgumentException, e.g. when getDustParticle fell back to DAMAGE_INDICATOR; half as
     * many plain indicators are spawned instead, at least 1.
     */
    private void spawnDust(World world, Particle particle, Location location, int amount, double x, double y, double z, double speed, Particle.DustOptions dust) {
        try {
            world.spawnParticle(particle, location, amount, x, y, z, speed, dust);
        } catch (IllegalArgumentException ex) {
            world.spawnParticle(Particle.DAMAGE_INDICATOR, location, Math.max(1, amount / 2), x, y, z, speed);
        }
    }

    /**
     * Tries the DUST name first, then REDSTONE, since the enum may carry either name; valueOf
     * throws for a missing name, and damage indicators are the last resort.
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

    /**
     * Names are trimmed and upper-cased, and any lookup failure yields null so callers just skip
     * the sound.
     */
    private Sound matchSound(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        try {
            return Sound.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Null stays null; unknown names also give null from Material.matchMaterial.
     */
    private Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        return Material.matchMaterial(name.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * Capitalises each underscore-separated word and joins them, e.g. ENDER_DRAGON becomes
     * EnderDragon; empty pieces from doubled underscores are skipped.
     */
    private String toConfigMobName(EntityType type) {
        String[] parts = type.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return builder.toString();
    }

    /**
     * Accepts #RRGGBB hex or three comma-separated decimals, each clamped to 0..255, e.g. "300,
     * -5, 40" gives (255, 0, 40). Any parse failure, wrong part count, or value rejected by
     * Color.fromRGB returns the fallback.
     */
    private Color parseColor(String raw, Color fallback) {
        if (raw == null || raw.trim().isEmpty()) {
            return fallback;
        }

        String value = raw.trim();
        try {
            if (value.startsWith("#")) {
                return Color.fromRGB(Integer.parseInt(value.substring(1), 16));
            }

            if (!value.contains(",")) {
                return fallback;
            }

            String[] split = value.split(",");
            if (split.length != 3) {
                return fallback;
            }

            return Color.fromRGB(clampColor(Integer.parseInt(split[0].trim())), clampColor(Integer.parseInt(split[1].trim())), clampColor(Integer.parseInt(split[2].trim())));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private int clampColor(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Substring tests run in fixed order and the first match wins: RED_NETHER_BRICKS is red,
     * LIGHT_BLUE_WOOL hits the blue branch, and BLACKSTONE the black one. Every other material
     * gets dark red, so the result is null only for null input.
     */
    private Color colorFromMaterial(Material material) {
        if (material == null) {
            return null;
        }
        String name = material.name();
        if (name.contains("REDSTONE") || name.contains("NETHER_WART") || name.contains("CRIMSON") || name.contains("RED_NETHER")) {
            return Color.fromRGB(170, 0, 0);
        }
        if (name.contains("GREEN") || name.contains("LIME") || name.contains("SLIME")) {
            return Color.fromRGB(60, 180, 40);
        }
        if (name.contains("PURPLE") || name.contains("OBSIDIAN")) {
            return Color.fromRGB(120, 40, 180);
        }
        if (name.contains("BLACK") || name.contains("COAL")) {
            return Color.fromRGB(35, 35, 35);
        }
        if (name.contains("WHITE") || name.contains("BONE") || name.contains("QUARTZ")) {
            return Color.fromRGB(235, 235, 220);
        }
        if (name.contains("BLUE") || name.contains("PRISMARINE") || name.contains("ICE")) {
            return Color.fromRGB(60, 140, 210);
        }
        if (name.contains("YELLOW") || name.contains("HONEY")) {
            return Color.fromRGB(220, 180, 40);
        }
        if (name.contains("ORANGE") || name.contains("MAGMA")) {
            return Color.fromRGB(235, 95, 25);
        }
        if (name.contains("SOUL")) {
            return Color.fromRGB(45, 170, 180);
        }
        if (name.contains("LIGHT_GRAY") || name.contains("GRAY")) {
            return Color.fromRGB(150, 150, 150);
        }
        return Color.fromRGB(170, 0, 0);
    }

    /**
     * Uniform value from min up to but not including max.
     */
    private double randomRange(double min, double max) {
        return min + ((max - min) * this.random.nextDouble());
    }

    /**
     * Immutable per-hit weapon values resolved from config; a null style becomes BURST.
     */
    private static final class WeaponSettings {
        private final String style;
        private final double amountMultiplier;
        private final float sizeMultiplier;
        private final double directionalForce;
        private final int criticalBonusAmount;

        private WeaponSettings(String style, double amountMultiplier, float sizeMultiplier, double directionalForce, int criticalBonusAmount) {
            this.style = style == null ? "BURST" : style;
            this.amountMultiplier = amountMultiplier;
            this.sizeMultiplier = sizeMultiplier;
            this.directionalForce = directionalForce;
            this.criticalBonusAmount = criticalBonusAmount;
        }
    }

    /**
     * Immutable per-hit victim values; a null colour becomes dark red (170, 0, 0).
     */
    private static final class BloodProfile {
        private final Color color;
        private final float particleSize;
        private final double amountMultiplier;

        private BloodProfile(Color color, float particleSize, double amountMultiplier) {
            this.color = color == null ? Color.fromRGB(170, 0, 0) : color;
            this.particleSize = particleSize;
            this.amountMultiplier = amountMultiplier;
        }
    }

    /**
     * Keeps each player's attack strength as a melee attack starts, before the server resets it. A
     * class of its own, so that a server without Paper's event fails to register only this one.
     */
    public class AttackStrengthListener implements Listener {
        /**
         * This is an inner class using the outer attackStrength map, so it must be created from
         * the same outer instance whose onDamage should see the values, and registered separately.
         */
        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onAttack(PrePlayerAttackEntityEvent event) {
            attackStrength.put(event.getPlayer().getUniqueId(), event.getPlayer().getAttackCooldown());
        }
    }
}

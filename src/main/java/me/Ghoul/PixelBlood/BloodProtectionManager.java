/*
 * Decides whether blood effects should be suppressed for a hit or a low-health trail tick. It
 * combines an optional protection hook for player-versus-player checks with a per-entity
 * environmental cooldown. The three public environmental checks share one UUID-to-expiry map. A
 * "block completely" setting stamps a fresh cooldown and returns true; otherwise the first
 * qualifying event starts a cooldown and later ones inside its window are blocked. reload rebuilds
 * the hook from config and prunes expired entries, while clearRuntimeData drops every cooldown.
 */
package me.Ghoul.PixelBlood;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class BloodProtectionManager {

    private final Main plugin;

    /**
     * Maps an entity UUID to the epoch millisecond when its cooldown ends; entries are pruned only
     * by cleanup, which runs on reload and whenever the map grows past 500 entries.
     */
    private final Map<UUID, Long> environmentalCooldownUntil = new HashMap<>();

    /**
     * Starts as the no-op hook so the public checks work before setupProtectionHook runs or when
     * WorldGuard is absent.
     */
    private ProtectionHook protectionHook = new NoProtectionHook();

    public BloodProtectionManager(Main plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        this.setupProtectionHook();
        this.cleanupEnvironmentalCooldowns();
    }

    public String getProtectionHookName() {
        return protectionHook == null ? "None" : protectionHook.getName();
    }

    public boolean isProtectionHookEnabled() {
        return protectionHook != null && protectionHook.isEnabled();
    }

    public void clearRuntimeData() {
        environmentalCooldownUntil.clear();
    }

    /**
     * Returns true only when a hook is enabled, the PvP-deny setting is on (default true), the
     * victim is a player and the damager is a player or a player's projectile; the final answer
     * comes from the hook.
     */
    public boolean isPlayerCombatBloodBlocked(EntityDamageByEntityEvent event) {
        if (event == null) {
            return false;
        }

        if (protectionHook == null || !protectionHook.isEnabled()) {
            return false;
        }

        if (!plugin.getConfig().getBoolean("Hooks.WorldGuard.Block-Blood-In-PvP-Deny", true)) {
            return false;
        }

        if (!(event.getEntity() instanceof Player)) {
            return false;
        }

        Player victim = (Player) event.getEntity();
        Player attacker = this.getAttackingPlayer(event.getDamager());

        if (attacker == null) {
            return false;
        }

        return protectionHook.isPlayerCombatBlocked(attacker, victim);
    }

    public boolean isEnvironmentalDamageBloodBlocked(LivingEntity entity, EntityDamageEvent event) {
        if (entity == null || event == null) {
            return false;
        }

        if (!plugin.getConfig().getBoolean("Visual-Cooldowns.Environmental-Damage.Enabled", true)) {
            return false;
        }

        if (!this.isEnvironmentalDamage(event)) {
            return false;
        }

        // With Block-Trails-Completely (default true), every environmental hit renews the
        // cooldown, so the entity stays blocked for the full window after its last hit.
        if (plugin.getConfig().getBoolean("Visual-Cooldowns.Environmental-Damage.Block-Trails-Completely", true)) {
            this.startEnvironmentalCooldown(entity);
            return true;
        }

        return this.isOnEnvironmentalCooldown(entity);
    }

    public boolean isEnvironmentalHitBloodBlocked(LivingEntity entity, EntityDamageEvent event) {
        if (entity == null || event == null) {
            return false;
        }

        if (!plugin.getConfig().getBoolean("Visual-Cooldowns.Environmental-Damage.Enabled", true)) {
            return false;
        }

        if (!this.isEnvironmentalDamage(event)) {
            return false;
        }

        // Unlike the trail check, the complete-block setting here defaults to false, so by default
        // hit blood is rate-limited: shown once, then hidden until the cooldown expires.
        if (plugin.getConfig().getBoolean("Visual-Cooldowns.Environmental-Damage.Block-Hit-Blood-Completely", false)) {
            this.startEnvironmentalCooldown(entity);
            return true;
        }

        return this.isOnEnvironmentalCooldown(entity);
    }

    public boolean isEnvironmentalTrailTickBlocked(LivingEntity entity) {
        if (entity == null) {
            return false;
        }

        if (!plugin.getConfig().getBoolean("Visual-Cooldowns.Environmental-Damage.Enabled", true)) {
            return false;
        }

        if (!plugin.getConfig().getBoolean("Visual-Cooldowns.Environmental-Damage.Apply-To-Low-Health-Trails", true)) {
            return false;
        }

        // Trail ticks carry no damage event, so the hazard is inferred from the blocks around the
        // entity instead of from a damage cause.
        if (!this.isTouchingEnvironmentalDamageBlock(entity)) {
            return false;
        }

        if (plugin.getConfig().getBoolean("Visual-Cooldowns.Environmental-Damage.Block-Trails-Completely", true)) {
            this.startEnvironmentalCooldown(entity);
            return true;
        }

        return this.isOnEnvironmentalCooldown(entity);
    }

    private void setupProtectionHook() {
        // Reset first so a disabled setting, or a missing or failing WorldGuard, leaves the no-op
        // hook in place rather than a stale one from the previous reload.
        protectionHook = new NoProtectionHook();

        if (!plugin.getConfig().getBoolean("Hooks.WorldGuard.Enabled", true)) {
            return;
        }

        if (!plugin.getServer().getPluginManager().isPluginEnabled("WorldGuard")) {
            return;
        }

        try {
            protectionHook = new WorldGuardProtectionHook(plugin);
            plugin.getLogger().info("WorldGuard hook enabled for PixelBlood PvP-deny checks.");
        } catch (Throwable throwable) {
            protectionHook = new NoProtectionHook();
            plugin.getLogger().warning("WorldGuard hook could not be enabled: " + throwable.getMessage());
        }
    }

    /**
     * When no window is active this returns false and opens a new one. For example, with a
     * 5-second cooldown, a hit at t=0 shows blood, hits from t=1 to t=4.999 are blocked, and a hit
     * at t=5 shows blood and restarts the window.
     */
    private boolean isOnEnvironmentalCooldown(LivingEntity entity) {
        long now = System.currentTimeMillis();
        UUID uuid = entity.getUniqueId();
        long until = environmentalCooldownUntil.getOrDefault(uuid, 0L);

        if (now < until) {
            return true;
        }

        this.startEnvironmentalCooldown(entity);
        return false;
    }

    private void startEnvironmentalCooldown(LivingEntity entity) {
        if (entity == null) {
            return;
        }

        // Negative config values clamp to 0, and 5 seconds becomes 5000 ms. Zero disables
        // cooldowns, so isOnEnvironmentalCooldown never blocks, though the complete-block paths
        // still return true.
        long cooldownMillis = Math.max(0L, plugin.getConfig().getLong(
                "Visual-Cooldowns.Environmental-Damage.Cooldown-Seconds",
                5L
        )) * 1000L;

        if (cooldownMillis <= 0L) {
            return;
        }

        long now = System.currentTimeMillis();
        environmentalCooldownUntil.put(entity.getUniqueId(), now + cooldownMillis);

        // Cleanup removes only expired entries, so the map can stay above 500 while many cooldowns
        // are still running.
        if (environmentalCooldownUntil.size() > 500) {
            this.cleanupEnvironmentalCooldowns();
        }
    }

    private void cleanupEnvironmentalCooldowns() {
        long now = System.currentTimeMillis();

        environmentalCooldownUntil.entrySet().removeIf(entry -> entry.getValue() < now);
    }

    private boolean isEnvironmentalDamage(EntityDamageEvent event) {
        if (event == null || event.getCause() == null) {
            return false;
        }

        String causeName = event.getCause().name().toUpperCase(Locale.ROOT);
        Set<String> configuredCauses = this.getConfiguredEnvironmentalCauses();

        // A non-empty configured list fully replaces the built-in set. Names are compared
        // uppercase against the enum constant name, so a misspelled entry simply never matches.
        if (!configuredCauses.isEmpty()) {
            return configuredCauses.contains(causeName);
        }

        // Built-in causes used when none are configured
        switch (event.getCause()) {
            case CONTACT:
            case SUFFOCATION:
            case FIRE:
            case FIRE_TICK:
            case LAVA:
            case DROWNING:
            case WITHER:
            case HOT_FLOOR:
            case CAMPFIRE:
            case FREEZE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Rebuilt from config on every call; blank or null entries are skipped and duplicates collapse
     * in the set.
     */
    private Set<String> getConfiguredEnvironmentalCauses() {
        Set<String> causes = new HashSet<>();

        for (String raw : plugin.getConfig().getStringList("Visual-Cooldowns.Environmental-Damage.Damage-Causes")) {
            if (raw == null || raw.trim().isEmpty()) {
                continue;
            }

            causes.add(raw.trim().toUpperCase(Locale.ROOT));
        }

        return causes;
    }

    private boolean isTouchingEnvironmentalDamageBlock(LivingEntity entity) {
        Location base = entity.getLocation();

        if (base == null || base.getWorld() == null) {
            return false;
        }

        // Checks the block at the feet, the head block one up, the block just under the feet (0.1
        // down) and one full block below, so standing on magma or inside fire or water all count.
        return this.isHazardBlock(base.getBlock())
                || this.isHazardBlock(base.clone().add(0.0D, 1.0D, 0.0D).getBlock())
                || this.isHazardBlock(base.clone().subtract(0.0D, 0.1D, 0.0D).getBlock())
                || this.isHazardBlock(base.clone().subtract(0.0D, 1.0D, 0.0D).getBlock());
    }

    private boolean isHazardBlock(Block block) {
        if (block == null) {
            return false;
        }

        Material material = block.getType();

        if (material == null) {
            return false;
        }

        // Matched by name string rather than Material constants, so the check does not require any
        // of these constants to exist on the running server.
        String name = material.name();

        return name.equals("CACTUS")
                || name.equals("MAGMA_BLOCK")
                || name.equals("WITHER_ROSE")
                || name.equals("SWEET_BERRY_BUSH")
                || name.equals("LAVA")
                || name.equals("WATER")
                || name.equals("FIRE")
                || name.equals("SOUL_FIRE")
                || name.equals("CAMPFIRE")
                || name.equals("SOUL_CAMPFIRE")
                || name.equals("POWDER_SNOW");
    }

    /**
     * Resolves the responsible player: the damager itself, or the shooter when the damager is a
     * projectile; every other damager, including projectiles with a non-player shooter, yields
     * null.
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
}

/*
 * Implements the protection hook with WorldGuard: a player-versus-player hit is reported as
 * blocked when the PVP flag resolves to DENY at either the victim's or the attacker's location.
 * Every call re-reads the config switches and whether WorldGuard is enabled, so changes take
 * effect without rebuilding the hook. Any failure from the WorldGuard API is caught and treated as
 * not blocked, with a warning logged only when debug output is switched on.
 */
package me.Ghoul.PixelBlood;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class WorldGuardProtectionHook implements ProtectionHook {

    private final Main plugin;

    public WorldGuardProtectionHook(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "WorldGuard";
    }

    @Override
    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("Hooks.WorldGuard.Enabled", true)
                && plugin.getServer().getPluginManager().isPluginEnabled("WorldGuard");
    }

    @Override
    public boolean isPlayerCombatBlocked(Player attacker, Player victim) {
        if (!isEnabled()) return false;
        if (!plugin.getConfig().getBoolean("Hooks.WorldGuard.Respect-PvP-Deny", true)) return false;
        // Null players and self-hits are never reported as blocked.
        if (attacker == null || victim == null || attacker.equals(victim)) return false;

        World world = victim.getWorld();
        // Players in different worlds are never reported as blocked, so the region queries below
        // only run with both locations in one world.
        if (world == null || attacker.getWorld() == null || !attacker.getWorld().equals(world)) return false;

        try {
            LocalPlayer localVictim = WorldGuardPlugin.inst().wrapPlayer(victim);
            // The victim is the subject of both queries, so region membership rules are applied
            // for the victim even at the attacker's position.
            return isPvpDeniedAt(victim.getLocation(), localVictim) || isPvpDeniedAt(attacker.getLocation(), localVictim);
        } catch (Throwable throwable) {
            if (plugin.getConfig().getBoolean("Hooks.WorldGuard.Debug-Errors", false)) {
                plugin.getLogger().warning("WorldGuard PvP flag check failed: " + throwable.getMessage());
            }
            return false;
        }
    }

    private boolean isPvpDeniedAt(Location location, LocalPlayer localVictim) {
        if (location == null || location.getWorld() == null) return false;

        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        // queryState gives null when no region sets the flag; only an explicit DENY counts, so
        // null or ALLOW both give false.
        StateFlag.State pvpState = query.queryState(BukkitAdapter.adapt(location), localVictim, Flags.PVP);
        return pvpState == StateFlag.State.DENY;
    }
}

/*
 * Starts and stops the plug-in and holds the state its parts share: the static instance, the
 * protection manager, the death blood handler and the trail and bleeding listeners. onEnable sets
 * the instance, writes the default config and builds these parts, then registers them as listeners
 * in a set order. The same object also handles /pb, plays the legacy hit blood and offers toggle,
 * cleanup and reload actions that rewrite or reread the shared config and reset the listeners.
 * Every method but getInstance expects onEnable to have run first, or the fields are still null.
 */
package me.Ghoul.PixelBlood;

import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import utils.GUIMenu;

/**
 * The plug-in's start: creates the protection manager and the blood listeners, runs /pb, and plays the
 * legacy hit blood (the block-break effect of the victim's blood block).
 */
public class Main extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * The empty string makes the whole line a String concatenation, since two ChatColor values
     * cannot be added on their own.
     */
    public static final String PREFIX = ChatColor.DARK_RED + "" + ChatColor.BOLD + "PixelBlood " + ChatColor.DARK_GRAY + "» " + ChatColor.GRAY;

    /**
     * The toggles the menu shows, as display name and config path pairs, listed by /pb status.
     */
    private static final String[] STATUS_TOGGLES = {
            "Player Blood", "Player.Enabled", "Passive Blood", "Passive-Mobs.Enabled", "Neutral Blood", "Neutral-Mobs.Enabled",
            "Hostile Blood", "Hostile-Mobs.Enabled", "Boss Blood", "Boss-Mobs.Enabled", "Death Spray", "BloodSpray.Enabled",
            "Bleeding", "Bleeding.Enabled", "Combat Burst Engine", "Combat-Burst.Enabled", "Legacy Hit Blood", "Legacy-Hit-Blood.Enabled",
            "Weapon Effects", "Weapon-Effects.Enabled", "Blood Profiles", "Blood-Profiles.Enabled",
            "Directional Splatter", "Blood-Physics.Directional-Splatter", "Critical Bursts", "Critical-Hits.Enabled",
            "Damage Severity", "Damage-Severity.Enabled", "Blood Trails", "Blood-Trails.Enabled", "Blood Pools", "Blood-Pools.Enabled"
    };

    /**
     * Set once in onEnable; it stays null until then, so getInstance must not be used before the
     * server enables the plug-in.
     */
    private static Main instance;

    /**
     * The four parts below are null until onEnable builds them, which is why onDisable checks each
     * one before use.
     */
    private BloodProtectionManager protectionManager;
    private DeathBlood deathBlood;
    private BloodTrailListener trailListener;
    private BleedingEffectListener bleedingListener;

    public static Main getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set before any part is built, so anything those constructors reach through getInstance
        // already sees this plugin.
        instance = this;
        // Writes config.yml from the bundled default only when no file exists, and comes before
        // the constructors so they read a loaded config.
        saveDefaultConfig();

        protectionManager = new BloodProtectionManager(this);
        // onLegacyHitBlood and getBloodBlock rely on this part for world, entity and mob-name
        // rules, so it must exist before the listeners are registered.
        deathBlood = new DeathBlood(this);
        trailListener = new BloodTrailListener(this);
        bleedingListener = new BleedingEffectListener(this);

        PluginManager pluginManager = getServer().getPluginManager();
        // The legacy hit blood goes before the trails: both ask the same environmental cooldown, and
        // the trail check starts it.
        pluginManager.registerEvents(this, this);
        pluginManager.registerEvents(deathBlood, this);
        // Kept in a local because its inner AttackStrengthListener can only be created through an
        // outer instance.
        BloodCombatBurstListener combatBurst = new BloodCombatBurstListener(this);
        pluginManager.registerEvents(combatBurst, this);
        pluginManager.registerEvents(combatBurst.new AttackStrengthListener(), this);
        pluginManager.registerEvents(bleedingListener, this);
        pluginManager.registerEvents(trailListener, this);
        // The menu gets this plugin, so its toggle, cleanup and reload buttons can call the public
        // methods below.
        pluginManager.registerEvents(new GUIMenu(this), this);

        // getCommand returns null when plugin.yml declares no pb command, and the plug-in would
        // then fail to enable here.
        getCommand("pb").setExecutor(this);
    }

    @Override
    public void onDisable() {
        // Each part is null-checked in case onEnable stopped partway. The trail tasks go first,
        // then bleeds stop without messages, then the protection data is dropped.
        if (trailListener != null) trailListener.shutdown();
        if (bleedingListener != null) bleedingListener.stopAll(false);
        if (protectionManager != null) protectionManager.clearRuntimeData();
    }

    public BloodProtectionManager getProtectionManager() {
        return protectionManager;
    }

    /**
     * Delegates to the protection manager, so the hit blood here follows the same PvP rule as the
     * parts that call this method.
     */
    public boolean isPlayerCombatBloodBlocked(EntityDamageByEntityEvent event) {
        return protectionManager.isPlayerCombatBloodBlocked(event);
    }

    /**
     * The older hit blood system: the block-break effect of the victim's blood block at its body.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLegacyHitBlood(EntityDamageEvent event) {
        // A missing path counts as on, but the written default config turns this system off, as
        // MainTest checks.
        if (!getConfig().getBoolean("Legacy-Hit-Blood.Enabled", true)) return;
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        // The same world and mob category switches that govern the death spray govern this effect.
        // For example, with Hostile-Mobs.Enabled off, a hit on a skeleton plays nothing.
        if (!deathBlood.isWorldEnabled(living.getWorld()) || !deathBlood.isAllowedEntity(living)) return;
        // Only hits by an entity are checked for PvP protection. Fall, contact and other
        // environmental damage go on to the cooldown check.
        if (event instanceof EntityDamageByEntityEvent byEntity && isPlayerCombatBloodBlocked(byEntity)) return;
        // This is where environmental hits are rate-limited or hidden. Two CONTACT hits a tick
        // apart play the effect once.
        if (protectionManager.isEnvironmentalHitBloodBlocked(living, event)) return;

        // STEP_SOUND with a block type plays that block's break sound and particles. Lifting by
        // half the height puts the effect mid-body: a skeleton at y 64 shows it at about y 65.
        living.getWorld().playEffect(living.getLocation().add(0.0D, living.getHeight() * 0.5D, 0.0D), Effect.STEP_SOUND, getBloodBlock(living));
    }

    /**
     * A player's Player.BloodType, then Player.Block; a mob's entry in the first mob section naming it.
     * Anything else, or a name that matches no material, bleeds REDSTONE_BLOCK.
     */
    private Material getBloodBlock(LivingEntity entity) {
        String name = null;
        if (entity instanceof Player) {
            // BloodType wins whenever it is set, and Block is only its fallback. With Block
            // SLIME_BLOCK and BloodType OBSIDIAN, a player bleeds OBSIDIAN.
            name = getConfig().getString("Player.BloodType", getConfig().getString("Player.Block"));
        } else {
            String mobName = deathBlood.toConfigMobName(entity.getType());
            // The null check keeps the first section that names the mob, so BossMobs outranks
            // EnemyMobs, then FriendlyMobs, then IdleMobs. A skeleton whose name is found under
            // EnemyMobs gets BONE_BLOCK there.
            for (String section : new String[] {"BossMobs", "EnemyMobs", "FriendlyMobs", "IdleMobs"}) {
                if (name == null) name = getConfig().getString(section + "." + mobName);
            }
        }
        // matchMaterial gives null for a name that is no material, and that null falls through to
        // REDSTONE_BLOCK like an unlisted mob such as a bat.
        Material material = name == null ? null : Material.matchMaterial(name);
        return material == null ? Material.REDSTONE_BLOCK : material;
    }

    public void toggleConfigPath(Player player, String path, String displayName) {
        // A missing path reads true, as the menu shows it, so the first toggle disables it.
        boolean enabled = !getConfig().getBoolean(path, true);
        // The new value is written to the in-memory config and saved to disk at once, without
        // rereading the file. The player must not be null, since the reply goes straight to them.
        getConfig().set(path, enabled);
        saveConfig();
        player.sendMessage(PREFIX + displayName + " is now " + (enabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled") + ChatColor.GRAY + ".");
        // Only the trail and bleeding listeners are reloaded. The protection manager keeps what it
        // read until reloadPlugin runs.
        trailListener.reload();
        bleedingListener.reload();
    }

    public void cleanupRuntimeEffects(Player player, boolean notify) {
        // The counts are taken before clearing, so the message reports what was removed, for
        // example 1 trail, 1 pool and 1 bleed.
        int trails = trailListener.getTrackedTrailCount();
        int pools = trailListener.getActivePoolTaskCount();
        int bleeds = bleedingListener.getActiveBleedCount();

        trailListener.clearRuntimeEffects();
        bleedingListener.stopAll(false);
        protectionManager.clearRuntimeData();

        // Passing a null player or notify false clears everything silently.
        if (notify && player != null) {
            player.sendMessage(PREFIX + "Cleared " + trails + " trails, " + pools + " pools and " + bleeds + " bleeds, and the visual cooldowns.");
        }
    }

    public void reloadPlugin(Player player) {
        // Rereads config.yml from disk, which drops any change made only in memory and never
        // saved. All three parts then reload in turn.
        reloadConfig();
        protectionManager.reload();
        trailListener.reload();
        bleedingListener.reload();
        if (player != null) player.sendMessage(PREFIX + ChatColor.GREEN + "config.yml reloaded.");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No argument means the menu. Locale.ROOT keeps lower-casing independent of the server's
        // language.
        String action = args.length == 0 ? "gui" : args[0].toLowerCase(Locale.ROOT);
        // The sub-command is checked before permission, so anyone gets the usage line for an
        // unknown word.
        if (!action.equals("gui") && !action.equals("status")) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Usage: /" + label + " [gui|status]");
            return true;
        }
        // Either permission is enough to open the menu or see the status.
        if (!sender.hasPermission("pb.admin") && !sender.hasPermission("pb.gui")) {
            sender.sendMessage(PREFIX + ChatColor.RED + "You do not have permission.");
            return true;
        }
        if (action.equals("status")) {
            sendStatus(sender);
        } else if (sender instanceof Player player) {
            GUIMenu.openGUI(player);
        } else {
            sender.sendMessage(PREFIX + ChatColor.RED + "The menu is for players only; try /" + label + " status.");
        }
        // Always true, so Bukkit never adds the plugin.yml usage text on top of these replies.
        return true;
    }

    private void sendStatus(CommandSender sender) {
        sender.sendMessage(PREFIX + "Status");
        // The array holds display name, then config path, so it steps by two and needs an even
        // length, or reading i + 1 overruns the array.
        for (int i = 0; i < STATUS_TOGGLES.length; i += 2) {
            // The same default of true as the menu and the toggle, so a missing path reads Enabled
            // in both places.
            boolean enabled = getConfig().getBoolean(STATUS_TOGGLES[i + 1], true);
            sender.sendMessage(ChatColor.GRAY + STATUS_TOGGLES[i] + ": " + (enabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
        }
        // This counts line is what the tests' counts() helper reads back.
        sender.sendMessage(ChatColor.GRAY + "Active bleeds: " + bleedingListener.getActiveBleedCount()
                + ", tracked trails: " + trailListener.getTrackedTrailCount()
                + ", pool tasks: " + trailListener.getActivePoolTaskCount());
        sender.sendMessage(ChatColor.GRAY + "Protection hook: " + protectionManager.getProtectionHookName()
                + " (" + (protectionManager.isProtectionHookEnabled() ? "enabled" : "disabled") + ")");
    }
}

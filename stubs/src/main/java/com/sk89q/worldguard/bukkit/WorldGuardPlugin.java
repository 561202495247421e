package com.sk89q.worldguard.bukkit;

import java.util.Arrays;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

/**
 * Stand-in for the WorldGuard plug-in: wraps players, and takes a subset of its region commands,
 * `rg define <region> <x1> <y1> <z1> <x2> <y2> <z2>` and `rg flag <region> pvp <allow|deny>`.
 */
public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin instance;

    public WorldGuardPlugin() {
        instance = this;
    }

    public static WorldGuardPlugin inst() {
        return instance;
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer(player);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 2) {
            return false;
        }
        String action = args[0].toLowerCase(Locale.ROOT);
        if (!sender.hasPermission("worldguard.region." + action)) {
            sender.sendMessage("You don't have permission for this command.");
            return true;
        }
        RegionContainer regions = WorldGuard.getInstance().getPlatform().getRegionContainer();
        // The corners are read from the command here, while WorldGuard's own define takes them
        // from the player's WorldEdit selection and reads the further arguments as owners.
        if (action.equals("define") && args.length == 8) {
            int[] corners = Arrays.stream(args, 2, 8).mapToInt(Integer::parseInt).toArray();
            String world = sender instanceof Player player ? player.getWorld().getName() : "world";
            regions.addRegion(new ProtectedCuboidRegion(args[1], world, Arrays.copyOfRange(corners, 0, 3), Arrays.copyOfRange(corners, 3, 6)));
            sender.sendMessage("A new region has been made named '" + args[1] + "'.");
            return true;
        }
        if (action.equals("flag") && args.length == 4) {
            ProtectedCuboidRegion region = regions.getRegion(args[1]);
            StateFlag flag = Flags.fuzzyMatchFlag(args[2]);
            if (region == null || flag == null) {
                sender.sendMessage("No region or flag by that name.");
                return true;
            }
            // A state other than allow or deny throws IllegalArgumentException here, where
            // WorldGuard answers with an error message.
            region.setFlag(flag, StateFlag.State.valueOf(args[3].toUpperCase(Locale.ROOT)));
            sender.sendMessage("Region flag " + flag.getName() + " set on '" + args[1] + "' to '" + args[3] + "'.");
            return true;
        }
        return false;
    }
}

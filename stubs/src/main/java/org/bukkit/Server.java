/*
 * Bukkit's Server also declares getOnlinePlayers, getWorlds and many more, absent here.
 */
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for Bukkit's Server: the members the plug-in calls; standin.StandInServer implements it. */
public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    Player getPlayer(UUID id);

    Entity getEntity(UUID id);

    PluginCommand getPluginCommand(String name);

    Inventory createInventory(InventoryHolder holder, int size, String title);
}

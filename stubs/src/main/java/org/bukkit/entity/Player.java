package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import standin.StandInServer;

/**
 * Stand-in for Bukkit's Player. An op has every permission, anyone else only those granted. Chat and an
 * opened menu are shown on the stand-in server's console.
 */
public class Player extends HumanEntity implements CommandSender {
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private boolean online = true;
    private Inventory openInventory;

    public Player(String name, Location location) {
        super(name, location);
    }

    @Override
    public void sendMessage(String message) {
        StandInServer.show("message " + getName() + ": " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    /** Stand-in only: grants a permission node. */
    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isOnline() {
        return online;
    }

    /** Stand-in only: the player has left the server. */
    public void setOffline() {
        online = false;
        remove();
    }

    @Override
    public boolean isValid() {
        return online && super.isValid();
    }

    public float getAttackCooldown() {
        return 1.0F;
    }

    public boolean isSprinting() {
        return false;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Stand-in only: the menu this player has open, or null. */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        StandInServer.show("menu " + getName() + ": " + ChatColor.stripColor(inventory.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            String name = item == null ? "" : ChatColor.stripColor(item.getItemMeta().getDisplayName()).trim();
            if (!name.isEmpty()) {
                String lore = String.join(" | ", item.getItemMeta().getLore().stream()
                        .map(ChatColor::stripColor).filter(line -> !line.isBlank()).toList());
                StandInServer.show("  " + slot + " " + name + ": " + lore);
            }
        }
    }

    public void closeInventory() {
        openInventory = null;
    }
}

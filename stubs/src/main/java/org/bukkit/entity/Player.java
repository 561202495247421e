package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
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
    private long attackTick = Bukkit.getScheduler().getCurrentTick();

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

    /**
     * As vanilla: charged over 20 / attack speed ticks since joining or the last attack (an empty hand 4,
     * swords 1.6, axes 1.0).
     */
    public float getAttackCooldown() {
        String held = inventory.getItemInMainHand().getType().name();
        double speed = held.endsWith("_SWORD") ? 1.6D : held.endsWith("_AXE") ? 1.0D : 4.0D;
        return (float) Math.min(1.0D, (Bukkit.getScheduler().getCurrentTick() - attackTick + 0.5D) * speed / 20.0D);
    }

    /** Stand-in only: a melee attack resets the attack strength, as the server does before the damage event. */
    public void resetAttackCooldown() {
        attackTick = Bukkit.getScheduler().getCurrentTick();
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

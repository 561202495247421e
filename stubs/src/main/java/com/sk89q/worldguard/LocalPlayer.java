package com.sk89q.worldguard;

import org.bukkit.entity.Player;

/** Stand-in for WorldGuard's LocalPlayer: a wrapped Bukkit player. */
public class LocalPlayer {
    private final Player player;

    public LocalPlayer(Player player) {
        this.player = player;
    }
}

package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's PlayerDeathEvent: the death event of a player. */
public class PlayerDeathEvent extends EntityDeathEvent {
    public PlayerDeathEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() {
        return (Player) super.getEntity();
    }
}

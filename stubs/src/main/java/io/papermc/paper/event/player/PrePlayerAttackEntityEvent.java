package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/**
 * Stand-in for Paper's PrePlayerAttackEntityEvent: a player starts a melee attack, before any damage logic
 * (and before the attack strength is reset). Cancelled, the attack does not happen.
 */
public class PrePlayerAttackEntityEvent extends CancellableEvent {
    private final Player player;

    public PrePlayerAttackEntityEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}

/*
 * Contract for region integrations that can veto player-versus-player combat.
 */
package me.Ghoul.PixelBlood;

import org.bukkit.entity.Player;

public interface ProtectionHook {
    String getName();
    boolean isEnabled();
    boolean isPlayerCombatBlocked(Player attacker, Player victim);
}

package me.Ghoul.PixelBlood;

import org.bukkit.entity.Player;

/**
 * The hook in place when no protection plugin is used: it blocks nothing.
 */
public class NoProtectionHook implements ProtectionHook {
    @Override
    public String getName() {
        return "None";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isPlayerCombatBlocked(Player attacker, Player victim) {
        return false;
    }
}

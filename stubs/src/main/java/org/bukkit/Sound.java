package org.bukkit;

/** Stand-in for Bukkit's Sound: the sounds the plug-in's defaults name, and a few more. */
public enum Sound {
    ENTITY_PLAYER_HURT, ENTITY_PLAYER_ATTACK_CRIT, BLOCK_SLIME_BLOCK_HIT, ENTITY_GENERIC_HURT, BLOCK_HONEY_BLOCK_HIT
}

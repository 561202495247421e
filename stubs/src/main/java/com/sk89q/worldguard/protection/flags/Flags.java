package com.sk89q.worldguard.protection.flags;

import java.util.List;

/** Stand-in for WorldGuard's Flags: the flags the stand-in knows. */
public final class Flags {
    public static final StateFlag PVP = new StateFlag("pvp");

    private Flags() {
    }

    /** Stand-in only: the flag of that name, or null. */
    public static StateFlag fuzzyMatchFlag(String name) {
        return List.of(PVP).stream().filter(flag -> flag.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}

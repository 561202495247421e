package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;

/** Stand-in for WorldGuard's RegionQuery: the state of flags at a location, over every region holding it. */
public class RegionQuery {
    private final RegionContainer container;

    RegionQuery(RegionContainer container) {
        this.container = container;
    }

    /** DENY where a region holding the location denies a flag, else ALLOW where one allows it, else null. */
    public StateFlag.State queryState(Location location, LocalPlayer subject, StateFlag... flags) {
        StateFlag.State result = null;
        for (ProtectedCuboidRegion region : container.getRegions()) {
            if (!region.contains(location)) {
                continue;
            }
            for (StateFlag flag : flags) {
                StateFlag.State state = region.getFlag(flag);
                if (state == StateFlag.State.DENY) {
                    return state;
                }
                if (state != null) {
                    result = state;
                }
            }
        }
        return result;
    }
}

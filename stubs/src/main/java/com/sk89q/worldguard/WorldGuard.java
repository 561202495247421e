package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.regions.RegionContainer;

/** Stand-in for WorldGuard's WorldGuard singleton, whose platform holds the region container. */
public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();

    private final Platform platform = new Platform();

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public Platform getPlatform() {
        return platform;
    }

    /** Stand-in for WorldGuard's WorldGuardPlatform. */
    public static final class Platform {
        private final RegionContainer regionContainer = new RegionContainer();

        public RegionContainer getRegionContainer() {
            return regionContainer;
        }
    }
}

package com.sk89q.worldguard.protection.regions;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for WorldGuard's RegionContainer: the defined regions, by id. */
public class RegionContainer {
    private final Map<String, ProtectedCuboidRegion> regions = new LinkedHashMap<>();

    public RegionQuery createQuery() {
        return new RegionQuery(this);
    }

    /** Stand-in only: adds or replaces a region. */
    public void addRegion(ProtectedCuboidRegion region) {
        regions.put(region.getId(), region);
    }

    /** Stand-in only: the region of that id, or null. */
    public ProtectedCuboidRegion getRegion(String id) {
        return regions.get(id);
    }

    Collection<ProtectedCuboidRegion> getRegions() {
        return regions.values();
    }
}

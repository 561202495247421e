package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.flags.StateFlag;

/** Stand-in for WorldGuard's ProtectedCuboidRegion: a box of whole blocks in one world, with flags. */
public class ProtectedCuboidRegion {
    private final String id;
    private final String world;
    private final int[] min;
    private final int[] max;
    private final Map<StateFlag, StateFlag.State> flags = new HashMap<>();

    public ProtectedCuboidRegion(String id, String world, int[] corner1, int[] corner2) {
        this.id = id;
        this.world = world;
        this.min = new int[3];
        this.max = new int[3];
        for (int i = 0; i < 3; i++) {
            min[i] = Math.min(corner1[i], corner2[i]);
            max[i] = Math.max(corner1[i], corner2[i]);
        }
    }

    public String getId() {
        return id;
    }

    /**
     * The world name is also checked here, while WorldGuard's regions carry no world and are kept
     * apart per world by their manager.
     */
    public boolean contains(Location location) {
        org.bukkit.Location at = location.getBukkitLocation();
        int[] point = {at.getBlockX(), at.getBlockY(), at.getBlockZ()};
        for (int i = 0; i < 3; i++) {
            if (point[i] < min[i] || point[i] > max[i]) {
                return false;
            }
        }
        return world.equals(at.getWorld().getName());
    }

    public void setFlag(StateFlag flag, StateFlag.State state) {
        flags.put(flag, state);
    }

    public StateFlag.State getFlag(StateFlag flag) {
        return flags.get(flag);
    }
}

package org.bukkit;

import java.util.Locale;

/** Stand-in for Bukkit's Material: the blocks and items the plug-in and its config name, each solid or not. */
public enum Material {
    AIR(false), STONE(true), DIRT(true), GRASS_BLOCK(true), SAND(true), WATER(false), LAVA(false), FIRE(false),
    SOUL_FIRE(false), CACTUS(true), MAGMA_BLOCK(true), WITHER_ROSE(false), SWEET_BERRY_BUSH(false), CAMPFIRE(true),
    SOUL_CAMPFIRE(true), POWDER_SNOW(false), COBWEB(false), REDSTONE_BLOCK(true), BONE_BLOCK(true), SLIME_BLOCK(true),
    OBSIDIAN(true), PRISMARINE(true), SEA_LANTERN(true), NETHER_WART_BLOCK(true), COAL_BLOCK(true), HONEY_BLOCK(true),
    ICE(true), BLUE_ICE(true), QUARTZ_BLOCK(true), SOUL_SAND(true), WHITE_WOOL(true), BLACK_WOOL(true),
    LIGHT_GRAY_WOOL(true), PURPLE_WOOL(true), GREEN_WOOL(true), LIME_WOOL(true), ORANGE_WOOL(true),
    YELLOW_WOOL(true), LIGHT_BLUE_WOOL(true), CAULDRON(true), COMPARATOR(false), REDSTONE_TORCH(false),
    POPPY(false), BLACK_STAINED_GLASS_PANE(true),
    DIAMOND(false), PORKCHOP(false), BONE(false), ENDER_PEARL(false), REDSTONE(false), RED_DYE(false),
    WRITABLE_BOOK(false), FEATHER(false), NETHER_STAR(false), BOOK(false), WATER_BUCKET(false), STICK(false),
    WOODEN_SWORD(false), STONE_SWORD(false), IRON_SWORD(false), DIAMOND_SWORD(false), NETHERITE_SWORD(false),
    WOODEN_AXE(false), STONE_AXE(false), IRON_AXE(false), DIAMOND_AXE(false), NETHERITE_AXE(false),
    BOW(false), CROSSBOW(false), TRIDENT(false), MACE(false), ARROW(false), FIREWORK_ROCKET(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    /** Looks a material up by its name, in any case, with or without the minecraft: namespace; null if none. */
    public static Material matchMaterial(String name) {
        // Names missing from this short list, such as OAK_LOG, give null here though Bukkit knows
        // them, and a hyphen becomes an underscore here, where Bukkit drops it.
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}

package org.bukkit;

/** Stand-in for Bukkit's Particle: each particle names the type of data it takes (Void for none). */
public enum Particle {
    DUST(DustOptions.class), DAMAGE_INDICATOR(Void.class), BLOCK(Object.class), CRIT(Void.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    /** Colour and size of a DUST particle. */
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }
}

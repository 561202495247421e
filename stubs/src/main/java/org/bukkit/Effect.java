package org.bukkit;

/** Stand-in for Bukkit's Effect: STEP_SOUND is the block-break effect, its data the block's Material. */
public enum Effect {
    STEP_SOUND(Material.class);

    private final Class<?> data;

    Effect(Class<?> data) {
        this.data = data;
    }

    public Class<?> getData() {
        return data;
    }
}

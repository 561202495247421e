package org.bukkit;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Bukkit's FireworkEffect and its builder. */
public final class FireworkEffect {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final Type type;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final boolean trail;

    private FireworkEffect(Type type, List<Color> colors, List<Color> fadeColors, boolean trail) {
        this.type = type;
        this.colors = colors;
        this.fadeColors = fadeColors;
        this.trail = trail;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return type + " colors=" + colors + " fade=" + fadeColors + (trail ? " trail" : "");
    }

    public static final class Builder {
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private boolean trail;

        /**
         * A null type is kept here, where Bukkit's builder rejects it with
         * IllegalArgumentException, and this builder has no flicker setting.
         */
        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder withColor(Color color) {
            colors.add(color);
            return this;
        }

        public Builder withFade(Color color) {
            fadeColors.add(color);
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public FireworkEffect build() {
            if (colors.isEmpty()) {
                throw new IllegalStateException("Firework effect must have at least one color");
            }
            return new FireworkEffect(type, List.copyOf(colors), List.copyOf(fadeColors), trail);
        }
    }
}

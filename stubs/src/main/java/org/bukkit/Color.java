package org.bukkit;

/** Stand-in for Bukkit's Color: an RGB colour whose channels must lie in 0 to 255. */
public final class Color {
    public static final Color RED = fromRGB(0xFF0000);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("Colour channel out of range: " + red + "," + green + "," + blue);
        }
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) {
            throw new IllegalArgumentException("Extraneous data in: " + rgb);
        }
        return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Color c && c.red == red && c.green == green && c.blue == blue;
    }

    @Override
    public int hashCode() {
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Gives red, green and blue as decimals here, unlike Bukkit's Color, whose text is a
     * hexadecimal form.
     */
    @Override
    public String toString() {
        return red + "," + green + "," + blue;
    }
}

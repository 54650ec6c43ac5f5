package com.lenovo.orionrobot.maputils;

/**
 * A map as its PGM gives it: width and height in cells, the largest cell value, and the cells row
 * by row (two bytes each, most significant first, when the largest value is over 255).
 */
public class RoverMap {
    public final int width;
    public final int height;
    public final int maxValue;
    public final byte[] pixels;

    /**
     * pixels is kept as given, not copied; it holds width * height cells.
     */
    public RoverMap(int width, int height, int maxValue, byte[] pixels) {
        this.width = width;
        this.height = height;
        this.maxValue = maxValue;
        this.pixels = pixels;
    }
}

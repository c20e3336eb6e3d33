package com.tortaren;

import com.tortaren.LayoutModes.LayoutMode;

/**
 * The grid of one puzzle: its size in cells and pixels, the image it is cut from and the rules of
 * its tiles. GridXmlWriter saves it and GridXmlReader reads it back.
 */
public class GridSettings {
    public int columns;
    public int rows;
    public int cellWidth;
    public int cellHeight;
    /**
     * Size of the image file as decoded, before fitting.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Size the image is scaled to before it is cut.
     */
    public int fittedWidth;
    public int fittedHeight;
    public int areaWidth;
    public int areaHeight;
    public int lastColumnWidth;
    public int lastRowHeight;
    /**
     * 0 rotating tiles, 1 fading tiles, any other value still tiles.
     */
    public int elementType;
    /**
     * Half-minutes until a stopped tile moves again; 0 never.
     */
    public long restartDelay;
    public LayoutMode layoutMode;
    public int orientation;
    public String imagePath;
}

package com.tortaren;

/**
 * How a grid fills its area, and the names under which GridXmlWriter saves it.
 */
public class LayoutModes {
    public static final String SQUARE_NAME = "square";
    public static final String FILL_SCREEN_NAME = "fill_screen";

    public enum LayoutMode {
        SQUARE,
        FILL_SCREEN
    }
}

/*
 * A holder of five user options, all set by the constructor. showBorders makes each tile draw its
 * outline; browserPath holds the folder of the file last picked in the browser, as NewPuzzleTest
 * checks.
 */
package com.tortaren.model;

/**
 * The options that Utils.loadSettings and Utils.saveSettings keep in the shared preferences.
 */
public class AppSettings {
    public String browserPath;
    public boolean showBorders;
    public boolean vibration;
    public int secondsAfterStart;
    public boolean sound;

    public AppSettings(String browserPath, boolean showBorders, boolean vibration, int secondsAfterStart, boolean sound) {
        this.browserPath = browserPath;
        this.showBorders = showBorders;
        this.vibration = vibration;
        this.secondsAfterStart = secondsAfterStart;
        this.sound = sound;
    }
}

/*
 * Holds one browser row: its name, whether it is a file, its icon resource and a thumbnail bitmap
 * that is filled in later.
 */
package com.tortaren.newpuzzle;

import android.graphics.Bitmap;

public class FileEntry {
    public int iconRes;
    public boolean isFile;
    public String name;
    public Bitmap thumbnail;

    public FileEntry(boolean isFile, String name, int iconRes) {
        this.isFile = isFile;
        this.name = name;
        this.iconRes = iconRes;
    }

    @Override
    public String toString() {
        return this.name;
    }
}

package com.tortaren;

import android.graphics.Bitmap;

/**
 * Result of Utils.tryDecodeBitmap: status 1 decoded, 0 nothing decoded, -1 out of memory.
 */
public class PuzzlePiece {
    public int status;
    public Bitmap bitmap;
}

/*
 * Carries one decoded thumbnail and its list position from ThumbnailLoader's background work to
 * the adapter.
 */
package com.tortaren.newpuzzle;

import android.graphics.Bitmap;

public class ThumbnailUpdate {
    Bitmap bitmap;
    int position;

    ThumbnailUpdate(Bitmap bitmap, int pos) {
        this.bitmap = bitmap;
        this.position = pos;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getPosition() {
        return this.position;
    }
}

package com.tortaren.game.elements;

import android.content.Context;

import com.tortaren.model.AppSettings;

/**
 * A tile that alternates between its own slice (image 0) and another one (image 1) while it
 * moves.
 */
public class ImageCell extends PuzzleElement {

    public ImageCell(Context context, AppSettings options, int status, int hasSameBorders, long stopTime, int lastImageIndex, long restartBlockAfter, long restartBlockAfterInitial, boolean showImage) {
        super(context, options, status, hasSameBorders, stopTime, restartBlockAfter, restartBlockAfterInitial, showImage);
        this.lastImageIndex = lastImageIndex;
    }

    @Override
    void step() {
        lastImageIndex = 1 - lastImageIndex;
    }

    @Override
    public int getElementType() {
        return 1;
    }

    /**
     * Stopped on its own slice.
     */
    @Override
    public boolean isInPlace() {
        return super.isInPlace() && status == 0 && lastImageIndex == 0;
    }

    public void setSecondImageInitialArrayIndex(int secondImageInitialArrayIndex) {
        this.secondImageInitialArrayIndex = secondImageInitialArrayIndex;
    }
}

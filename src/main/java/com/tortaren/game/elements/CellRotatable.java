package com.tortaren.game.elements;

import android.content.Context;

import com.tortaren.model.AppSettings;

/**
 * A tile that turns in 90 degree steps while it moves.
 */
public class CellRotatable extends PuzzleElement {

    public CellRotatable(Context context, AppSettings options, int status, float angle, int hasSameBorders, long stopTime, long restartBlockAfter, long restartBlockAfterInitial, boolean showImage) {
        super(context, options, status, hasSameBorders, stopTime, restartBlockAfter, restartBlockAfterInitial, showImage);
        setAngle(angle);
    }

    @Override
    void step() {
        setAngle((angle + 90) % 360);
    }

    @Override
    public int getElementType() {
        return 0;
    }

    /**
     * Stopped upright, or stopped at any angle when its turn can't be seen.
     */
    @Override
    public boolean isInPlace() {
        return super.isInPlace() && status == 0 && (angle % 360 == 0 || hasSameBorders == 1);
    }
}

/*
 * A tile that stays put: no stop time and no restart values, an empty step, and moves() false, so
 * taps never stop it; its type number is 2.
 */
package com.tortaren.game.elements;

import android.content.Context;

import com.tortaren.model.AppSettings;

/**
 * A tile that never moves; only its position counts.
 */
public class EmptyCell extends PuzzleElement {

    public EmptyCell(Context context, AppSettings options, int status, int hasSameBorders, boolean showImage) {
        super(context, options, status, hasSameBorders, 0L, 0L, 0L, showImage);
    }

    @Override
    void step() {
    }

    @Override
    boolean moves() {
        return false;
    }

    @Override
    public int getElementType() {
        return 2;
    }
}

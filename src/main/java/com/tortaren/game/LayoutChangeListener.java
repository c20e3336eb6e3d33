package com.tortaren.game;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Restores or creates the puzzle once the fragment's layout has its size. Every touch asks for a
 * layout, so it removes itself after the first one.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    final PuzzleFragment game;
    final Context context;
    final RelativeLayout glImages;

    LayoutChangeListener(PuzzleFragment game, Context context, RelativeLayout glImages) {
        this.game = game;
        this.context = context;
        this.glImages = glImages;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v.getWidth() == 0 || v.getHeight() == 0)
            return;
        v.removeOnLayoutChangeListener(this);
        game.restoreOrCreatePuzzle(v, context, glImages);
    }
}

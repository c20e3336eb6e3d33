/*
 * Bound to one NewPuzzleActivity; the clicked view is not used, and each click reaches that
 * activity's setDefaultImage with nothing else done.
 */
package com.tortaren.newpuzzle;

import android.view.View;

class SetDefaultImageClickListener implements View.OnClickListener {
    final NewPuzzleActivity activity;

    SetDefaultImageClickListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards the click to setDefaultImage.
        this.activity.setDefaultImage();
    }
}

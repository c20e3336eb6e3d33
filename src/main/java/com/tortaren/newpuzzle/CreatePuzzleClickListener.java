/*
 * Bound to one NewPuzzleActivity; the clicked view is ignored, and each click reaches that
 * activity's returnResult.
 */
package com.tortaren.newpuzzle;

import android.view.View;

class CreatePuzzleClickListener implements View.OnClickListener {
    final NewPuzzleActivity activity;

    CreatePuzzleClickListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards the click to returnResult.
        this.activity.returnResult();
    }
}

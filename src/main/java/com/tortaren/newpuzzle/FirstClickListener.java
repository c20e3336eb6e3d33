package com.tortaren.newpuzzle;

import android.view.View;

class FirstClickListener implements View.OnClickListener {
    final NewPuzzleActivity activity;

    FirstClickListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards the click to returnResult.
        this.activity.returnResult();
    }
}

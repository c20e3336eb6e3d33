package com.tortaren.newpuzzle;

import android.view.View;

class SecondClickListener implements View.OnClickListener {
    final NewPuzzleActivity activity;

    SecondClickListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards the click to setDefaultImage.
        this.activity.setDefaultImage();
    }
}

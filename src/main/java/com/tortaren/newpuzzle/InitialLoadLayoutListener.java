/*
 * On the first global layout of the activity's RelativeLayout, it loads the saved imagePath if
 * that path is not empty, not "Default" in any case and an existing file. Otherwise it sets the
 * default image, then removes itself so this runs only once.
 */
package com.tortaren.newpuzzle;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.io.File;

class InitialLoadLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final NewPuzzleActivity activity;
    final RelativeLayout layout;

    InitialLoadLayoutListener(NewPuzzleActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        if (!this.activity.imagePath.equalsIgnoreCase("") && !this.activity.imagePath.equalsIgnoreCase("Default") && new File(this.activity.imagePath).exists()) {
            this.activity.loadImage(this.activity.imagePath);
        } else {
            this.activity.setDefaultImage();
        }
        // removeOnGlobalLayoutListener exists from API 16; older versions use the deprecated name.
        if (Build.VERSION.SDK_INT >= 16) {
            this.layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}

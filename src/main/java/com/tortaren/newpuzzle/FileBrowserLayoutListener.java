package com.tortaren.newpuzzle;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * Loads the thumbnails of the rows that the first layout shows; scrolling takes over after that.
 */
class FileBrowserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FileBrowserFragment fragment;
    final LinearLayout layout;

    FileBrowserLayoutListener(FileBrowserFragment fragment, LinearLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.refreshListLater();
    }
}

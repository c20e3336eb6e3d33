package com.tortaren.congrat;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Once the screen is laid out, shows the texts that onCreate hid and starts the animation.
 */
class ConfettiLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CongratActivity activity;
    final RelativeLayout layout;

    ConfettiLayoutListener(CongratActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        for (TextView tv : activity.textViews) {
            tv.setVisibility(View.VISIBLE);
        }
        activity.startAnimation(layout);
    }
}

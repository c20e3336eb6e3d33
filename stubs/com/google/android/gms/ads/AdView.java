/*
 * Stand-in for the ad SDK's banner view (the real one is not served from Maven Central and ad
 * services are not rebuilt here). It takes its place in the layout, shows nothing and serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}

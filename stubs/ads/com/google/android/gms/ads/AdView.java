// Stand-in for the ad SDK (not served here; the ad service is not rebuilt): a banner that is a plain grey box.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Does nothing here; the real AdView fetches a banner.
     */
    public void loadAd(AdRequest request) {
    }
}

// Stand-in for the ad service's banner view (the ad SDK is not served and is not rebuilt):
// a plain grey box with the word "Ad" in place of an ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setWidth((int) (size.width * density));
        setHeight((int) (size.height * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    /**
     * Only sets the text Ad; the real view requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}

/* Stand-in for Google Mobile Ads (an ad service): fetches no ad, shows a plain grey box of the ad's size. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        // The size is kept only as a minimum, in pixels. For example, 320 dp at density 2 gives
        // 640 px.
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
    }

    public void setAdUnitId(String adUnitId) {
        // No ad is fetched, so the unit is not used.
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.LTGRAY);
    }
}

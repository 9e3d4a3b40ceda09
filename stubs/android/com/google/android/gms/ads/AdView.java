// Stand-in for the Google Mobile Ads banner AdView: an empty view; no ad ever loads,
// so no listener callback is made.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always zero here, so the banner takes no room, unlike the library's view,
        // which sizes itself to its ad.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void loadAd(AdRequest request) {
        // Nothing is served.
    }

    public void setAdListener(AdListener listener) {
        // No ad loads, so the listener is never called.
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

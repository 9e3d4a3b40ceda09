/*
 * Reads the device screen width from system resources and derives image sizes from it.
 */
package com.obvador.draw3d.Share;

import android.content.res.Resources;

/**
 * Screen sizes for views sized in code; the system display metrics need no context.
 */
public class DisplayMetricsHandler {

    public static int getScreenWidth() {
        // Pixels across in the current orientation, e.g. 1080 on a 1080-pixel-wide screen.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Side of the square app icon of a Draw More row: a fifth of the screen width.
     */
    public static int imageWidthCalc() {
        // Integer division: 1080 gives 216, and 1084 also gives 216.
        return getScreenWidth() / 5;
    }
}

package com.welvanex.pac.utils;

import android.content.Context;

public class ScreenUtil {

    /**
     * Width of the screen in pixels, from the context's display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

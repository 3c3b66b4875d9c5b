package com.welvanex.pac.activity;

/**
 * The screen size in pixels, shared across the process; both 0 until PictureDetailActivity sets them.
 */
public class ActivityFlags {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
}

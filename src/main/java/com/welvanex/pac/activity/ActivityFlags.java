package com.welvanex.pac.activity;

/**
 * Two static ints shared across the process, both starting at 0.
 */
public class ActivityFlags {
    public static int firstValue = 0;
    public static int secondValue = 0;
}

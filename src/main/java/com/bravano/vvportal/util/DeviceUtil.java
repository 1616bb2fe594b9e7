package com.bravano.vvportal.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.bravano.vvportal.VVPApplication;

/**
 * The device's screen: its size, whether it is a large screen (pad) and whether two pages fit.
 */
public class DeviceUtil {

    public static DisplayMetrics getDisplayMetrics() {
        return VVPApplication.instance.getResources().getDisplayMetrics();
    }

    public static boolean isLargeScreen() {
        int size = VVPApplication.instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad() {
        return isLargeScreen();
    }

    /** Two pages side by side on a large screen held in landscape. */
    public static boolean isDoublePage() {
        return isLargeScreen() && VVPApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

package com.bravano.vvportal.util;

import android.os.SystemClock;

/**
 * Tells a click that follows an accepted one within 300 ms.
 */
public class ClickUtil {

    private static long nextAccepted;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now < nextAccepted) {
            return true;
        }
        nextAccepted = now + 300;
        return false;
    }
}

package com.bravano.vvportal.viewer.epub.util;

import android.view.Window;
import android.view.WindowManager;

/**
 * Window brightness on the 0..255 scale of the reader's slider.
 */
public class WindowUtil {

    /** Returns -1 while the window follows the system brightness. */
    public static int getBrightness(Window window) {
        float value = window.getAttributes().screenBrightness;
        return value < 0 ? -1 : Math.round(value * 255f);
    }

    public static void setBrightness(Window window, int brightness) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.max(1, brightness) / 255f;
        window.setAttributes(params);
    }
}

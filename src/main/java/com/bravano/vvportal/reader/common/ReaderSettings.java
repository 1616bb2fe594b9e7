/*
 * Writes the reader's brightness, background colour and font size to a private preferences file
 * named reader_settings. Each save fetches that file through preferences() and stores one key
 * asynchronously with apply().
 */
package com.bravano.vvportal.reader.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.VVPApplication;

/**
 * The reader's saved settings, kept in the app's shared preferences.
 */
public class ReaderSettings {

    /**
     * Code that reads these keys must open this same file name.
     */
    public static SharedPreferences preferences() {
        return VVPApplication.instance.getSharedPreferences("reader_settings", Context.MODE_PRIVATE);
    }

    public static void saveBrightness(int brightness) {
        preferences().edit().putInt("brightness", brightness).apply();
    }

    public static void saveBgColor(String color) {
        preferences().edit().putString("bg_color", color).apply();
    }

    public static void saveFontSize(int fontSize) {
        preferences().edit().putInt("font_size", fontSize).apply();
    }
}

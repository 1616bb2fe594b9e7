package com.bravano.vvportal.epubx.pretreat;

import android.content.Context;

/** Size conversions for the reader. */
public class EPubXUtil {

    private static final int MIN_FONT_SIZE = 18;
    private static final int MAX_FONT_SIZE = 30;

    /** The font size kept within the toolbar's range 18..30. */
    public static int toFontSize(Context context, int size) {
        return Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, size));
    }

    /** Screen pixels to the WebView's CSS pixels. */
    public static int toDisplaySize(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}

package com.bravano.vvportal.helper;

import android.text.TextUtils;

/**
 * The colour a book's screens are styled in: its publisher's colour, or the app's default.
 */
public class StyleHelper {

    public static String getColorStyle(int styleType, String styleColor, int companyId, int styleId, boolean dark) {
        return styleType != 0 && !TextUtils.isEmpty(styleColor) ? styleColor : "#3F51B5";
    }
}

package com.bravano.vvportal.epubx.search.model;

import android.text.SpannableString;

/** A search result snippet with the keyword coloured. */
public class SearchSpan extends SpannableString {

    public SearchSpan(String text) {
        super(text);
    }
}

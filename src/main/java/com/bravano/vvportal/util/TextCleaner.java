package com.bravano.vvportal.util;

/**
 * Cleans a title for display: entities and control characters become spaces, runs of white
 * space one space.
 */
public class TextCleaner {

    public static String clean(String text) {
        return text.replace("&nbsp;", " ").replaceAll("[\\p{Cntrl}\\u00a0\\u3000]", " ").replaceAll("\\s+", " ").trim();
    }
}

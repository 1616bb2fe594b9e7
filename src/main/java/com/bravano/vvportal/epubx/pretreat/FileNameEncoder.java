package com.bravano.vvportal.epubx.pretreat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Turns an image file name into the name its local copy is stored under: the name URL-encoded in UTF-8. */
public class FileNameEncoder {

    public static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.bravano.vvportal.util;

/**
 * Facts about the resource types of a book download.
 */
public class PdfUtil {

    /** Every counted resource but a video (type 8, which reports its own progress) shows item progress. */
    public static boolean hasItemProgress(int jobType) {
        return jobType != 8;
    }
}

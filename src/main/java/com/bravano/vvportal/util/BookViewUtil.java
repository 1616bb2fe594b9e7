package com.bravano.vvportal.util;

import android.widget.TextView;

import com.bravano.vvportal.entity.BookInfo;

/**
 * Shows a book's details in views.
 */
public class BookViewUtil {

    public static void showBookInfo(TextView view, BookInfo book) {
        view.setText(book.name);
    }
}

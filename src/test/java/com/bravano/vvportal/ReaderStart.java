package com.bravano.vvportal;

import android.widget.TextView;

import com.bravano.vvportal.epubx.activity.EPubX2Activity;
import com.bravano.vvportal.viewer.epub.model.TocEntry;
import com.shcishu.avctTN.R;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: mvn -q test -Dtest=ReaderStart -Dbook=/path/to/book.epub. Does the launching
 * screen's part for an EPUB file and prints what the reader shows. Not a test of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderStart {

    @Test
    public void start() throws Exception {
        String book = System.getProperty("book");
        if (book == null || !new File(book).isFile()) {
            throw new IllegalArgumentException("Name an EPUB file: -Dbook=/path/to/book.epub");
        }
        File packed = ReaderFixture.packForUser(new File(book), new File(Files.createTempDirectory("reader").toFile(), "book.epub"), ReaderFixture.USER);
        EPubX2Activity activity = ReaderFixture.launch(ReaderFixture.state(packed, 1)).get();
        int sections = activity.mViewPager.getAdapter().getCount();
        System.out.println("Sections: " + sections);
        System.out.println("Contents:");
        for (TocEntry entry : activity.readerState.memos) {
            System.out.println("  " + entry.sectionNo + ". " + entry.title);
        }
        if (sections == 0) {
            return; // the reader opened no section (the file is no EPUB): it shows no page
        }
        android.webkit.WebView page = activity.findViewById(R.id.draw_webview2);
        ReaderFixture.answerPage(page, "1");
        System.out.println("Page 1, " + ((TextView) activity.findViewById(R.id.chapter_name2)).getText() + ":");
        String text = Jsoup.parse(shadowOf(page).getLastLoadDataWithBaseURL().data).select("#epub_content").text();
        System.out.println("  " + (text.length() > 400 ? text.substring(0, 400) + "..." : text));
    }
}

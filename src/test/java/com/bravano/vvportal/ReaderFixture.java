package com.bravano.vvportal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.epubx.activity.EPubX2Activity;
import com.bravano.vvportal.epubx.activity.fragment.EPubX2PageFragment;
import com.bravano.vvportal.util.ClickUtil;
import com.bravano.vvportal.viewer.epub.state.EpubState;

import com.stsepub.Book;
import com.stsepub.EPUBNativeClass;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Makes sample books and starts the reader the way the app's launching screen does.
 */
public class ReaderFixture {

    public static final String USER = "u1";

    /** Writes a plain EPUB with one section per {title, text} pair. */
    public static File makeEpub(File file, String[]... chapters) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
            for (int i = 1; i <= chapters.length; i++) {
                manifest.append("<item id=\"c").append(i).append("\" href=\"ch").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i).append("\"/>");
                nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>").append(chapters[i - 1][0])
                        .append("</text></navLabel><content src=\"ch").append(i).append(".xhtml\"/></navPoint>");
                put(zip, "OEBPS/ch" + i + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + chapters[i - 1][0] + "</title></head><body><h1>"
                        + chapters[i - 1][0] + "</h1><p>" + chapters[i - 1][1] + "</p></body></html>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata/><manifest>"
                    + manifest + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>" + nav + "</navMap></ncx>");
        }
        return file;
    }

    public static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A book of the given sections, packed for USER. */
    public static File book(TemporaryFolder folder, String[]... chapters) throws IOException {
        return packForUser(makeEpub(folder.newFile(), chapters), folder.newFile(), USER);
    }

    /**
     * Packs a plain EPUB for a user as the publisher does: the section documents its spine lists
     * are encrypted with the user's content key (the decrypter stand-in's transform is XOR with the
     * key); the contents (NCX or nav document) stay readable.
     */
    public static File packForUser(File plain, File out, String userId) throws IOException {
        String key = "KEY_PREFIX_PLACEHOLDER" + userId;
        byte[] keyBytes = (key + key).getBytes(StandardCharsets.UTF_8);
        EPUBNativeClass.openEpubFile(plain.getPath());
        List<String> sections = new Book().getSectionPaths();
        EPUBNativeClass.freeEpub();
        if (sections == null) { // no EPUB: nothing to encrypt, it is handed on as it is
            Files.copy(plain.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return out;
        }
        try (ZipFile in = new ZipFile(plain); ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                byte[] data = readAll(in.getInputStream(entry));
                if (sections.contains(entry.getName())) {
                    for (int i = 0; i < data.length; i++) {
                        data[i] ^= keyBytes[i % keyBytes.length];
                    }
                }
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(data);
                zip.closeEntry();
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The state the launching screen hands the reader for a book file on the device. */
    public static EpubState state(File bookFile, int bookId) {
        EpubState state = new EpubState();
        state.book = new BookInfo();
        state.book.id = state.bookId = bookId;
        state.book.identifier = "book" + bookId;
        state.book.name = bookFile.getName();
        state.book.format = 2;
        state.book.downloaded = true;
        state.userId = USER;
        state.bookPath = bookFile.getAbsolutePath();
        return state;
    }

    public static ActivityController<EPubX2Activity> launch(EpubState state) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("KEY_EPUBX_STATE_DATA", state);
        ActivityController<EPubX2Activity> controller = Robolectric.buildActivity(EPubX2Activity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Plays the renderer for a WebView: the page finished loading and its script answered value. */
    public static void answerPage(WebView webView, String value) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        ShadowLooper.idleMainLooper();
    }

    /** Closes a reader: an open one listens on the shared event bus. */
    public static void close(ActivityController<?> reader) {
        if (reader != null) {
            reader.pause().stop().destroy();
        }
    }

    /** Clicks as a user does, once ClickUtil takes clicks again (its clock outlives a test; the looper's restarts). */
    public static void click(Activity a, int id) {
        while (ClickUtil.isFastClick()) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the check above took the window
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void key(Activity a, int code) {
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        ShadowLooper.idleMainLooper();
    }

    /** The page fragment of a section. */
    public static EPubX2PageFragment page(Activity a, int section) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof EPubX2PageFragment && f.getArguments().getInt("chapterNum") == section) {
                return (EPubX2PageFragment) f;
            }
        }
        throw new AssertionError("no page " + section);
    }
}

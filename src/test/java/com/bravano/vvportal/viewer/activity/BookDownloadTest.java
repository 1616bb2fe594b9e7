/*
 * Checks under Robolectric that a book marked as not downloaded is fetched from a local HTTP
 * server into its book path, after which the activity finishes and asks the application to reopen
 * book 9. A second launch then shows both sections. The server is started before the first launch
 * and stopped in finally, so the last assertion runs with no server at all.
 */
package com.bravano.vvportal.viewer.activity;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.api.ApiClient;
import com.bravano.vvportal.epubx.activity.EPubX2Activity;
import com.bravano.vvportal.server.LocalBookServer;
import com.bravano.vvportal.viewer.epub.state.EpubState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bookNotOnDeviceIsDownloadedAndOpensWhenReopened() throws Exception {
        File plain = ReaderFixture.makeEpub(folder.newFile("plain.epub"), new String[]{"One", "First."}, new String[]{"Two", "Second."});
        File served = ReaderFixture.packForUser(plain, new File(folder.newFolder("srv", "books"), "book9.epub"), ReaderFixture.USER);
        // Port 0 lets the OS pick a free port; baseUrl reports it, and setting ApiClient.serverUrl
        // to it sends the app's requests here.
        LocalBookServer server = LocalBookServer.start(new File(folder.getRoot(), "srv"), 0);
        ApiClient.serverUrl = server.baseUrl();
        File book = new File(folder.getRoot(), "books/9.epub");
        EpubState state = ReaderFixture.state(book, 9);
        state.book.format = 3;
        state.book.downloaded = false;
        try {
            EPubX2Activity activity = ReaderFixture.launch(state).get();
            VVPApplication app = VVPApplication.instance;
            // Polls at most 500 times with 20 ms sleeps (about 10 seconds), running queued
            // main-looper tasks each time so the download's callbacks can reach the activity.
            for (int i = 0; i < 500 && !app.reopenPending; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(book.toPath()));
            assertFalse(new File(book + ".temp").exists());
            assertTrue(app.reopenPending && activity.isFinishing() && activity.readerState.book.downloaded);
            assertEquals(9, app.pendingBookId);
        } finally {
            server.stop();
        }
        assertEquals(2, ReaderFixture.launch(state).get().mViewPager.getAdapter().getCount());
    }
}

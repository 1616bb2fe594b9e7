/*
 * Tests FileDownloader against a LocalBookServer serving 100000 seeded random bytes: a whole-file
 * download paused and resumed, the same for a job of type 101, a ranged download split across part
 * files, a refused licence key request, and the early stop when the session is not synced. The
 * listener logs every callback into calls as a string and can pause the task on its first progress
 * call, so a second FileDownloader on the same task resumes from the kept .temp file.
 * DownloadStatistics.bytesByBook and the ApiClient fields are static, so setUp picks a random book
 * id and tearDown restores sessionSynced.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.api.ApiClient;
import com.bravano.vvportal.data.entity.book.CacheTarget;
import com.bravano.vvportal.file.BookFileLocator;
import com.bravano.vvportal.server.LocalBookServer;
import com.bravano.vvportal.statistic.DownloadStatistics;
import com.bravano.vvportal.viewer.pdf.data.model.DownloadPart;
import com.bravano.vvportal.viewer.pdf.data.model.DownloadResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalBookServer server;
    /**
     * Filled from Random seed 3 in setUp, so the content is the same on every run; at 100000 bytes
     * it takes several reads, so a pause lands midway.
     */
    private final byte[] data = new byte[100000];
    /**
     * Listener log: progress percents as String.valueOf of the float, finish calls as "bookId
     * success message".
     */
    private final List<String> calls = new ArrayList<>();
    private final DownloadTask task = new DownloadTask();
    private final DownloadResource job = new DownloadResource();
    /**
     * One-shot: the next progress call pauses the task and clears this flag, so only the first
     * progress call of a run pauses.
     */
    private boolean pause;

    @Before
    public void setUp() throws IOException {
        new Random(3).nextBytes(data);
        Files.write(new File(folder.newFolder("srv"), "f.bin").toPath(), data);
        server = LocalBookServer.start(new File(folder.getRoot(), "srv"), 0);
        ApiClient.serverUrl = server.baseUrl();
        // A random id keeps byte counts that earlier tests left in the static statistics out of
        // this test's entry; task and job share the id.
        task.info.bookId = job.resourceId = new Random().nextInt(1 << 30);
        task.listener = new DownloadListener() {
            public void onProgress(float percent) {
                calls.add(String.valueOf(percent));
                // The OR keeps a pause already set; clearing the flag afterwards leaves later
                // progress calls with no effect on paused.
                task.config.paused |= pause;
                pause = false;
            }

            public void onDownloadFinished(int bookId, boolean success, String message) {
                calls.add(bookId + " " + success + " " + message);
            }
        };
        job.type = 1;
    }

    @After
    public void tearDown() {
        // Static flag that one test clears; tests run after it expect downloads to go ahead.
        ApiClient.sessionSynced = true;
        server.stop();
    }

    @Test
    public void downloadFilePausesKeepingTempAndResumesWithRange() throws Exception {
        File save = new File(folder.getRoot(), "out/f.bin"), temp = new File(save + ".temp");
        pause = true;
        new FileDownloader(task).downloadFile(task.info, url(), 0, -1, job, save);
        // The pause leaves no save file, only a .temp holding a prefix of the data.
        assertFalse(save.exists());
        long kept = temp.length();
        assertTrue(kept > 0 && kept < data.length);
        task.config.paused = false;

        new FileDownloader(task).downloadFile(task.info, url(), 0, -1, job, save);
        assertArrayEquals(data, Files.readAllBytes(save.toPath()));
        assertFalse(temp.exists());
        assertEquals("100.0", calls.get(calls.size() - 1));
        // calls[0] is the paused run's progress and calls[1] the resumed run's first; it must lie
        // past the kept share and within one 8192-byte read of it, e.g. kept 8192 gives a value in
        // (8.192, 16.384], so the resume counted the bytes on disk.
        float resumed = Float.parseFloat(calls.get(1));
        assertTrue(resumed > 100f * kept / data.length && resumed <= 100f * (kept + 8192) / data.length);
        // Both runs together count exactly the file's size, so the resumed run fetched only the
        // missing bytes.
        assertEquals(data.length, (long) DownloadStatistics.bytesByBook.get(task.info.bookId));
    }

    @Test
    public void resumedAttachmentProgressCountsTheBytesOnDisk() throws Exception {
        // Type 101 in place of 1 runs the same pause and resume for another resource type.
        job.type = 101;
        File save = new File(folder.getRoot(), "a.bin");
        pause = true;
        new FileDownloader(task).downloadFile(task.info, url(), 0, -1, job, save);
        long kept = new File(save + ".temp").length();
        task.config.paused = false;
        // Drops the paused run's call so the loop below checks only the resumed run.
        calls.clear();

        new FileDownloader(task).downloadFile(task.info, url(), 0, -1, job, save);
        assertArrayEquals(data, Files.readAllBytes(save.toPath()));
        for (String call : calls) {
            assertTrue(calls.toString(), Float.parseFloat(call) > 100f * kept / data.length);
        }
        assertEquals("100.0", calls.get(calls.size() - 1));
    }

    @Test
    public void downloadPartsCutsResumedStreamAtInclusivePartEnds() throws Exception {
        // Inclusive ends give parts 0-99, 100-149, 150-179, 180-199, 200-319 and 320-399.
        int[] ends = {99, 149, 179, 199, 319, 399};
        ArrayList<DownloadPart> parts = new ArrayList<>();
        for (int i = 0; i < ends.length; i++) {
            DownloadPart part = new DownloadPart();
            part.start = i == 0 ? 0 : ends[i - 1] + 1;
            part.end = ends[i];
            part.path = new File(folder.getRoot(), "p" + i).getPath();
            part.type = 1;
            parts.add(part);
        }
        // 40 bytes of part 0 already sit in its .temp file, so the download resumes at byte 40 and
        // reads 360 bytes; the chunk sizes add up to exactly that.
        Files.write(new File(parts.get(0).path + ".temp").toPath(), Arrays.copyOf(data, 40));
        CacheTarget target = new CacheTarget();
        // reads: inside part 0, across its end into part 1, on part 1's end, across 2..3 onto 3's end, across 4 into 5, on 5's end
        URL url = new URL(null, url().toString(), chunks(20, 70, 20, 50, 150, 50));
        new FileDownloader(task).downloadParts(target, task.info, url, 0, 399, job, parts);

        for (DownloadPart part : parts) {
            // Each part file holds exactly its inclusive slice; copyOfRange takes end + 1 because
            // its upper bound is exclusive.
            assertArrayEquals(Arrays.copyOfRange(data, (int) part.start, (int) part.end + 1), Files.readAllBytes(new File(part.path).toPath()));
            assertFalse(new File(part.path + ".temp").exists());
        }
        assertEquals(6, target.parts.size());
        assertFalse(task.failed);
        // 360 counts only the bytes fetched, not the 40 already on disk.
        assertEquals(360L, (long) DownloadStatistics.bytesByBook.get(task.info.bookId));
    }

    @Test
    public void fetchAuthKeyIsRefusedAndWritesNoKey() throws Exception {
        job.version = 2;
        File key = BookFileLocator.getAuthKeyFile(job.resourceId, 2);
        fetchAuthKey();
        // A refused request ends in a single failed finish call with this message and leaves no
        // key file.
        assertEquals(Arrays.asList(task.info.bookId + " false No licence for this book"), calls);
        assertFalse(key.exists());

        // Once a key file exists, the fetch below must add no callback to the one logged above.
        assertTrue(key.getParentFile().mkdirs() && key.createNewFile());
        fetchAuthKey();
        assertEquals(1, calls.size());
    }

    @Test
    public void unsyncedSessionStopsEveryDownloadBeforeFileOrConnection() throws Exception {
        ApiClient.sessionSynced = false;
        File save = new File(folder.getRoot(), "f.bin");
        DownloadPart part = new DownloadPart();
        part.path = save.getPath();
        part.end = 99;
        new FileDownloader(task).downloadFile(task.info, url(), 0, -1, job, save);
        new FileDownloader(task).downloadParts(new CacheTarget(), task.info, url(), 0, 99, job, new ArrayList<>(Arrays.asList(part)));
        fetchAuthKey();
        // Only the server's folder is left: no save file, .temp file or part file was created.
        assertEquals(Arrays.asList("srv"), Arrays.asList(folder.getRoot().list()));
        // No key directory was made either, and no callback or byte count was recorded.
        assertFalse(BookFileLocator.getAuthKeyFile(job.resourceId, 0).getParentFile().exists());
        assertTrue(calls.isEmpty());
        assertEquals(null, DownloadStatistics.bytesByBook.get(task.info.bookId));
    }

    private URL url() throws IOException {
        return new URL(server.baseUrl() + "/f.bin");
    }

    /** Runs fetchAuthKey off the main thread, where Volley delivers, and idles the main looper until it ends. */
    private void fetchAuthKey() throws Exception {
        FutureTask<Void> call = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                new FileDownloader(task).fetchAuthKey(task.info, job);
                return null;
            }
        });
        new Thread(call).start();
        // Idles the main looper so responses posted there run, for at most 500 rounds of 20 ms,
        // about 10 seconds.
        for (int i = 0; i < 500 && !call.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Rethrows a failure of the call wrapped in ExecutionException, or throws TimeoutException
        // if it still has not ended.
        call.get(1, TimeUnit.SECONDS);
    }

    /** Connections to the local server whose body is read back in the given sizes. */
    private static URLStreamHandler chunks(final int... sizes) {
        // Each connection wraps a real one opened with the default handler for the same address;
        // request headers are forwarded, so a Range header set by the downloader reaches the
        // server.
        return new URLStreamHandler() {
            protected URLConnection openConnection(URL u) throws IOException {
                final HttpURLConnection c = (HttpURLConnection) new URL(u.toString()).openConnection();
                return new HttpURLConnection(u) {
                    // Count of reads already served on this connection, used as the index into
                    // sizes.
                    int n;

                    public void setRequestProperty(String key, String value) {
                        c.setRequestProperty(key, value);
                    }

                    public InputStream getInputStream() throws IOException {
                        final DataInputStream in = new DataInputStream(c.getInputStream());
                        return new InputStream() {
                            // Single-byte reads are refused, so these tests pass only when the
                            // downloader reads into arrays.
                            public int read() {
                                throw new UnsupportedOperationException();
                            }

                            public int read(byte[] b, int off, int len) throws IOException {
                                // Once every size has been used, reads pass straight through.
                                if (n == sizes.length) return in.read(b, off, len);
                                // readFully blocks until exactly sizes[n] bytes arrive, whatever
                                // len asks for, so the caller's buffer must have room for each
                                // size.
                                in.readFully(b, off, sizes[n]);
                                return sizes[n++];
                            }
                        };
                    }

                    public void disconnect() {
                        c.disconnect();
                    }

                    public boolean usingProxy() {
                        return false;
                    }

                    // Nothing to do here: the wrapped connection connects when its stream is first
                    // requested.
                    public void connect() {
                    }
                };
            }
        };
    }
}

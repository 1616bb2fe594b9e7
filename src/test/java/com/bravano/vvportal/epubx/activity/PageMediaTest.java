/*
 * Checks how a section page reacts to taps and to the reader's lifecycle, on a two-section book
 * opened as book 3 before each test. tap runs the real epubStyle.js asset in Rhino against a stub
 * window and document, fires its click handler on one fake element, and so calls the page's
 * JavaScript interface as the WebView would. A link tap must open a browser intent, and an image
 * tap must show the large image view for a data URI or an http URL but not for a relative path.
 * Pausing, resuming and turning pages must send the audio script calls.
 */
package com.bravano.vvportal.epubx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.epubx.activity.fragment.EPubX2PageFragment;
import com.bravano.vvportal.epubx.activity.view.EpubPageView;
import com.bravano.vvportal.server.LocalBookServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageMediaTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<EPubX2Activity> controller;
    private EPubX2Activity activity;

    @Before
    public void open() throws Exception {
        controller = ReaderFixture.launch(ReaderFixture.state(ReaderFixture.book(folder, new String[]{"One", "a"}, new String[]{"Two", "b"}), 3));
        activity = controller.get();
    }

    /**
     * The image view must hold a BitmapDrawable; its bitmap's size tells which image is shown.
     */
    private static Bitmap shown(EPubX2PageFragment p) {
        return ((BitmapDrawable) p.mImageView.getDrawable()).getBitmap();
    }

    private static byte[] png(int w, int h) throws Exception {
        // A blank RGB image encoded as PNG; the sizes 3x5 and 7x4 used below tell the two pictures
        // apart.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Runs the page script with a page of one element and taps that element, as the renderer would. */
    private static void tap(EpubPageView.Bridge bridge, String tag, String attribute, String value) throws Exception {
        // enter binds a Rhino context to this thread, and the exit in finally releases it even
        // when a script throws.
        Context js = Context.enter();
        try {
            Scriptable page = js.initStandardObjects();
            ScriptableObject.putProperty(page, "EpubBridge", Context.javaToJS(bridge, page));
            ScriptableObject.putProperty(page, "element", new String[]{tag, attribute, value});
            // window.addEventListener runs its handler at once, as though the page had loaded;
            // document.addEventListener stores handlers by type so click can be fired below.
            js.evaluateString(page, "var handlers = {}, window = {addEventListener: function (type, f) { f(); }},"
                    + " document = {addEventListener: function (type, f) { handlers[type] = f; }};", "page", 1, null);
            js.evaluateString(page, new String(Files.readAllBytes(new File("src/main/assets/epubStyle.js").toPath()), "UTF-8"), "epubStyle.js", 1, null);
            // The fake target is an element node (nodeType 1) with no parent, whose getAttribute
            // answers only the named attribute.
            js.evaluateString(page, "handlers.click({preventDefault: function () {}, target: {nodeType: 1, localName: String(element[0]), parentNode: null,"
                    + " getAttribute: function (name) { return name == element[1] ? String(element[2]) : null; }}});", "tap", 1, null);
        } finally {
            Context.exit();
        }
        // Runs the bridge calls the script posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void linkOpensBrowserAndImageShowsLarge() throws Exception {
        EPubX2PageFragment p = ReaderFixture.page(activity, 1);
        EpubPageView.Bridge bridge = (EpubPageView.Bridge) shadowOf(p.mDrawView).getJavascriptInterface("EpubBridge");
        // An empty link starts no activity.
        bridge.onLink("");
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(bridge, "a", "href", "http://127.0.0.1/about.html");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/about.html", intent.getDataString());

        // A relative image path shows no large image.
        tap(bridge, "img", "src", "images/pic.png");
        assertNotEquals(View.VISIBLE, p.mImageView.getVisibility());
        tap(bridge, "img", "src", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(png(3, 5)));
        assertEquals(View.VISIBLE, p.mImageView.getVisibility());
        // A height of 5 shows the data URI was decoded as sent.
        assertEquals(5, shown(p).getHeight());
        // Tapping the large image hides it again.
        p.mImageView.performClick();
        assertEquals(View.INVISIBLE, p.mImageView.getVisibility());

        File dir = folder.newFolder("www");
        Files.write(new File(dir, "big.png").toPath(), png(7, 4));
        LocalBookServer server = LocalBookServer.start(dir, 0);
        try {
            tap(bridge, "img", "src", server.baseUrl() + "/big.png");
            // The http image arrives off the main thread, so this polls up to 250 times at 20 ms,
            // about 5 seconds, idling the looper so the result gets shown.
            for (int i = 0; i < 250 && p.mImageView.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            server.stop();
        }
        assertEquals(View.VISIBLE, p.mImageView.getVisibility());
        // A width of 7 tells the served image apart from the earlier 3-wide one.
        assertEquals(7, shown(p).getWidth());
    }

    @Test
    public void pauseResumeAndTurnDriveAudio() {
        // Page views of sections 1 and 2.
        WebView one = ReaderFixture.page(activity, 1).mDrawView, two = ReaderFixture.page(activity, 2).mDrawView;
        controller.pause();
        ShadowLooper.idleMainLooper();
        // After each step only the last script sent to the view is checked.
        assertEquals("pauseAudio()", shadowOf(one).getLastEvaluatedJavascript());
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("playAudio()", shadowOf(one).getLastEvaluatedJavascript());
        activity.mViewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // Turning to section 2 stops audio on section 1 and sends no script to section 2.
        assertEquals("stopAudio()", shadowOf(one).getLastEvaluatedJavascript());
        assertNull(shadowOf(two).getLastEvaluatedJavascript());
    }
}

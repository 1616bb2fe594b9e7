/*
 * Drives the reader activity for book 7 through its whole life under Robolectric: the launch
 * dialog, two recreations, a page view rebuilt in place, exit-for-reopen, then a second launch for
 * key, search, back and screen-timeout handling, and a final exit. The steps share state held in
 * VVPApplication.instance (the compute executor, the reopen and viewer flags, the pending book id)
 * and the compute record stored for book 7. The order is needed: the shared executor is shut down
 * only after the last activity has finished, because nothing can run on it afterwards.
 */
package com.bravano.vvportal.epubx.activity;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.ComputeRecordDao;
import com.bravano.vvportal.database.helper.base.DatabaseManager;
import com.bravano.vvportal.epubx.activity.fragment.EPubX2PageFragment;
import com.bravano.vvportal.epubx.event.ProgressDialogEvent;
import com.shcishu.avctTN.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static com.bravano.vvportal.ReaderFixture.key;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderLifecycleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keysBackRecreationAndExit() throws Exception {
        // The progress dialog fragment is shown as soon as the reader launches, before any event
        // arrives.
        ActivityController<EPubX2Activity> c = open();
        assertNotNull(dialog(c.get()));
        // Posting the event alone is not enough: the subscriber runs only once the main looper is
        // idled, and then it removes the dialog fragment.
        EventBus.getDefault().post(new ProgressDialogEvent(false));
        ShadowLooper.idleMainLooper();
        assertNull(dialog(c.get()));
        // Recreation reads the saved state alone: the launch intent no longer holds one.
        c.get().getIntent().removeExtra("KEY_EPUBX_STATE_DATA");
        // Pager index 1 must come back as readerState.currentPage 2, so the state counts pages
        // from 1 while the pager counts from 0.
        c.get().mViewPager.setCurrentItem(1);
        c.recreate();
        ShadowLooper.idleMainLooper();
        EPubX2Activity a = c.get();
        assertEquals(2, a.readerState.currentPage);
        assertEquals(1, a.mViewPager.getCurrentItem());
        // A second recreation restores from fragments that were themselves restored, which is
        // where duplicate page fragments would pile up.
        c.recreate();
        ShadowLooper.idleMainLooper();
        a = c.get();
        // One page per shown section: the restored pages do not stay beside the new ones.
        int pages = 0;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            pages += f instanceof EPubX2PageFragment ? 1 : 0;
        }
        assertEquals(2, pages);
        // A page whose view is made again (detached, then attached) draws into its new WebView.
        Fragment page = a.getFragmentManager().findFragmentByTag("tag_frag_epubx_page_0");
        // commitNow runs each transaction at once, so the page's old view is torn down and a new
        // one is built before the looper is idled.
        a.getFragmentManager().beginTransaction().detach(page).commitNow();
        a.getFragmentManager().beginTransaction().attach(page).commitNow();
        ShadowLooper.idleMainLooper();
        WebView web = page.getView().findViewById(R.id.draw_webview2);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("epub_content"));
        // The old compute task is detached, and the book is not loaded again (which starts one).
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) VVPApplication.instance.executor;
        // The executor is a real thread pool that the looper does not drive, so the test polls it,
        // up to 250 times 20 ms (about 5 s), until no task is active.
        for (int i = 0; i < 250 && tasks.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, tasks.getActiveCount());
        // exitForReopen must finish the activity and leave book 7 recorded as the one to open
        // again.
        a.exitForReopen();
        assertTrue(a.isFinishing() && VVPApplication.instance.reopenPending);
        assertEquals(7, VVPApplication.instance.pendingBookId);

        a = open().get();
        key(a, KeyEvent.KEYCODE_MENU);
        assertTrue(a.readerState.toolBarShown);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_top_bar).getVisibility());
        ReaderFixture.click(a, R.id.btn_search);
        assertTrue(a.readerState.searchShown);
        // Idling 200 s before the back press shows the keep-screen-on timer restarts on
        // interaction: the flag is still set 239 s after the back press (439 s after the search
        // click) and cleared 2 s later.
        ShadowLooper.idleMainLooper(200, SECONDS);
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        // One back press closes both the search panel and the toolbar, hides the search fragment
        // and does not finish the reader.
        assertFalse(a.readerState.searchShown || a.readerState.toolBarShown);
        assertTrue(a.getFragmentManager().findFragmentByTag("tag_frag_epub_search").isHidden());
        assertFalse(a.isFinishing());
        ShadowLooper.idleMainLooper(239, SECONDS);
        assertTrue(screenOn(a));
        ShadowLooper.idleMainLooper(2, SECONDS);
        assertFalse(screenOn(a));

        // Feeding width 1200 to the compute view measures one section, which gives the compute
        // record something to save on exit.
        ReaderFixture.answerPage(a.mComputeView, "1200");
        File cached = new File(a.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        // Leaving the reader must also delete page.tmp from the cache directory and clear the
        // viewer-open flag.
        a.onBackPressed();
        assertTrue(a.isFinishing() && !VVPApplication.instance.viewerOpen && !cached.exists());
        // Every compute task ended (cancelled or detached) and the counted section was saved.
        tasks.shutdown();
        assertTrue(tasks.awaitTermination(5, SECONDS));
        // The record is read for book 7 at font size 18 in portrait (false), and must hold the
        // first section's count.
        String record = ComputeRecordDao.getInstance().getComputeRecord(DatabaseManager.getInstance().openDatabase(), 7, 18, false);
        assertTrue(record, record.contains("sectionNum:0"));
    }

    private ActivityController<EPubX2Activity> open() throws Exception {
        // Book id 7, two sections titled One and Two with bodies "a" and "b".
        return ReaderFixture.launch(ReaderFixture.state(ReaderFixture.book(folder, new String[]{"One", "a"}, new String[]{"Two", "b"}), 7));
    }

    private static Object dialog(EPubX2Activity a) {
        return a.getFragmentManager().findFragmentByTag("FRAG_EPUBX_PROGRESS");
    }

    /**
     * Screen-on state is read from the window flag bits, not from a field of the reader.
     */
    private static boolean screenOn(EPubX2Activity a) {
        return (a.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
    }
}

/*
 * Checks the reader's menu panel on a three-section book opened through PageTurnTest: a
 * table-of-contents click and a dragged position slider each move the reader and close the menu.
 * The menu opens from btn_menu, which shows as selected only while the menu is open. After each
 * test, PageTurnTest.close shuts the reader.
 */
package com.bravano.vvportal.epubx.menu;

import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.epubx.activity.EPubX2Activity;
import com.bravano.vvportal.epubx.activity.PageTurnTest;
import com.shcishu.avctTN.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeReader() {
        PageTurnTest.close();
    }

    @Test
    public void menuJumpsToEntriesAndPositions() throws Exception {
        EPubX2Activity a = PageTurnTest.open(folder, 3, false);
        EPubMenuFragment menu = open(a);
        assertTrue(a.findViewById(R.id.btn_menu).isSelected());
        ListView toc = menu.getView().findViewById(R.id.lv_menu_toc);
        assertEquals(3, toc.getCount());
        // Row 2 is the third entry, so the list follows section order.
        assertEquals("Part 3", ((TextView) toc.getAdapter().getView(2, null, toc)).getText().toString());
        // Clicking the third entry jumps to section 3; PageTurnTest.at then checks the reader's
        // position and the 7/9 indicator.
        toc.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        PageTurnTest.at(a, 3, 1, "7/9", 6);
        // Choosing an entry removes the menu fragment, not just hides it.
        assertNull(a.getFragmentManager().findFragmentByTag("tag_frag_epub_menu"));
        assertFalse(a.findViewById(R.id.btn_menu).isSelected());

        menu = open(a);
        // Clicking the menu button while the menu is open keeps the same fragment, so no second
        // instance is added.
        assertSame(menu, open(a));
        SeekBar position = menu.getView().findViewById(R.id.sb_menu_position);
        // 100000 is far past the slider's maximum; SeekBar clamps it, so the slider points at the
        // last page (9/9).
        position.setProgress(100000);
        // setProgress alone moves nothing: the jump happens when the drag ends, so the listener's
        // onStopTrackingTouch is called directly.
        shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
        ShadowLooper.idleMainLooper();
        PageTurnTest.at(a, 3, 3, "9/9", 8);
        assertFalse(a.findViewById(R.id.btn_menu).isSelected());
    }

    private static EPubMenuFragment open(EPubX2Activity a) {
        ReaderFixture.click(a, R.id.btn_menu);
        return (EPubMenuFragment) a.getFragmentManager().findFragmentByTag("tag_frag_epub_menu");
    }
}

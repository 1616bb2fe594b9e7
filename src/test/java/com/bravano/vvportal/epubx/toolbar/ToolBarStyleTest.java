/*
 * Checks the toolbar's colour palette, night-mode toggle and brightness slider against the page
 * scripts, the window, the reader state and the saved preferences. Each test launches its own
 * reader on a one-section book with a chosen brightness and night-mode flag. After each step,
 * styled checks the page's last script, that only one of the three style buttons is selected, and
 * that the night-mode flag in the state matches the activity's.
 */
package com.bravano.vvportal.epubx.toolbar;

import android.webkit.WebView;
import android.widget.SeekBar;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.epubx.activity.EPubX2Activity;
import com.bravano.vvportal.reader.common.ReaderSettings;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.shcishu.avctTN.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.bravano.vvportal.ReaderFixture.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolBarStyleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void paletteAndNightModeRestyleThePages() throws Exception {
        EPubX2Activity a = open(128, true);
        // The reader starts in night mode, so this click turns it off and shows the default day
        // colours with color_a selected.
        click(a, R.id.btn_footer_night_mode);
        styled(a, "#f6f5f1", "#333333", R.id.color_a);
        click(a, R.id.color_d);
        styled(a, "#c6dfc8", "#333333", R.id.color_d);
        // The chosen palette colour is also saved to the preferences.
        assertEquals("#c6dfc8", ReaderSettings.preferences().getString("bg_color", ""));
        click(a, R.id.btn_footer_night_mode);
        styled(a, "#000000", "#666666", R.id.btn_footer_night_mode);
        click(a, R.id.btn_footer_night_mode);
        // Leaving night mode brings back the last chosen day colour, not the default one.
        styled(a, "#c6dfc8", "#333333", R.id.color_d);
        // A palette click in night mode brings the day colour back even when it is unchanged.
        click(a, R.id.btn_footer_night_mode);
        click(a, R.id.color_d);
        styled(a, "#c6dfc8", "#333333", R.id.color_d);
    }

    @Test
    public void brightnessSliderSetsTheWindowWhenTheDragEnds() throws Exception {
        EPubX2Activity a = open(200, false);
        SeekBar bar = a.findViewById(R.id.brightness_seek_bar);
        assertEquals(200, bar.getProgress());
        // The window brightness is the slider value over 255, so 200 gives about 0.784.
        assertEquals(200 / 255f, a.getWindow().getAttributes().screenBrightness, 1e-6);
        bar.setProgress(60);
        // Moving the slider alone does not change the window: the value is applied only when the
        // drag ends.
        assertEquals(200 / 255f, a.getWindow().getAttributes().screenBrightness, 1e-6);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(60 / 255f, a.getWindow().getAttributes().screenBrightness, 1e-6);
        // The end of a drag also stores 60 in the reader state and in the preferences.
        assertEquals(60, a.readerState.brightness);
        assertEquals(60, ReaderSettings.preferences().getInt("brightness", 0));
    }

    private EPubX2Activity open(int brightness, boolean night) throws Exception {
        EpubState s = ReaderFixture.state(ReaderFixture.book(folder, new String[]{"One", "text"}), 7);
        s.brightness = brightness;
        s.nightMode = night;
        return ReaderFixture.launch(s).get();
    }

    /** The page's last script restyled it, night mode follows, and only the selected button is highlighted. */
    private static void styled(EPubX2Activity a, String bg, String font, int selected) {
        WebView page = a.findViewById(R.id.draw_webview2);
        assertEquals("setBackground(\"" + bg + "\");setFontColor(\"" + font + "\")", shadowOf(page).getLastEvaluatedJavascript());
        for (int id : new int[]{R.id.color_a, R.id.color_d, R.id.btn_footer_night_mode}) {
            assertEquals(id == selected, a.findViewById(id).isSelected());
        }
        // Night mode is recognised by its black background, the only style that uses it.
        boolean night = bg.equals("#000000");
        assertTrue(a.readerState.nightMode == night && a.nightMode == night);
    }
}

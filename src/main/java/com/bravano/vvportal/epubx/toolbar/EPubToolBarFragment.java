/*
 * Drives the footer and settings controls of an EPUB reader toolbar. It routes clicks and seek-bar
 * releases to an EPubToolBarCallback and keeps font size, background color, brightness and panel
 * visibility in a shared EpubState. Some of these values are also persisted through
 * ReaderSettings. Instances should come from newInstance, because onCreateView reads the state
 * back from the "epubState" argument. onAttachContext must already have cast the host to
 * ActivityCallback, since onCreateView asks that activity's presenter for the page count. Each
 * call into the callback is skipped while setCallback has not supplied one.
 */
package com.bravano.vvportal.epubx.toolbar;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shcishu.avctTN.R;
import com.bravano.vvportal.epubx.activity.ActivityCallback;
import com.bravano.vvportal.epubx.activity.model.PageData;
import com.bravano.vvportal.epubx.menu.EPubMenuFragment;
import com.bravano.vvportal.epubx.search.EPubXSearchFragment;
import com.bravano.vvportal.helper.StyleHelper;
import com.bravano.vvportal.reader.common.NoteListLauncher;
import com.bravano.vvportal.reader.common.ReaderSettings;
import com.bravano.vvportal.util.BookViewUtil;
import com.bravano.vvportal.util.ClickUtil;
import com.bravano.vvportal.util.DeviceUtil;
import com.bravano.vvportal.viewer.epub.model.TocEntry;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.bravano.vvportal.viewer.epub.util.WindowUtil;
import com.bravano.vvportal.viewer.fragment.ViewerToolBarFragment;

/**
 * The fragment is its own click listener for every footer button and swatch, and its own touch
 * listener for the footer setting bar.
 */
public class EPubToolBarFragment extends ViewerToolBarFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Assigned in onCreateView and also stored in the inherited state field, so both levels read
     * and mutate the same object. The menu and search fragments are built from this same instance.
     */
    EpubState epubState;

    private Button nextSectionButton, prevSectionButton;
    private ImageButton nightModeButton, fontSettingButton;
    private TextView progressTextInfo;
    private SeekBar progressSeekBar, brightnessSeekBar;

    private RelativeLayout footerSettingBar;
    /**
     * Used as the brightness seek bar's max, so progress runs from 0 to 255 and is handed
     * unchanged to WindowUtil.setBrightness.
     */
    private final float maxBrightness = 255f;

    @Override
    protected void bindViews(View container) {
        super.bindViews(container);
        nightModeButton = (ImageButton) container.findViewById(R.id.btn_footer_night_mode);
        fontSettingButton = (ImageButton) container.findViewById(R.id.btn_footer_font_setting);
        prevSectionButton = (Button) container.findViewById(R.id.btn_prev_section);
        nextSectionButton = (Button) container.findViewById(R.id.btn_next_section);
        progressSeekBar = (SeekBar) container.findViewById(R.id.progress_seek_bar);
        progressTextInfo = (TextView) container.findViewById(R.id.progress_text_info);
        footerSettingBar = (RelativeLayout) container.findViewById(R.id.ll_footer_setting_bar);
        brightnessSeekBar = (SeekBar) container.findViewById(R.id.brightness_seek_bar);
        fontDecrease = (ImageButton) container.findViewById(R.id.font_zoom_out);
        fontIncrease = (ImageButton) container.findViewById(R.id.font_zoom_in);
        fontSystem = (ImageButton) container.findViewById(R.id.font_system);
        fontKai = (ImageButton) container.findViewById(R.id.font_kai);
        fontSong = (ImageButton) container.findViewById(R.id.font_song);
        fontHei = (ImageButton) container.findViewById(R.id.font_hei);
        colorA = (ImageButton) container.findViewById(R.id.color_a);
        colorB = (ImageButton) container.findViewById(R.id.color_b);
        colorC = (ImageButton) container.findViewById(R.id.color_c);
        colorD = (ImageButton) container.findViewById(R.id.color_d);
        colorE = (ImageButton) container.findViewById(R.id.color_e);
        colorF = (ImageButton) container.findViewById(R.id.color_f);
    }

    private ImageButton fontDecrease;
    private ImageButton fontIncrease;
    private ImageButton fontSystem;
    private ImageButton fontKai;
    private ImageButton fontSong;
    private ImageButton fontHei;

    private ImageButton colorA;
    private ImageButton colorB;
    private ImageButton colorC;
    private ImageButton colorD;
    private ImageButton colorE;
    private ImageButton colorF;

    /**
     * Set when the context attaches; used for isProgressReady checks and presenter lookups of page
     * count and page data.
     */
    ActivityCallback activity;

    @Override
    protected void setListeners() {
        super.setListeners();

        initProgressSeekBar();
        initBrightnessSeekBar();
        nextSectionButton.setOnClickListener(this);
        prevSectionButton.setOnClickListener(this);
        nightModeButton.setOnClickListener(this);
        fontSettingButton.setOnClickListener(this);
        footerSettingBar.setOnTouchListener(this);

        fontDecrease.setOnClickListener(this);
        fontIncrease.setOnClickListener(this);

        fontSystem.setOnClickListener(this);
        fontKai.setOnClickListener(this);
        fontSong.setOnClickListener(this);
        fontHei.setOnClickListener(this);

        colorA.setOnClickListener(this);
        colorB.setOnClickListener(this);
        colorC.setOnClickListener(this);
        colorD.setOnClickListener(this);
        colorE.setOnClickListener(this);
        colorF.setOnClickListener(this);
    }

    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        // Throws ClassCastException if the hosting activity does not implement ActivityCallback.
        activity = (ActivityCallback) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_epub_tool_bar, container, false);
        // The key must match the one newInstance writes; missing arguments would fail here before
        // any view is bound.
        epubState = (EpubState) getArguments().getSerializable("epubState");
        // Shares the same state object with the base toolbar so both react to the same flags.
        state = epubState;
        bindViews(view);
        initViews();
        restoreState(savedInstanceState);
        initToolBar();
        setListeners();

        // Reflects a setting bar that was left open in the saved state, without animation.
        updateFooterVisibility();
        // On phones with the setting bar open, the base pause step is skipped (see
        // onPauseFragment).
        onPauseFragment();

        BookViewUtil.showBookInfo(infoView, epubState.book);

        // The seek bar's max is the last reachable 0-based position. For 10 pages it is 9 in
        // single-page mode and 8 in double-page mode; a count of 0 leaves the bar hidden as
        // initViews set it.
        int pageCount = activity.getPresenter().getCurrentPageCount();
        if (pageCount != 0) {
            if (epubState.doublePage) {
                setProgressAndMax(pageCount - 2, 0);
            } else {
                setProgressAndMax(pageCount - 1, 0);
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void updateFooterVisibility() {
        // INVISIBLE rather than GONE keeps the bar laid out, so getHeight has a real value when
        // showSettingBar starts its slide animation.
        if (epubState.settingBarShown) {
            footerSettingBar.setVisibility(View.VISIBLE);
        } else {
            footerSettingBar.setVisibility(View.INVISIBLE);
        }
    }

    private void initProgressSeekBar() {
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Updates the chapter label live on every move, whether from the user or from
            // setProgress.
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                updateProgressText();
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
                // Dragging the page slider closes the settings panel and shows the label for the
                // starting position.
                hideSettingBar();
                updateProgressText();
                progressTextInfo.setVisibility(View.VISIBLE);
            }

            // The jump happens only on release: the 0-based position goes to onSeekTo, and the
            // label is removed from layout.
            public void onStopTrackingTouch(SeekBar seekbar) {
                progressTextInfo.setVisibility(View.GONE);
                int progress = progressSeekBar.getProgress();
                if (callback != null) {
                    ((EPubToolBarCallback) callback).onSeekTo(progress);
                }
            }
        });
    }

    private void initViews() {
        // Stays hidden until setProgressAndMax receives a page count.
        progressSeekBar.setVisibility(View.INVISIBLE);
        // The max has to be raised before restoreBrightness; otherwise a saved value above the
        // default max of 100 would be clamped.
        brightnessSeekBar.setMax((int) (maxBrightness));
        restoreBrightness();
        updateColorSelection();
    }

    private void initBrightnessSeekBar() {
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

            }

            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            // Brightness is applied to the window, stored in state and saved only once the thumb
            // is released, not on every move.
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = brightnessSeekBar.getProgress();
                WindowUtil.setBrightness(hostActivity.getWindow(), progress);
                epubState.brightness = progress;
                ReaderSettings.saveBrightness(progress);
            }
        });
    }

    /**
     * Maps a slider position to a chapter title: position 4 becomes page 5, its PageData gives a
     * section number, and the first memos entry with that sectionNo supplies the text. The text is
     * empty when no entry matches, and nothing happens until the activity reports progress ready.
     */
    private void updateProgressText() {
        if (activity.isProgressReady()) {
            int progress = progressSeekBar.getProgress();
            String text = "";
            int pageNo = progress + 1;
            PageData data = activity.getPresenter().findPageData(pageNo);

            // memos holds TocEntry items and is scanned linearly; the first match wins.
            int tocEntryCount = epubState.memos.size();
            for (int i = 0; i < tocEntryCount; i++) {
                TocEntry entry = epubState.memos.get(i);
                if (entry.sectionNo == data.getSectionNo()) {
                    text = entry.title;
                    break;
                }
            }
            progressTextInfo.setText(text);
        }
    }

    private void restoreBrightness() {
        brightnessSeekBar.setProgress(epubState.brightness);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs on every click, so the fast-click throttle below guards only this
        // class's own handling.
        super.onClick(view);

        if (ClickUtil.isFastClick()) return;

        // Stops here when the base class reports that it consumed the click.
        if (handleCommonClick(view)) {
            return;
        }
        switch (view.getId()) {
            // The night-mode button and all six color swatches share one handler that tells them
            // apart by id.
            case R.id.btn_footer_night_mode:
            case R.id.color_a:
            case R.id.color_b:
            case R.id.color_c:
            case R.id.color_d:
            case R.id.color_e:
            case R.id.color_f:
                onToolClick(view);
                break;
            case R.id.btn_footer_font_setting:
                toggleSettingBar();
                break;
            case R.id.btn_next_section:
                if (callback != null) {
                    ((EPubToolBarCallback) callback).onNextSection();
                }
                break;
            case R.id.btn_prev_section:
                if (callback != null) {
                    ((EPubToolBarCallback) callback).onPrevSection();
                }
                break;
            case R.id.font_zoom_out:
                decreaseFontSize();
                break;
            case R.id.font_zoom_in:
                increaseFontSize();
                break;
        }
    }

    /**
     * Steps down the 18..30 ladder in steps of 2, for example 30 to 28. At 18 nothing changes, but
     * applyFontSize still runs to show the limit toast. Any size off the ladder, such as 17, is
     * reset to 24.
     */
    private void decreaseFontSize() {
        boolean changed = true;
        switch (epubState.fontSize) {
            case 28:
                epubState.fontSize = 26;
                break;
            case 30:
                epubState.fontSize = 28;
                break;
            case 24:
                epubState.fontSize = 22;
                break;
            case 22:
                epubState.fontSize = 20;
                break;
            case 20:
                epubState.fontSize = 18;
                break;
            case 18:
                changed = false;
                break;
            case 26:
                epubState.fontSize = 24;
                break;
            default:
                epubState.fontSize = 24;
                break;
        }
        applyFontSize(changed);
    }

    /**
     * Mirror of decreaseFontSize: 28 becomes 30, and 30 stays put with changed false. An
     * off-ladder size is reset to 24.
     */
    private void increaseFontSize() {
        boolean changed = true;
        switch (epubState.fontSize) {
            case 28:
                epubState.fontSize = 30;
                break;
            case 26:
                epubState.fontSize = 28;
                break;
            case 24:
                epubState.fontSize = 26;
                break;
            case 22:
                epubState.fontSize = 24;
                break;
            case 20:
                epubState.fontSize = 22;
                break;
            case 18:
                epubState.fontSize = 20;
                break;
            case 30:
                changed = false;
                break;
            default:
                epubState.fontSize = 24;
                break;
        }
        applyFontSize(changed);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The state travels as a Serializable in the fragment arguments, so it survives fragment
     * recreation under the "epubState" key.
     */
    public static EPubToolBarFragment newInstance(EpubState epubState) {
        EPubToolBarFragment fragment = new EPubToolBarFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", epubState);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stored in the inherited callback field; this class casts it back to EPubToolBarCallback
     * before each call.
     */
    public void setCallback(EPubToolBarCallback callback) {
        this.callback = callback;
    }

    public void setBookmarkChecked(boolean value) {
        if (value) {
            bookmarkButton.setSelected(true);
        } else {
            bookmarkButton.setSelected(false);
        }
    }

    public void hideProgress() {
        progressSeekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Changes only the position and leaves visibility as it is. It still fires onProgressChanged,
     * which refreshes the label text.
     */
    public void setProgress(int progress) {
        progressSeekBar.setProgress(progress);
    }

    /**
     * The max is set first so that the new progress is not clamped by an older, smaller max; the
     * bar then becomes visible.
     */
    public void setProgressAndMax(int max, int progress) {
        progressSeekBar.setMax(max);
        progressSeekBar.setProgress(progress);
        progressSeekBar.setVisibility(View.VISIBLE);
    }

    private void toggleSettingBar() {
        if (epubState.settingBarShown) {
            hideSettingBar();
        } else {
            showSettingBar();
        }
    }

    /**
     * Slides the bar up from its own height to 0 over 200 ms. On phones the top and bottom bars
     * are hidden while it is open, but on pads they stay.
     */
    private void showSettingBar() {
        footerSettingBar.setVisibility(View.VISIBLE);
        animateTranslationY(footerSettingBar, footerSettingBar.getHeight(), 0, 200, false);
        epubState.settingBarShown = true;
        fontSettingButton.setSelected(true);
        if (!DeviceUtil.isPad()) {
            topBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    private void hideSettingBar() {
        // The slide-out runs only when the bar is marked shown. The flag and the button's selected
        // state are reset either way, so calling this repeatedly is harmless.
        if (epubState.settingBarShown) {
            /* Hide Setting Bar */
            animateTranslationY(footerSettingBar, 0, footerSettingBar.getHeight(), 200, true);
        }
        fontSettingButton.setSelected(false);
        epubState.settingBarShown = false;
    }

    /**
     * Does nothing without a callback. The night toggle reports with type 1, and swatches report
     * with type 2.
     */
    private void onToolClick(View view) {
        if (callback != null) {
            String color = epubState.bgColor;
            if (view.getId() == R.id.btn_footer_night_mode) {
                hideSettingBar();
                // Leaving night mode restores the stored bgColor, which night mode never
                // overwrites. Entering night mode sends black with font color #666666.
                if (hostActivity.nightMode) {
                    color = epubState.bgColor;
                    epubState.fontColor = "#333333";
                    hostActivity.setNightMode(false);
                } else {
                    epubState.fontColor = "#666666";
                    hostActivity.setNightMode(true);
                    color = "#000000";
                }
                ((EPubToolBarCallback) callback).onColorChanged(color, 1);
            } else {
                // Starts from the current bgColor, so an unmatched id keeps it.
                color = epubState.bgColor;
                switch (view.getId()) {
                    case R.id.color_a:
                        color = "#f6f5f1";
                        break;
                    case R.id.color_b:
                        color = "#f1ece1";
                        break;
                    case R.id.color_c:
                        color = "#f0e2cd";
                        break;
                    case R.id.color_d:
                        color = "#c6dfc8";
                        break;
                    case R.id.color_e:
                        color = "#cadeef";
                        break;
                    case R.id.color_f:
                        color = "#a4a4a4";
                        break;
                }
                // Re-picking the current swatch is ignored in day mode. In night mode it still
                // re-applies the color, so any swatch tap leaves night mode with a proper
                // background.
                if (!color.equals(epubState.bgColor) || hostActivity.nightMode) {
                    epubState.bgColor = color;
                    epubState.fontColor = "#333333";
                    ((EPubToolBarCallback) callback).onColorChanged(epubState.bgColor, 2);
                    ReaderSettings.saveBgColor(epubState.bgColor);
                }
                if (hostActivity.nightMode) {
                    hostActivity.setNightMode(false);
                }
            }
            // Refreshes the highlight after both branches so the selected button follows the new
            // state.
            updateColorSelection();
        }
    }

    /**
     * Clears every swatch and the night button, then selects either the night button, when
     * epubState.nightMode is set, or the swatch whose hex matches bgColor. A color outside the six
     * leaves index at -1, so nothing is selected.
     */
    private void updateColorSelection() {
        colorA.setSelected(false);
        colorB.setSelected(false);
        colorC.setSelected(false);
        colorD.setSelected(false);
        colorE.setSelected(false);
        colorF.setSelected(false);

        nightModeButton.setSelected(false);

        if (epubState.nightMode) {
            nightModeButton.setSelected(true);
        } else {
            String color = epubState.bgColor;
            int index = -1;
            switch (color) {
                case "#f6f5f1": //white
                    index = 0;
                    break;
                case "#f1ece1": //yellow 1
                    index = 1;
                    break;
                case "#f0e2cd": //yellow 2
                    index = 2;
                    break;
                case "#c6dfc8": //green
                    index = 3;
                    break;
                case "#cadeef": //blue
                    index = 4;
                    break;
                case "#a4a4a4": //gray
                    index = 5;
                    break;
            }
            switch (index) {
                case 0:
                    colorA.setSelected(true);
                    break;
                case 1:
                    colorB.setSelected(true);
                    break;
                case 2:
                    colorC.setSelected(true);
                    break;
                case 3:
                    colorD.setSelected(true);
                    break;
                case 4:
                    colorE.setSelected(true);
                    break;
                case 5:
                    colorF.setSelected(true);
                    break;
            }

        }
    }

    /**
     * The limit toast appears whenever the size sits at 18 or 30, including a press that could not
     * change it. For example, 28 to 30 toasts and notifies, and a second press only toasts. The
     * callback and the ReaderSettings save run only when the size changed and a callback exists.
     */
    private void applyFontSize(boolean changed) {
        if (epubState.fontSize == 30) {
            hostActivity.showToast(R.string.sts_10015);
        } else if (epubState.fontSize == 18) {
            hostActivity.showToast(R.string.sts_10016);
        }
        updateFontButtons();
        if (changed) {
            if (callback != null) {
                ((EPubToolBarCallback) callback).onFontSizeChanged(epubState.fontSize);
                ReaderSettings.saveFontSize(epubState.fontSize);
            }
        }
    }

    /**
     * At 18 the decrease button is disabled, at 30 the increase button is disabled, and any other
     * size enables both.
     */
    private void updateFontButtons() {
        if (18 == epubState.fontSize) {
            fontDecrease.setEnabled(false);
        } else if (30 == epubState.fontSize) {
            fontIncrease.setEnabled(false);
        } else {
            fontDecrease.setEnabled(true);
            fontIncrease.setEnabled(true);
        }
    }

    /**
     * Single-page mode shows "pageNo/pageCount", for example "3/120". Double-page mode first
     * shifts pageNo down by one. Without firstPageInSpread, page 1 becomes 0 and shows "1/N", page
     * 5 becomes 4 and shows "4-5/N", and page N+1 becomes N and shows only "N/N" because its
     * partner would pass the count.
     */
    public void updatePageIndicator(int pageNo, int pageCount) {
        if (epubState.doublePage) {
            pageNo = pageNo - 1;
            if (!epubState.firstPageInSpread) {
                if (pageNo <= 0) {
                    pageIndicator.setText(String.format("%d/%d", (pageNo + 1), pageCount));
                } else if ((pageNo + 1) > pageCount) {
                    pageIndicator.setText(String.format("%d/%d", pageNo, pageCount));
                } else {
                    pageIndicator.setText(String.format("%d-%d/%d", (pageNo), (pageNo + 1), pageCount));
                }
            } else {
                if ((pageNo + 1) > pageCount) {
                    pageIndicator.setText(String.format("%d/%d", pageNo, pageCount));
                } else {
                    pageIndicator.setText(String.format("%d-%d/%d", (pageNo), (pageNo + 1), pageCount));
                }

            }
        } else {
            pageIndicator.setText(String.format("%d/%d", pageNo, pageCount));
        }
    }

    public void clearPageIndicator() {
        pageIndicator.setText("");
    }

    @Override
    public void onPauseFragment() {
        // The base pause step runs on pads always. On phones it runs only while the setting bar is
        // hidden.
        if (DeviceUtil.isPad() || !epubState.settingBarShown) {
            super.onPauseFragment();
        }
    }

    @Override
    protected void onStartFragment() {
        super.onStartFragment();
    }

    @Override
    public void onStopFragment() {
        // After the base stop, the settings panel and the bottom bar are hidden as well.
        super.onStopFragment();
        hideSettingBar();
        hideBottomBar();
    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void openMenu() {
        /* Show Menu Page */
        FragmentManager manager = hostActivity.getFragmentManager();
        // Reuses a menu dialog already registered under the tag and re-shows its dialog; otherwise
        // it creates one from the shared state.
        EPubMenuFragment menuFragment = (EPubMenuFragment) manager.findFragmentByTag("tag_frag_epub_menu");
        if (menuFragment != null) {
            menuFragment.getDialog().show();
        } else {
            menuFragment = EPubMenuFragment.newInstance(epubState);
            menuFragment.show(manager, "tag_frag_epub_menu");
        }
        // Stays selected until clearMenuSelected is called.
        menuButton.setSelected(true);
        hideSettingBar();
    }

    public void clearMenuSelected() {
        menuButton.setSelected(false);
    }

    @Override
    protected void openSearch() {
        // The flag is set before the fragment exists. The search fragment is added into the
        // toolbar container only the first time and is shown again from the same tag afterwards.
        epubState.searchShown = true;
        EPubXSearchFragment fragment = (EPubXSearchFragment) hostActivity.getFragmentManager().findFragmentByTag("tag_frag_epub_search");
        FragmentTransaction transaction = hostActivity.getFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = EPubXSearchFragment.newInstance(epubState);
            transaction.add(R.id.rl_tool_bar, fragment, "tag_frag_epub_search");
        }
        transaction.show(fragment).commit();
        hideSettingBar();
    }

    @Override
    public void closeSearch() {
        // The flag is cleared even when no search fragment was ever added.
        epubState.searchShown = false;
        EPubXSearchFragment fragment = (EPubXSearchFragment) this.getFragmentManager().findFragmentByTag("tag_frag_epub_search");
        if (fragment != null) {
            fragment.close();
        }
    }

    /** After a hit was chosen: hides the search panel, keeping the highlight. */
    public void hideSearchPanel() {
        ((EPubXSearchFragment) getFragmentManager().findFragmentByTag("tag_frag_epub_search")).hide();
    }

    @Override
    protected void openAnnotations() { //打开笔记

        // The color style is derived from the book's style fields and handed to the note list with
        // the book's identity.
        String colorStyle = StyleHelper.getColorStyle(epubState.book.styleType, epubState.book.styleColor, epubState.book.companyId, epubState.book.styleId, false);

        // The current chapterIndex and pageIndex from state are passed so that the note list knows
        // the reader's position.
        NoteListLauncher.showNoteList(hostActivity.getFragmentManager(), false, -1, -1, epubState.book.id, epubState.book.companyId, 1, epubState.book.identifier, epubState.book.name, colorStyle, epubState.book.coverUrl, epubState.chapterIndex, epubState.pageIndex);
    }

    /**
     * Implemented by the reader host. onSeekTo receives the 0-based slider position, and
     * onColorChanged gets type 1 from the night toggle and type 2 from a swatch.
     */
    public interface EPubToolBarCallback extends ViewerToolBarFragment.ToolBarCallback {
        void onNextSection();

        void onPrevSection();

        void onSeekTo(int progress);

        void onColorChanged(String color, int type);

        void onFontSizeChanged(int fontSize);
    }
}

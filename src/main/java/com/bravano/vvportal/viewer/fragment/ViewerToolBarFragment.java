/*
 * Base fragment for the viewer's toolbar, a top bar and a bottom bar whose visibility follows
 * state.toolBarShown. A subclass calls bindViews, then setListeners, then restoreState and
 * initToolBar. Its onClick passes taps to handleCommonClick, which sends back and bookmark taps to
 * the callback and opens the menu, search and annotations through abstract methods. toggleMenu,
 * hideMenu and onPauseFragment update the flag and the bars together. The host activity must be a
 * BaseViewerActivity.
 */
package com.bravano.vvportal.viewer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.util.BookViewUtil;
import com.bravano.vvportal.viewer.activity.BaseViewerActivity;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.shcishu.avctTN.R;

/**
 * The viewer's toolbar: a top bar (back, book name, page, bookmark, search, notes, menu) and a
 * bottom bar, shown and hidden together as state.toolBarShown says.
 */
public abstract class ViewerToolBarFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG_MENU = "tag_frag_epub_menu";

    protected EpubState state;
    protected TextView infoView;
    protected ToolBarCallback callback;
    protected BaseViewerActivity hostActivity;
    protected View bookmarkButton, topBar, bottomBar, menuButton;
    protected TextView pageIndicator;
    private View backButton, searchButton, notesButton;

    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        hostActivity = (BaseViewerActivity) getActivity();
    }

    /**
     * Must run before setListeners, refresh or any visibility change, since those use these views
     * without null checks.
     */
    protected void bindViews(View container) {
        backButton = container.findViewById(R.id.btn_back);
        bookmarkButton = container.findViewById(R.id.btn_bookmark);
        menuButton = container.findViewById(R.id.btn_menu);
        searchButton = container.findViewById(R.id.btn_search);
        notesButton = container.findViewById(R.id.btn_notes);
        topBar = container.findViewById(R.id.ll_top_bar);
        bottomBar = container.findViewById(R.id.ll_bottom_bar);
        pageIndicator = (TextView) container.findViewById(R.id.tv_page_indicator);
        infoView = (TextView) container.findViewById(R.id.tv_book_info);
    }

    protected void setListeners() {
        backButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        notesButton.setOnClickListener(this);
    }

    /** After recreation the menu dialog comes back with its fragment manager: mark its button. */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            menuButton.setSelected(getFragmentManager().findFragmentByTag(TAG_MENU) != null);
        }
    }

    protected void initToolBar() {
        // INVISIBLE rather than GONE keeps the bars' space in the layout.
        setBarsVisibility(state.toolBarShown ? View.VISIBLE : View.INVISIBLE);
    }

    /** Subclasses call handleCommonClick themselves, after their own checks. */
    @Override
    public void onClick(View v) {
    }

    /** Returns true when v is one of the base buttons and was handled. */
    protected boolean handleCommonClick(View v) {
        // Each base button returns true even when callback is null, so the subclass does not
        // handle it again.
        switch (v.getId()) {
            case R.id.btn_back:
                if (callback != null) callback.onBack();
                return true;
            case R.id.btn_bookmark:
                if (callback != null) callback.onBookmarkClicked();
                return true;
            case R.id.btn_menu:
                openMenu();
                return true;
            case R.id.btn_search:
                openSearch();
                return true;
            case R.id.btn_notes:
                openAnnotations();
                return true;
        }
        return false;
    }

    /** Touches on a bar this listens to stay there instead of reaching the page below. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /** Hides the bars and records them hidden, so the next toggle shows them. */
    public void onPauseFragment() {
        state.toolBarShown = false;
        setBarsVisibility(View.INVISIBLE);
    }

    /**
     * Subclasses may override onStartFragment and onStopFragment; toggleMenu and hideMenu set
     * state.toolBarShown before calling them.
     */
    protected void onStartFragment() {
        setBarsVisibility(View.VISIBLE);
    }

    public void onStopFragment() {
        setBarsVisibility(View.INVISIBLE);
    }

    private void setBarsVisibility(int visibility) {
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
    }

    protected abstract void openMenu();

    protected abstract void openSearch();

    protected abstract void openAnnotations();

    public abstract void closeSearch();

    public void showEndPage() {
        hideMenu();
    }

    /** Before its view is made there is nothing to refresh: onCreateView shows the state. */
    public void refresh() {
        if (infoView == null) return;
        BookViewUtil.showBookInfo(infoView, state.book);
        initToolBar();
    }

    public void closePanels() {
        // Search is closed only when the state says it is open; the bars are hidden in every case.
        if (state.searchShown) {
            closeSearch();
        }
        hideMenu();
    }

    public void toggleMenu() {
        // Flips state.toolBarShown: when shown, hideMenu clears the flag and hides the bars;
        // otherwise the flag is set before the bars are shown.
        if (state.toolBarShown) {
            hideMenu();
        } else {
            state.toolBarShown = true;
            onStartFragment();
        }
    }

    public void hideMenu() {
        state.toolBarShown = false;
        onStopFragment();
    }

    public void dismissPopup() {
        DialogFragment menu = (DialogFragment) getFragmentManager().findFragmentByTag(TAG_MENU);
        // The dialog may be absent or already closed; dismissAllowingStateLoss also works after
        // the activity has saved its state.
        if (menu != null && menu.getDialog() != null && menu.getDialog().isShowing()) {
            menu.dismissAllowingStateLoss();
        }
    }

    /** The band {top, bottom} of the toolbar's view left free by the visible bars. */
    public int[] getSegmentRange() {
        // For example, a visible top bar ending at 120 px and a visible bottom bar starting at
        // 1800 px give {120, 1800}; with both bars hidden the band is {0, the view's height}.
        int top = topBar.getVisibility() == View.VISIBLE ? topBar.getBottom() : 0;
        int bottom = bottomBar.getVisibility() == View.VISIBLE ? bottomBar.getTop() : getView().getHeight();
        return new int[]{top, bottom};
    }

    protected void animateTranslationY(final View view, int from, int to, long duration, final boolean hideAtEnd) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(duration);
        // Without hideAtEnd the view stays visible at its final translation.
        if (hideAtEnd) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden only when the animation ends, so the slide stays visible until then.
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
        animator.start();
    }

    /**
     * The host sets this through the protected callback field; this base class never calls
     * onMediaControlButtonClicked.
     */
    public interface ToolBarCallback {
        void onBack();

        void onBookmarkClicked();

        void onMediaControlButtonClicked(View v);
    }
}

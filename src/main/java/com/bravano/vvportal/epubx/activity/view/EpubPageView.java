package com.bravano.vvportal.epubx.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.shcishu.avctTN.R;
import com.bravano.vvportal.epubx.EpubxContract;
import com.bravano.vvportal.epubx.activity.ActivityCallback;
import com.bravano.vvportal.epubx.activity.fragment.PageCallback;
import com.bravano.vvportal.epubx.activity.model.PageData;
import com.bravano.vvportal.epubx.event.ChapterTurnEvent;
import com.bravano.vvportal.epubx.event.PageEvent;
import com.bravano.vvportal.epubx.event.WebPageEvent;
import com.bravano.vvportal.epubx.pretreat.EPubXUtil;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.stsepub.EPUBNativeClass;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Shows one section (pager page index, from 1) in a WebView and turns its pages through the page
 * script; in double-page mode the current page is the right-hand (even) page of the spread.
 */
public class EpubPageView {

    private final Context context;
    private final ActivityCallback activity;
    private final WebView webView;
    private final EpubState state;
    private final boolean switchDraw;
    private final int index;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    private PageCallback callback;
    private String keyword = "";
    private int reloadMode;
    private int turnPageKind;
    private boolean loaded;
    private Runnable pending;
    private int page;
    private int pageCount;
    private boolean audioPaused;
    private float downX;
    private float downY;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "ClickableViewAccessibility"})
    public EpubPageView(Context context, ActivityCallback activity, WebView webView, EpubState state, boolean switchDraw, int chapterNum) {
        this.context = context;
        this.activity = activity;
        this.webView = webView;
        this.state = state;
        this.switchDraw = switchDraw;
        this.index = chapterNum;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true); // the book's own files (off by default from API 30)
        webView.getSettings().setDefaultFontSize(state.fontSize);
        webView.addJavascriptInterface(new Bridge(), "EpubBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!EpubPageView.this.switchDraw) {
                    measure();
                }
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return EpubPageView.this.onTouch(event);
            }
        });
        if (!switchDraw && activity.getPageOffset(index) == -2) {
            keyword = state.searchKeyword;
        }
        reloadThen(null);
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    public int getIndex() {
        return index;
    }

    public int getCurrentPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setReloadMode(int reloadMode) {
        this.reloadMode = reloadMode;
    }

    public void setTurnPageKind(int turnPageKind) {
        this.turnPageKind = turnPageKind;
    }

    /** Reloads the section with keyword highlighted ("" clears), staying on the current page. */
    public void setSearchKeyword(String keyword) {
        if (keyword.equals(this.keyword)) {
            return;
        }
        this.keyword = keyword;
        final int current = page;
        reloadThen(loaded ? new Runnable() {
            @Override
            public void run() {
                show(current);
            }
        } : pending);
    }

    /**
     * Mode 4 keeps the place in the text: the new page holds the start of the page shown. Mode 2
     * goes to the last page, 1 to the first.
     */
    public void reload() {
        Runnable then = pending;
        if (loaded && reloadMode == 4) {
            final int start = page - 1;
            final int oldPageCount = pageCount;
            then = new Runnable() {
                @Override
                public void run() {
                    show(start * pageCount / oldPageCount + 1);
                }
            };
        } else if (reloadMode == 2) {
            then = new Runnable() {
                @Override
                public void run() {
                    show(pageCount);
                }
            };
        } else if (reloadMode == 1) {
            then = new Runnable() {
                @Override
                public void run() {
                    show(1);
                }
            };
        }
        reloadThen(then);
    }

    public void applyOption(boolean nightMode) {
        applyColors(nightMode ? "#000000" : state.bgColor, nightMode ? "#666666" : state.fontColor);
    }

    public void applyText(String bgColor) {
        applyColors(bgColor, state.fontColor);
    }

    public void applySetting(int fontSize) {
        webView.getSettings().setDefaultFontSize(fontSize);
    }

    /** Pagination just finished: the current page's PageEvent again, now with book page numbers. */
    public void showBookPage(int bookPageCount) {
        if (loaded && page > 0) {
            postPageEvent();
        }
    }

    public void startAudio() {
        if (audioPaused) {
            audioPaused = false;
            webView.evaluateJavascript("playAudio()", null);
        }
    }

    public void pauseAudio() {
        audioPaused = true;
        webView.evaluateJavascript("pauseAudio()", null);
    }

    public void stopAudio() {
        audioPaused = false;
        webView.evaluateJavascript("stopAudio()", null);
    }

    /** Turns to the element with id anchor ("#" optional), highlighting state.searchKeyword. */
    public void turnPageToAnchor(int turnType, String anchor) {
        final String id = anchor.startsWith("#") ? anchor.substring(1) : anchor;
        Runnable then = new Runnable() {
            @Override
            public void run() {
                showAnchor(id);
            }
        };
        if (!keyword.equals(state.searchKeyword)) {
            keyword = state.searchKeyword;
            reloadThen(then);
        } else {
            runWhenLoaded(then);
        }
    }

    public void turnPage(int turnType, int page, boolean smooth) {
        final int target = page == 0 ? 1 : page;
        runWhenLoaded(new Runnable() {
            @Override
            public void run() {
                show(target);
            }
        });
    }

    /** Direction 1 forward, 2 back. */
    public void turnPageByVolume(int direction) {
        if (direction == 1 || direction == 2) {
            turn(direction == 1);
        }
    }

    public void destroy() {
        pending = null;
        mainHandler.removeCallbacksAndMessages(null);
        webView.setOnTouchListener(null);
        webView.removeJavascriptInterface("EpubBridge");
        webView.destroy();
    }

    private EpubxContract.ContractView presenter() {
        return activity.getPresenter();
    }

    /** Loads the section (or the end page); then runs once the page is loaded and measured. */
    private void reloadThen(Runnable then) {
        pending = then;
        loaded = false;
        if (switchDraw) {
            webView.loadDataWithBaseURL(null, context.getString(R.string.epubx_end_page_html), "text/html", "utf-8", null);
        } else {
            String html = presenter().loadPageContent(index, state.doublePage, keyword);
            webView.loadDataWithBaseURL(presenter().getBookRootPath(), html, "text/html", "utf-8", null);
        }
    }

    private void runWhenLoaded(Runnable action) {
        if (loaded) {
            action.run();
        } else {
            pending = action;
        }
    }

    /** Layout mode 2 (the book's read direction, as WebPaginator takes it) pages vertically. */
    private boolean vertical() {
        return EPUBNativeClass.getReadDirection() == 2;
    }

    /** The page size in CSS pixels, as WebPaginator measures it. */
    private int pageSize() {
        int size = vertical() ? EPubXUtil.toDisplaySize(context, state.screenHeight) - 20
                : EPubXUtil.toDisplaySize(context, state.screenWidth);
        return state.doublePage ? size / 2 : size;
    }

    private void measure() {
        webView.evaluateJavascript(vertical() ? "getPageHeight()" : "getPageWidth()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                pageCount = Math.max(1, (int) Math.ceil((float) toInt(value) / pageSize()));
                if (state.doublePage && pageCount % 2 == 1) {
                    pageCount++;
                }
                loaded = true;
                applyOption(state.nightMode);
                Runnable then = pending;
                pending = null;
                if (then != null) {
                    then.run();
                } else if (page > 0) {
                    show(page);
                } else {
                    showStartPage();
                }
            }
        });
    }

    /** The activity's marker: > 0 a page, -1 the saved in-section progress, -2 the first search hit. */
    private void showStartPage() {
        int offset = activity.getPageOffset(index);
        if (offset > 0) {
            show(offset);
        } else if (offset == -1) {
            show(Math.round(state.pageProgress * pageCount));
        } else if (offset == -2) {
            showAnchor("find0");
        } else {
            show(1);
        }
    }

    private void showAnchor(String id) {
        webView.evaluateJavascript("scrollToAnchor(" + JSONObject.quote(id) + "," + pageSize() + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                show(toInt(value));
            }
        });
    }

    private void show(int target) {
        page = Math.max(1, Math.min(target, pageCount));
        if (state.doublePage && page % 2 == 1) {
            page++;
        }
        int first = state.doublePage ? page - 1 : page;
        webView.evaluateJavascript((vertical() ? "gotoPageV(" : "gotoPage(") + first + "," + pageSize() + ")", null);
        callback.setChapterName(presenter().getChapterTitle(index));
        callback.setPageNumber(state.doublePage, page, pageCount);
        postPageEvent();
    }

    private void postPageEvent() {
        PageData section = presenter().getSectionPageData(index);
        int startOffset = section != null ? section.getPageNo() + page - 1 : page;
        EventBus.getDefault().post(new PageEvent(index, presenter().getChapterTitle(index), startOffset, page, pageCount));
    }

    /** Steps a page (a spread in double-page mode); past either edge asks the activity for the next section. */
    private void turn(boolean forward) {
        if (!loaded) {
            return;
        }
        int target = page + (forward ? 1 : -1) * (state.doublePage ? 2 : 1);
        if (target < 1 || target > pageCount) {
            EventBus.getDefault().post(new ChapterTurnEvent(index, forward ? 1 : 2));
        } else {
            show(target);
        }
    }

    /** Horizontal swipes turn pages; moves are kept from the WebView so it does not scroll freely. */
    private boolean onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                turn(dx < 0);
                return true;
            } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                onTap(event.getX(), event.getY());
            }
        }
        return action == MotionEvent.ACTION_MOVE;
    }

    /** Within the band left free by the toolbar: left third back, right third forward, middle toggles it. */
    private void onTap(float x, float y) {
        int[] band = activity.getSegmentRange();
        float top = webView.getTop() + y;
        if (band != null && (top < band[0] || top > band[1])) {
            return;
        }
        int width = ((View) webView.getParent()).getWidth(); // the page's width (WebView spans it)
        if (x < width / 3f || x > width * 2 / 3f) {
            turn(x > width / 2f);
        } else {
            activity.toggleMenu();
        }
    }

    private void applyColors(String background, String font) {
        webView.evaluateJavascript("setBackground(" + JSONObject.quote(background) + ");setFontColor(" + JSONObject.quote(font) + ")", null);
    }

    /** evaluateJavascript gives "null" when the script returns nothing. */
    private static int toInt(String value) {
        return "null".equals(value) ? 0 : Integer.parseInt(value);
    }

    /** The page script's "EpubBridge": a tapped link or image (called on a WebView thread). */
    public class Bridge {
        @JavascriptInterface
        public void onLink(final String href) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new WebPageEvent(href));
                }
            });
        }

        @JavascriptInterface
        public void onImage(final String src) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.showImage(src);
                }
            });
        }
    }
}

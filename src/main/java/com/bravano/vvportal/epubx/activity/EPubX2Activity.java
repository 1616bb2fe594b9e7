/*
 * Runs the EPUB reading screen and keeps a ViewPager, a toolbar fragment and a page-layout
 * presenter in step. onCreate restores an EpubState from the saved bundle or the launch intent,
 * has the presenter lay out the document, computes the page count and the book-wide progress
 * total, then builds the pager adapter and may start loading the book. Position data arrives from
 * pager selection and PageEvent bus events and is kept in per-page maps and current-position
 * fields. Those fields drive the toolbar slider, the bookmark toggle and the in-page progress
 * stored back into readerState. Toolbar callbacks, volume keys and EventBus events all end in
 * gotoPage, which moves the pager and posts a PageChangedEvent.
 */
package com.bravano.vvportal.epubx.activity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.shcishu.avctTN.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.browser.BrowserUtil;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.epubx.EpubxContract;
import com.bravano.vvportal.epubx.PageComputePresenter;
import com.bravano.vvportal.epubx.activity.fragment.EPubPagerAdapter;
import com.bravano.vvportal.epubx.activity.model.PageData;
import com.bravano.vvportal.epubx.activity.view.CustomViewPager;
import com.bravano.vvportal.epubx.event.ActivityEvent;
import com.bravano.vvportal.epubx.event.ChapterTurnEvent;
import com.bravano.vvportal.epubx.event.PageChangedEvent;
import com.bravano.vvportal.epubx.event.PageEvent;
import com.bravano.vvportal.epubx.event.ProgressDialogEvent;
import com.bravano.vvportal.epubx.event.ScrollOffsetEvent;
import com.bravano.vvportal.epubx.event.SearchPageEvent;
import com.bravano.vvportal.epubx.event.SearchResultEvent;
import com.bravano.vvportal.epubx.event.ShowBookPageEvent;
import com.bravano.vvportal.epubx.event.ViewStateEvent;
import com.bravano.vvportal.epubx.event.VolumeTurnPageEvent;
import com.bravano.vvportal.epubx.event.WebPageEvent;
import com.bravano.vvportal.epubx.menu.ChapterSource;
import com.bravano.vvportal.epubx.menu.EPubMenuFragment;
import com.bravano.vvportal.epubx.menu.PageScrollSource;
import com.bravano.vvportal.epubx.pretreat.EPubXUtil;
import com.bravano.vvportal.epubx.pretreat.HtmlPretreatment;
import com.bravano.vvportal.epubx.pretreat.ProgressDialogFragment;
import com.bravano.vvportal.epubx.search.model.SearchResult;
import com.bravano.vvportal.epubx.toolbar.EPubToolBarFragment;
import com.bravano.vvportal.epubx.turning.TurningListener;
import com.bravano.vvportal.epubx.turning.TurningManager;
import com.bravano.vvportal.storage.cache.CacheManager;
import com.bravano.vvportal.util.DeviceUtil;
import com.bravano.vvportal.viewer.activity.BaseViewerActivity;
import com.bravano.vvportal.viewer.epub.ComputeTask;
import com.bravano.vvportal.viewer.epub.bookmark.BookmarkItem;
import com.bravano.vvportal.viewer.epub.bookmark.BookmarkUpload;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.bravano.vvportal.viewer.epub.util.WindowUtil;
import com.bravano.vvportal.viewer.pdf.PdfComputeTask;
import com.bravano.vvportal.viewer.questionbank.data.entity.QuestionBankItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reader host activity: it serves as the presenter's host, the toolbar's callback target, the
 * TurningManager's listener and the compute task's listener. Its fields are touched only from the
 * main thread, apart from the body of the search task. That body reads currentPage and pageCount
 * and calls the presenter on an io thread.
 */
public class EPubX2Activity extends BaseViewerActivity implements EpubxContract.ContractHost, ActivityCallback, TurningListener, ComputeTask.ComputeListener {

    /**
     * The presenter. It is assigned only in setPresenter and is used for layout, section metrics,
     * chapter HTML and titles, and progress computation.
     */
    private EpubxContract.ContractView pageController;

    /***
     * 视图层
     */
    @BindView(R.id.rl_viewer)
    public ViewGroup rootGroup;

    /**
     * Bookmark marker in the top-left corner. setLeftBookmarkVisible shows and hides it, and
     * turnToEndPage hides it on the end page.
     */
    @BindView(R.id.iv_bookmark_lt)
    public ImageView mLeftBookmark;

    /**
     * Pager item index is the 1-based page number minus one. In horizontal mode, index pageCount
     * is the end page that follows the last real page.
     */
    @BindView(R.id.viewPager_viewer)
    public CustomViewPager mViewPager;

    /**
     * WebView passed to layoutPages as the surface used to lay out and measure pages.
     */
    @BindView(R.id.wv_book_viewer_compute)
    public WebView mComputeView;

    /***
     * 状态
     */
    public EpubState readerState;

    /***
     * 主页翻页视图
     */
    EPubPagerAdapter pagerAdapter;

    /***
     * 一些杂乱的分散的临时状态
     */
    private int pendingTurns = 0;
    /**
     * Holds the search subscriptions. onDestroy clears it so a search still running cannot post
     * results after the screen is torn down.
     */
    private CompositeDisposable disposables;
    /**
     * Created in initToolBarCallback. It is used by the bookmark and slider helpers, so those
     * helpers need onCreate to have finished first.
     */
    private ToolBarCallback toolBarCallback = null;
    private EPubToolBarFragment toolBar = null;
    /**
     * Created in restoreState and used only for the delayed screen-off runnable. onDestroy removes
     * everything still posted to it.
     */
    private Handler handler;
    private Runnable screenOffRunnable;
    /**
     * Once set by startComputeTask, it stops any later call from starting another ComputeTask, and
     * nothing shown here resets it.
     */
    private boolean computeStarted = false;
    /**
     * setupViewer sets it to true and onBookDataLoaded clears it for a real book load. resetState
     * releases the presenter only while it is true.
     */
    private boolean pagesReady = true;
    private ComputeTask computeTask;
    private PageScrollSource.PageScrollListener pageScrollListener = null;
    private ChapterSource.ChapterListener chapterListener = null;
    /**
     * Keyed by pendingTurns, which pushTurnState keeps at 1, so bookmark updates always reach the
     * single registered entry.
     */
    public TurningManager turningManager = null;

    /***
     * 章节标题列表,在页面事件中回调填值
     */
    private HashMap<Integer, String> pageTitles = null;
    /***
     * 各页的偏移量
     */
    private HashMap<Integer, Integer> pageOffsets = null;
    /***
     * 页面事件回传的各页偏移量
     */
    private HashMap<Integer, Integer> pageStartOffsets = null;
    /***
     * 全书的页数是否计算完毕
     */
    private boolean pageCountReady = false;
    /**
     * Selects the onPageSelected branch, either 1 or 2. When it is 1, gotoPage and turnToEndPage
     * also set suppressScroll.
     */
    private int readMode = 1;
    /**
     * Records the turningMode of the most recent gotoPage call.
     */
    private int lastTurnDirection = 3;
    /**
     * While true, onPageSelected in mode 2 keeps the previous start offset, offset and span
     * instead of deriving them from section data.
     */
    private boolean suppressScroll = false;
    /**
     * Holds the converted font size after a toolbar change; resetState restores 18.
     */
    private int fontSize = 18;
    private String themeName = "blue";
    /**
     * Paired with hasLocation: hasLocation means progressValue is known, and isLoading marks a
     * font-size relayout in progress. The slider and seek code act only when hasLocation is true
     * and isLoading is false.
     */
    private boolean isLoading = false;
    private boolean hasLocation = false;
    /**
     * Book-wide page number of the current view, fed to the toolbar slider and page indicator.
     */
    private int currentStartOffset = 0;
    /**
     * Book-wide page total from the presenter plus the end-page slot(s) added by
     * incrementProgress; 0 means not yet known.
     */
    private int progressValue = 0;
    /**
     * Position within the current section, 1-based, and the number of screens in it. Together they
     * form the numerator and denominator for bookmark windows and pageProgress.
     */
    private int currentOffset = 0;
    private int currentPageSpan = 1;
    /**
     * 1-based section number mirrored into readerState.currentPage. In horizontal mode it can
     * briefly be pageCount + 1 while the end page shows.
     */
    private int currentPage = 0;
    private int pageCount = 0;
    /**
     * Obtained in onCreate only if it is still null.
     */
    AudioManager audioManager = null;
    private GestureDetector gestureDetector = null;

    /**
     * Looks the dialog up by the tag showProgressDialog uses. dismissAllowingStateLoss lets this
     * run even after the activity has saved its state.
     */
    public static void dismissProgressDialog(FragmentManager fragmentManager) {
        ProgressDialogFragment fragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag("FRAG_EPUBX_PROGRESS");
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Uses the same tag that dismissProgressDialog searches for, so the dialog can be found and
     * closed later.
     */
    private static void showProgressDialog(FragmentManager fragmentManager) {
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance();
        fragment.show(fragmentManager, "FRAG_EPUBX_PROGRESS");
    }

    /**
     * Order matters here. readerState must exist before setupViewer, the toolbar must exist before
     * its callback is set, and the bus is registered only after every field its handlers use has
     * been created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epub_x2);
        ButterKnife.bind(this);
        // pageController is assigned only in setPresenter. setupViewer calls it a few steps later,
        // so this constructor must reach setPresenter before that point.
        new PageComputePresenter(this);
        disposables = new CompositeDisposable();
        restoreState(savedInstanceState);
        setupViewer();
        initToolBar();
        initToolBarCallback();
        initPageScrollListener();
        initChapterListener();
        bindPageListener();
        EventBus.getDefault().register(this);

        // Only a fresh launch loads the book. After recreation the state comes from the bundle and
        // the restored toolbar fragment.
        if (savedInstanceState == null)
            loadBook(readerState.book, readerState.loadMode);

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initToolBarCallback() {
        toolBarCallback = new ToolBarCallback();
        toolBar.setCallback(toolBarCallback);
    }

    /**
     * After recreation the fragment manager already holds the toolbar under this tag, so it is
     * reused rather than added a second time.
     */
    private void initToolBar() {
        FragmentManager fm = getFragmentManager();
        toolBar = (EPubToolBarFragment) fm.findFragmentByTag("tag_frag_epubx_tool_bar");
        if (toolBar == null) {
            FragmentTransaction ft = fm.beginTransaction();
            toolBar = EPubToolBarFragment.newInstance(readerState);
            ft.add(R.id.rl_epubx2_tool_bar_container, toolBar, "tag_frag_epubx_tool_bar");
            ft.show(toolBar).commit();
        }
    }

    /**
     * Removing the handler callbacks stops the pending screen-off runnable from touching the
     * window after destroy. resetState runs before unregister, and unregister comes before super.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        resetState();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The menu key toggles the toolbar. Both volume keys are consumed and turned into a
     * VolumeTurnPageEvent, with direction 1 for volume down and 2 for volume up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU://菜单键
                toggleMenu();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The page the pager shows: on the end page currentPage can still be the last section.
                EventBus.getDefault().post(new VolumeTurnPageEvent(mViewPager.getCurrentItem() + 1, keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? 1 : 2));
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When fragments are on the back stack, the default handling pops them first. Only with an
     * empty stack does back close the menu or leave the reader.
     */
    @Override
    public void onBackPressed() {

        if (getFragmentManager().getBackStackEntryCount() == 0) {
            handleBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * When the toolbar is showing, back closes the search panel if open and then toggles the menu
     * away. Otherwise it exits the reader.
     */
    private void handleBack() {

        if (readerState.toolBarShown) {

            if (readerState.searchShown) {
                toolBar.closeSearch();
            }
            toggleMenu();
        } else {
            exitReader();
        }
    }

    /**
     * Each call cancels the previous timer and starts a new 240000 ms one. Every menu toggle and
     * each onStart therefore keeps the screen on for another four minutes from that moment.
     */
    private void keepScreenOn() {

        if (screenOffRunnable != null) {
            handler.removeCallbacks(screenOffRunnable);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        screenOffRunnable = new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        };
        // 4分钟后取消屏幕常亮
        handler.postDelayed(screenOffRunnable, 240000L);
    }

    private void clearCache() {
        CacheManager.getInstance().clearCache(getCacheDir().getAbsolutePath());
    }

    /**
     * Clears the compute task's listener so later callbacks no longer reach this activity.
     */
    private void detachComputeTask() {
        if (computeTask != null)
            computeTask.setListener(null);
    }

    /**
     * The presenter's state is saved first and cache files are cleared before the viewer is
     * released. super.onBackPressed then finishes the activity directly, skipping the override
     * above.
     */
    private void exitReader() {
        pageController.saveState();
        startComputeTask();
        clearCache();
        detachComputeTask();
        releaseToolBarTask();
        releaseViewer();
        clearViewerState();
        super.onBackPressed();
    }

    /**
     * Clears the base class task holder and drops this activity's reference to the compute task.
     */
    public void releaseToolBarTask() {

        getTaskHolder().setTask(null);
        computeTask = null;
    }

    /**
     * Records the book id and a reopen flag on the application before the normal exit path runs.
     */
    @Override
    public void exitForReopen() {

        VVPApplication.instance.pendingBookId = readerState.bookId;
        VVPApplication.instance.reopenPending = true;
        exitReader();
    }

    /***
     * 状态恢复
     * @param savedInstanceState 是否是缓存的状态(用于区别是从保存的状态中获取数据,还是通过Intent)
     */
    private void restoreState(Bundle savedInstanceState) {

        // The turning manager and handler are created even when no state is found, so onDestroy
        // can still use the handler.
        turningManager = new TurningManager();
        handler = new Handler();

        // The saved bundle takes priority over the intent. The two use different keys:
        // KEY_EPUBX_STATE for the bundle and KEY_EPUBX_STATE_DATA for the intent.
        if (savedInstanceState != null) {
            readerState = (EpubState) savedInstanceState.getSerializable("KEY_EPUBX_STATE");
        } else {
            readerState = (EpubState) getIntent().getSerializableExtra("KEY_EPUBX_STATE_DATA");
        }

        if (readerState != null) {
            bookId = readerState.book.id;
            bookIdentifier = readerState.book.identifier;
            // Screen size always comes from the current display metrics, so a restored state picks
            // up the new size after rotation.
            readerState.doublePage = DeviceUtil.isDoublePage();
            DisplayMetrics dm = DeviceUtil.getDisplayMetrics();
            int dmWidth = dm.widthPixels;
            int dmHeight = dm.heightPixels;
            if (readerState.doublePage) {
                readerState.screenWidth = dmWidth;
                readerState.screenHeight = dmHeight;
            } else {
                readerState.screenWidth = dmWidth;
                readerState.screenHeight = dmHeight;
            }

            // The stored font size is converted once here. onFontSizeChanged converts the
            // toolbar's value the same way.
            readerState.fontSize = EPubXUtil.toFontSize(this, readerState.fontSize);

            currentPage = readerState.currentPage;
            nightMode = readerState.nightMode;

            // Brightness is written only when the window's value differs from the saved one.
            if (WindowUtil.getBrightness(getWindow()) != readerState.brightness) {
                WindowUtil.setBrightness(getWindow(), readerState.brightness);
            }
        }
    }

    private void bindPageListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /***
             * 是否不在拖动
             */
            private boolean notDragging = false;

            // Position is 0-based and page numbers are 1-based. In mode 1, position pageCount is
            // the end page, the only position where swiping is enabled.
            @Override
            public void onPageSelected(int position) {

                if (readMode == 1) {

                    // 判断是否是最后一页
                    if (position == pageCount) {
                        mViewPager.setPagingEnabled(true);
                    } else {
                        mViewPager.setPagingEnabled(false);
                    }

                    readerState.currentPage = currentPage = position + 1;
                    EventBus.getDefault().post(new ViewStateEvent(3, currentPage));
                } else if (readMode == 2) {

                    // Mode 2 derives in-section position from section data. Take
                    // getPageSumInSection = 10 and getPageNo = 4. Moving forward gives startOffset
                    // 4 (5 when double-page), offset 1 and span 10 - 4 + 1 = 7. Moving backward
                    // gives startOffset 10, offset 7 and span 7.
                    int page = position + 1;
                    PageData data;
                    if (!suppressScroll) {

                        if (page <= pageCount) {

                            data = pageController.getSectionPageData(page);

                            if (page > currentPage) {
                                currentStartOffset = data.getPageNo();

                                // 更新页码计算进度
                                currentOffset = 1;
                                if (readerState.doublePage) {
                                    currentStartOffset = currentStartOffset + 1;
                                }
                                // 更新现在的页面页数
                                currentPageSpan = data.getPageSumInSection() - data.getPageNo() + 1;
                            } else {
                                currentStartOffset = data.getPageSumInSection();
                                // 更新页码计算进度
                                currentOffset = data.getPageSumInSection() - data.getPageNo() + 1;
                                // 更新现在的页面页数
                                currentPageSpan = currentOffset;
                            }
                        }

                        // Double-page mode shows two screens, so the offset moves one further: the
                        // forward example becomes offset 2.
                        if (readerState.doublePage) {
                            // 双页时,增加计算进度的页数
                            currentOffset = currentOffset + 1;
                        }
                    }

                    // 设置上一次访问的页码
                    readerState.currentPage = currentPage = page;

                    // 判断progress有没有计算完
                    if (progressValue != 0) {
                        // The slider waits until the book-wide total is known. Bookmark and
                        // in-page progress are updated either way.
                        refreshToolProgress(currentStartOffset, progressValue, page);
                    }

                    updateBookmarkState(currentOffset, currentPageSpan, page);

                    // 更新页内进度
                    updatePageProgress(currentOffset, currentPageSpan, page);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // notDragging is false only from the start of a user drag until the pager settles or
            // goes idle.
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: // 空闲
                        if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1
                                && !notDragging) {
                        }

                        if (mViewPager.getCurrentItem() == 0
                                && !notDragging) {
                        }

                        notDragging = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING: // 拖动中
                        notDragging = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING: // 自动滑动中
                        notDragging = true;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /***
     * 初始化一些滚屏的监听
     */
    private void initPageScrollListener() {
        // The slider reports progress in 0..100000, so 50000 becomes 0.5 of sourcePage. When there
        // is no valid data, the jump goes to the start of the section with mode 3. Otherwise it
        // uses mode 4, and in double-page mode an odd page number is advanced by one so a spread
        // starts on an even page.
        if (pageScrollListener == null) {
            pageScrollListener = new PageScrollSource.PageScrollListener() {
                @Override
                public void onProgressSelected(int sourcePage, float progress) {

                    PageData pageData;
                    // 实际需要跳的进度
                    float progressUsed = progress / 100000f;
                    pageData = pageController.getPageDataAt(sourcePage, progressUsed);
                    if (pageData == null || pageData.isInvalid()) {
                        pageData = new PageData(sourcePage, 0);
                        gotoPageWithTool(3, pageData);
                    } else {
                        if (readerState.doublePage && pageData.getPageNo() % 2 == 1) {
                            pageData.nextPage();
                        }
                        gotoPageWithTool(4, pageData);
                    }
                }
            };
        }
    }

    /***
     * 章节跳转的监听
     */
    private void initChapterListener() {

        // The chapter index is used directly as a page number and always opens at offset 0.
        // Indices above pageCount are ignored.
        if (chapterListener == null) {
            chapterListener = new ChapterSource.ChapterListener() {
                @Override
                public void onChapterSelected(int chapterIndex) {
                    PageData pageData;
                    pageData = new PageData(chapterIndex, 0);
                    if (chapterIndex <= pageCount) {
                        gotoPageWithTool(3, pageData);
                    }
                }
            };
        }
    }

    /**
     * Only horizontal mode has an end page. Callers pass pageCount + 1, so the pager moves to
     * index pageCount. The local currentPage shadows the field, and the fallback offset is read
     * for the field's page.
     */
    @Override
    public void turnToEndPage(int progress) {

        if (readerState.horizontalMode) {
            toolBar.showEndPage();
            if (mLeftBookmark.getVisibility() == View.VISIBLE) {
                mLeftBookmark.setVisibility(View.INVISIBLE);
            }
            mViewPager.setCurrentItem(progress - 1);

            if (readMode == 1) {
                suppressScroll = true;
            }

            // 当前页码
            int currentPage = progress - 1;
            int offsetL = pageController.getSectionPageCount(currentPage);
            if (offsetL == 0) {
                offsetL = getPageStartOffset(this.currentPage);
            }

            // Turning mode 2 and the false flag distinguish this event from the one gotoPage posts
            // with true.
            EventBus.getDefault().post(new PageChangedEvent(progress - 1, offsetL, "", progressValue, 2, false));
        }
    }

    /**
     * After the jump, any open menu fragment is dismissed.
     */
    private void gotoPageWithTool(int type, PageData data) {
        gotoPage(type, data);
        EPubMenuFragment fragment = (EPubMenuFragment) getFragmentManager().findFragmentByTag("tag_frag_epub_menu");
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /***
     * 从指定页向后搜索,结果超过20条时停止
     * @return 结果是否已足够
     */
    private boolean searchForward(ArrayList<SearchResult> results, int page, String key) {
        // The check comes after a whole page is collected, so more than 20 results stop the loop.
        // A page with many hits can push the list well past 21.
        boolean enoughResult = false;
        for (; page <= pageCount; page++) {
            String content = pageController.getChapterHtml(page);
            HtmlPretreatment.collectSearchResults(results, page, pageController.getChapterTitle(page), content, key);
            if (results.size() > 20) {
                enoughResult = true;
                break;
            }
        }
        return enoughResult;
    }

    /***
     * 从指定页向前搜索,结果超过20条时停止,最后排序
     */
    private void searchBackward(ArrayList<SearchResult> results, int page, String key) {
        // The limit counts the shared list, so results kept from a forward pass use up part of the
        // backward budget.
        for (; page >= 1; page--) {
            String content = pageController.getChapterHtml(page);
            HtmlPretreatment.collectSearchResults(results, page, pageController.getChapterTitle(page), content, key);
            if (results.size() > 20) {
                break;
            }
        }
        // This sort covers the whole list, including hits from an earlier forward pass, in
        // SearchResult's natural order.
        Collections.sort(results);
    }

    /**
     * Entrance 0 means start from the current page, and a positive entrance resumes from that
     * page. Out-of-range entrances emit nothing, so no SearchResultEvent is posted. Example,
     * forward from page 5: pages 5..pageCount are searched. If that yields 20 or fewer hits and
     * wrap is set, pages 4..1 follow, and the event is flagged as reversed.
     */
    @Override
    public void search(final int entrance, final String key, final boolean wrap, final boolean backward) {
        disposables.add(Observable.create(new ObservableOnSubscribe<SearchResultEvent>() {
            @Override
            public void subscribe(ObservableEmitter<SearchResultEvent> emitter) {

                ArrayList<SearchResult> results = new ArrayList<>();
                if (entrance >= 0 && entrance <= pageCount) {

                    // 如果是初次搜索,当前页为当前页
                    // 如果延续搜索,当前页就是用户输入的页码
                    int currentPage = (entrance == 0 ? EPubX2Activity.this.currentPage : entrance);

                    boolean isReverse = backward;
                    // 假如是向下
                    if (!backward) {
                        // 先搜索当前页及后面页
                        boolean enoughResult = searchForward(results, currentPage, key);

                        if (!enoughResult) {
                            // 如果允许循环,则搜索前面
                            if (wrap) {
                                searchBackward(results, currentPage - 1, key);
                                isReverse = true;
                            }
                        }
                    }
                    // 如果是向上
                    else {
                        searchBackward(results, currentPage, key);
                    }

                    emitter.onNext(new SearchResultEvent(results, wrap, isReverse));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SearchResultEvent>() {
            @Override
            public void accept(SearchResultEvent searchResultEvent) {
                EventBus.getDefault().post(searchResultEvent);
            }
        }));
    }

    /***
     * 计算进度,计算成功后更新状态
     */
    public void computeProgress(int bookId, int fontSize, boolean isDoublePage, int totalPage) {

        // A result of 0 means the presenter has no stored total yet. In that case hasLocation
        // stays false and the value arrives later through ScrollOffsetEvent.
        progressValue = pageController.computeProgress(bookId, fontSize, isDoublePage, totalPage);

        // 判断progress有没有计算成功
        if (progressValue != 0) {
            incrementProgress();
            hasLocation = true;
            isLoading = false;
        }
    }

    /**
     * In horizontal mode the total grows by the end-page slot(s): 200 becomes 201 in single-page
     * mode or 202 in double-page mode. onSeekTo treats reaching that value as a request for the
     * end page.
     */
    public void incrementProgress() {

        if (readerState.horizontalMode) {
            if (readerState.doublePage) {
                progressValue = progressValue + 2;
            } else {
                progressValue += 1;
            }
        }
    }

    /***
     * 跳转到某页
     * @param turningMode 翻页方式
     * @param pageData    目标页的页码,偏移量与标题
     */
    @Override
    public void gotoPage(int turningMode, PageData pageData) {

        // PageData supplies the section number, the page inside it and an optional TOC title.
        int toPage = pageData.getSectionNo();
        int pageOffset = pageData.getPageNo();
        String tocTitle = pageData.getTitle();
        lastTurnDirection = turningMode;

        if (readMode == 1) {
            suppressScroll = true;
        }

        // The offset is stored before the pager moves, so anything that reads getPageOffset while
        // the page changes sees the target offset.
        updatePageOffset(toPage, pageOffset);

        // 切换到第几页的第几位
        mViewPager.setCurrentItem(toPage - 1);

        EventBus.getDefault().post(new PageChangedEvent(toPage, pageOffset, tocTitle, progressValue, turningMode, true));
    }

    /**
     * This keeps exactly one registration. The count moves from 0 to 1 on the first call; later
     * calls unregister key 1, drop to 0 and register key 1 again.
     */
    public void pushTurnState() {

        if (pendingTurns == 1) {
            turningManager.unregister(pendingTurns);
            --pendingTurns;
        }
        ++pendingTurns;
        turningManager.register(pendingTurns, this);
    }

    /**
     * Only book module results (moduleID 1) are handled. Cached data starts computation for format
     * 2, or for format 3 once downloaded; an undownloaded format 3 book is requested again. Fresh
     * data starts computation only if it is the book being read and is downloaded.
     */
    @Override
    public void onBookDataLoaded(BookInfo book, Object memos, int moduleID, boolean isCache, HashMap<Integer, Boolean> hashMap, HashMap<String, QuestionBankItem> questionBankMap) {
        // 隐藏正在下载的对话框
        hideDownloadDialog();
        if (book != null && moduleID == 1) {
            pagesReady = false;

            readerState.book = book;
            if (isCache) {
                if (memos != null)
                    readerState.memos = (ArrayList) memos;

                if (readerState.book.format == 2) {

                    startComputeTask();
                } else if (readerState.book.format == 3) {
                    if (readerState.book.downloaded) {
                        startComputeTask();
                    } else {
                        refreshToolBar();
                        requestBookData(readerState);
                    }
                }
            } else {
                if (book.id == readerState.bookId && book.downloaded) {
                    startComputeTask();
                }
            }
        }
    }

    @Override
    public void setPresenter(EpubxContract.ContractView view) {
        pageController = view;
    }

    private void refreshToolBar() {
        toolBar.refresh();
    }

    /**
     * Any earlier task is cancelled first. Because computeStarted then blocks a new one, a second
     * call leaves no task running. In horizontal mode a saved page past the end is clamped: page
     * 120 of 100 becomes 100.
     */
    private void startComputeTask() {

        // 先取消之前的计算任务
        if (computeTask != null) {
            computeTask.cancel(true);
            computeTask = null;
        }

        if (!computeStarted) {
            if (readerState.horizontalMode) {
                // 如果之前的进度大于总页数,那么进度就是最后进度
                readerState.currentPage = (readerState.currentPage > readerState.pageCount ? readerState.pageCount : readerState.currentPage);
            }

            computeTask = new ComputeTask(this, true, readerState.book.identifier, readerState.bookId, readerState.currentPage, readerState.pageProgress);
            computeTask.executeOnExecutor(VVPApplication.instance.executor);

            getTaskHolder().setTask(computeTask);

            computeStarted = true;
        }
    }

    /***
     * Activity加载时调用
     */
    private void setupViewer() {
        // The presenter needs the document initialised, styled and prepared before
        // computePageCount can ask it for a section count. The page count must exist before
        // progress, offsets, the adapter and layout are set up.
        int displayWidth = EPubXUtil.toDisplaySize(this, readerState.screenWidth);
        int displayHeight = EPubXUtil.toDisplaySize(this, readerState.screenHeight);
        int fontSizeK = readerState.baseFontSize;
        String fontName = readerState.fontName;
        int pageSpace = readerState.pageSpace;
        int lineSpace = readerState.lineSpace;
        pageController.initDocument(displayWidth, displayHeight);
        pageController.setTextStyle(fontSizeK, fontName, pageSpace, lineSpace, false);
        pageController.prepareDocument(readerState.bookPath, readerState.configPath, getCacheDir().getAbsolutePath(), readerState.userId, readerState.horizontalMode);

        computePageCount();
        computeProgress(readerState.bookId, readerState.fontSize, readerState.doublePage, pageCount);

        initPageOffsets(pageCount);

        FragmentManager fragmentManager = getFragmentManager();
        pagerAdapter = new EPubPagerAdapter(fragmentManager, readerState,
                pageCount, pageCountReady);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(readerState.currentPage - 1);

        // fillToc runs only when a memo list is present and empty.
        if (readerState.memos != null && readerState.memos.isEmpty()) {
            pageController.fillToc(readerState.bookId, readerState.memos);
        }

        pageController.layoutPages(String.valueOf(fontSizeK), readerState.doublePage, mComputeView, readerState.bookId, readerState.fontSize, readerState.horizontalMode,
                pageCount, pageCountReady,
                displayWidth, displayHeight);

        // When no stored progress total exists, the presenter computes one. The result returns
        // through ScrollOffsetEvent.
        if (!hasLocation) {
            pageController.startCompute(false);
        }

        pagesReady = true;
    }

    /***
     * 手动计算总页数
     */
    public void computePageCount() {

        // Horizontal mode uses the fixed page count from the state, and vertical mode counts
        // sections. The result is written both to the field and to readerState.
        if (readerState.horizontalMode) {
            readerState.pageCount = pageCount = readerState.fixedPageCount;
        } else {
            readerState.pageCount = pageCount = pageController.getSectionCount();
        }
    }

    /***
     * 初始化各页的偏移量: -2 有搜索关键字, -1 有页内进度, 0 占位
     */
    public void initPageOffsets(int pageCount) {
        // Only the current page gets a marker. -2 wins over -1 when a search keyword is present,
        // and every other page gets 0. searchKeyword must be non-null here.
        for (int i = 1; i <= pageCount; i++) {
            if (i == readerState.currentPage && !readerState.searchKeyword.isEmpty()) {
                putPageOffset(i, -2);
            } else if (i == readerState.currentPage && readerState.pageProgress != 0f) {
                putPageOffset(i, -1);
            } else {
                putPageOffset(i, 0);
            }
        }
    }

    /**
     * The map is created on first use. Calling initPageOffsets again with the same indices
     * overwrites earlier entries.
     */
    public void putPageOffset(int pageIndex, int pageOffset) {
        if (pageOffsets == null) {
            pageOffsets = new HashMap<>();
        }
        pageOffsets.put(pageIndex, pageOffset);
    }

    public void putPageTitle(int pageIndex, String pageTitle) {
        if (pageTitles == null) {
            pageTitles = new HashMap<>();
        }
        pageTitles.put(pageIndex, pageTitle);
    }

    /***
     * 手动更新PageOffset
     */
    public void updatePageOffset(int pageIndex, int offset) {
        // A missing entry reads as 0, so an offset of 0 is never written. Any other value needs
        // pageOffsets to exist already, which initPageOffsets ensures for a pageCount of at least
        // 1.
        if (getPageOffset(pageIndex) != offset) {
            pageOffsets.put(pageIndex, offset);
        }
    }

    /**
     * The entries are scanned in order, and the key is unboxed for an int comparison. A missing
     * title or a missing map returns an empty string, which updateBookmarkAt replaces with the
     * chapter title.
     */
    public String getPageTitle(int pageIndex) {
        if (pageTitles != null) {
            Iterator<Map.Entry<Integer, String>> it = pageTitles.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String> entry = it.next();
                if (entry.getKey() == pageIndex) {
                    return entry.getValue();
                }
            }
        }
        return "";
    }

    @Override
    public int getPageOffset(int pageIndex) {
        if (pageOffsets != null) {
            Iterator<Map.Entry<Integer, Integer>> it = pageOffsets.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Integer> entry = it.next();
                if (entry.getKey() == pageIndex) {
                    return entry.getValue();
                }
            }
        }
        return 0;
    }

    @Override
    public int getProgressValue() {
        return progressValue;
    }

    @Override
    public boolean isProgressReady() {
        return hasLocation;
    }

    /**
     * Filled from each PageEvent with that page's span. onTurnChapterEvent later uses it to open
     * the previous page at its last screen.
     */
    public void putPageStartOffset(int pageIndex, int pageOffset) {
        if (pageStartOffsets == null) {
            pageStartOffsets = new HashMap<>();
        }
        pageStartOffsets.put(pageIndex, pageOffset);
    }

    /**
     * Returns 0 when the page has not reported yet, so a backward turn then opens at offset 0.
     */
    public int getPageStartOffset(int pageIndex) {
        if (pageStartOffsets != null) {
            Iterator<Map.Entry<Integer, Integer>> it = pageStartOffsets.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Integer> entry = it.next();
                if (entry.getKey() == pageIndex) {
                    return entry.getValue();
                }
            }
        }
        return 0;
    }

    /**
     * Empties the maps but keeps them allocated, so onFontSizeChanged can refill them straight
     * away.
     */
    public void clearMaps() {
        if (pageTitles != null && !pageTitles.isEmpty()) {
            pageTitles.clear();
        }

        if (pageOffsets != null && !pageOffsets.isEmpty()) {
            pageOffsets.clear();
        }

        if (pageStartOffsets != null && !pageStartOffsets.isEmpty()) {
            pageStartOffsets.clear();
        }
    }

    /**
     * Called from onDestroy. It returns the position fields to their defaults, drops views,
     * listeners and the turning manager, and releases the presenter only if setupViewer finished.
     */
    public void resetState() {

        clearMaps();
        pageTitles = null;
        pageOffsets = null;
        pageStartOffsets = null;

        pageCountReady = false;

        fontSize = 18;
        themeName = "blue";

        isLoading = false;
        hasLocation = false;
        currentStartOffset = 0;
        progressValue = 0;
        currentOffset = 0;
        currentPageSpan = 0;

        currentPage = 0;
        pageCount = 0;
        pendingTurns = 0;

        if (toolBarCallback != null) toolBarCallback = null;
        if (toolBar != null) toolBar = null;
        if (pageScrollListener != null) pageScrollListener = null;
        if (chapterListener != null) chapterListener = null;

        if (turningManager != null) {
            turningManager.release();
            turningManager = null;
        }

        if (mViewPager != null) {
            mViewPager.removeAllViews();
            mViewPager = null;
        }

        if (mLeftBookmark != null) {
            mLeftBookmark = null;
        }

        if (pagesReady) {
            pageController.release();
        }
    }

    /**
     * Bus code 2 marks pause, 1 marks resume, and 3 is sent on page selection. Each carries the
     * current page.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().post(new ViewStateEvent(2, currentPage));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new ViewStateEvent(1, currentPage));
    }

    /**
     * Showing the pager restarts the keep-screen-on timer. onStop hides the pager again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mViewPager.setVisibility(View.VISIBLE);
        keepScreenOn();
    }

    @Override
    protected void onStop() {
        mViewPager.setVisibility(View.INVISIBLE);
        super.onStop();
    }

    /**
     * The presenter saves its state before readerState is serialized under the key restoreState
     * reads. The compute task's listener is then detached.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pageController.saveState();
        outState.putSerializable("KEY_EPUBX_STATE", readerState);
        detachComputeTask();
    }

    /**
     * Handles a finished download of the current book, or of the current question bank when the
     * active module has type 4. This path starts a PdfComputeTask with false, while startPdfTask
     * passes true.
     */
    @Override
    protected void onBookDownloaded(int srcId, int moduleID) {
        if ((moduleID == 1 && readerState.book != null && readerState.book.id == srcId)
                || (moduleID == 2 && readerState.questionBank != null && readerState.questionBank.id == srcId && VVPApplication.instance.currentModule.type == 4)) {

            pdfTask = new PdfComputeTask(this, readerState.bookId, readerState.book.identifier, false);
            pdfTask.executeOnExecutor(VVPApplication.instance.executor);

            getTaskHolder().setTask(pdfTask);
        }
    }

    /**
     * An empty URL is ignored, and getUrl must not return null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWebPageEvent(WebPageEvent event) {
        String link = event.getUrl();

        if (!link.isEmpty()) {
            BrowserUtil.open(this, link);
        }
    }

    /***
     * 接收页面事件,记录标题和偏移量,并更新进度与书签
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageEvent(PageEvent event) {

        // Each page reports its title, offsets and span as it lays out. Titles are stored only
        // when non-empty.
        int pageIndex = event.getPageIndex();

        String titleContent = event.getTitle();
        if (titleContent != null && !titleContent.isEmpty()) {
            putPageTitle(pageIndex, titleContent);
        }

        // The span is stored as the page's start offset. If page 7 reported a span of 12, turning
        // back into page 7 opens it at offset 12.
        putPageStartOffset(pageIndex, event.getPageSpan());

        // With the total known, an event for the last page also counts while currentPage sits on
        // the end page. With pageCount 30 and currentPage 31, an event for page 30 moves
        // currentPage back to 30.
        if (progressValue != 0) {

            // pageCount + 1后返回的
            if (currentPage == pageIndex || (currentPage > pageCount && pageIndex == pageCount)) {

                if (currentPage > pageCount) {
                    currentPage = pageIndex;
                    readerState.currentPage = pageIndex;
                }

                currentStartOffset = event.getStartOffset();
                // 进度条的页码计算Offset
                currentOffset = event.getOffset();
                currentPageSpan = event.getPageSpan();

                // 更新滑动条位置
                refreshToolProgress(currentStartOffset, progressValue, pageIndex);

                updateBookmarkState(currentOffset, currentPageSpan, currentPage);

                // 更新页内进度
                updatePageProgress(currentOffset, currentPageSpan, currentPage);
            }
        } else {
            // Without a total, only the current page's in-section position is updated, and the
            // slider is left alone.
            if (currentPage == pageIndex) {
                // 进度条的页码计算Offset
                currentOffset = event.getOffset();
                currentPageSpan = event.getPageSpan();
                updateBookmarkState(currentOffset, currentPageSpan, currentPage);
                updatePageProgress(currentOffset, currentPageSpan, currentPage);
            }
        }
    }

    /**
     * pushTurnState runs first, so key 1 is registered before hasBookmarkAt reports visibility to
     * the turning manager.
     */
    private void updateBookmarkState(int progress, int offset, int pageIndex) {
        pushTurnState();
        boolean hasBookmark = hasBookmarkAt(progress, offset, pageIndex);
        toolBar.setBookmarkChecked(hasBookmark);
    }

    /**
     * Callers pass the in-section position as progress and the span as offset. With position 2 and
     * span 5, the window is 40000 to 60000, so a bookmark on this page at 45000 counts and one at
     * 60000 does not.
     */
    private boolean hasBookmarkAt(int progress, int offset, int pageIndex) {
        // progress的取值在0 ~ 100000之间
        int progressStart = (int) ((float) progress / offset * 100000f);
        // 下一个书签的progress的取值
        int progressEnd = (int) (((float) (progress + 1) / offset) * 100000f);
        boolean hasLastProgress = false;

        // 逆序遍历,计算是否有书签
        for (int bookmarkIndex = readerState.bookmarks.size() - 1; bookmarkIndex >= 0; bookmarkIndex--) {
            BookmarkItem item = readerState.bookmarks.get(bookmarkIndex);

            if (item.pageIndex == pageIndex) {
                if (item.progress >= progressStart && item.progress < progressEnd) {
                    hasLastProgress = true;
                }
            }
        }

        if (hasLastProgress) {
            toolBarCallback.setBookmarkVisible(true);
        } else {
            toolBarCallback.setBookmarkVisible(false);
        }

        return hasLastProgress;
    }

    /***
     * 更新当前页的页内进度
     */
    public void updatePageProgress(int progress, int offset, int pageIndex) {
        // Only the current page's value is stored. It equals (progress - 0.4) / offset: position 3
        // of 5 gives 13 / 25 = 0.52. A span of 0 leaves the previous value in place.
        if (currentPage == pageIndex) {
            if (readerState.doublePage) {
                if (offset != 0) {
                    readerState.pageProgress = (float) (progress * 5 - 2) / (offset * 5);
                }
            } else if (offset != 0) {
                readerState.pageProgress = (float) (progress * 5 - 2) / (offset * 5);
            }
        }
    }

    /**
     * Forwards to the toolbar callback, which ignores calls for any page other than the current
     * one.
     */
    public void refreshToolProgress(int currentPageCombinedNum, int pageCount, int currentPage) {
        toolBarCallback.updateToolProgress(currentPageCombinedNum, pageCount, currentPage);
    }

    @Override
    protected void startPdfTask() {
        pdfTask = new PdfComputeTask(this, readerState.bookId, readerState.book.identifier, true);
        pdfTask.executeOnExecutor(VVPApplication.instance.executor);

        getTaskHolder().setTask(pdfTask);
    }

    /***
     * 翻到相邻的页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnChapterEvent(ChapterTurnEvent event) {

        // Direction 1 moves to the next page at offset 0; past the last page, horizontal mode
        // shows the end page and vertical mode does nothing. Direction 2 moves to the previous
        // page at its recorded start offset and stops at page 1. Any other direction is ignored.
        int page = event.getPage();
        int direction = event.getDirection();

        PageData pageData;
        if (direction == 1) {
            page += 1;
            // 横向模式
            if (readerState.horizontalMode) {
                // 未超过真正的页数
                if (page <= pageCount) {
                    pageData = new PageData(page, 0);
                    gotoPage(direction, pageData);
                } else {
                    // 走后封面流程
                    turnToEndPage(page);
                }
            } else {

                if (page <= pageCount) {
                    pageData = new PageData(page, 0);
                    gotoPage(direction, pageData);
                }
            }
        } else {
            if (direction == 2) {
                page -= 1;
                if (page > 0) {
                    int offset = getPageStartOffset(page);
                    pageData = new PageData(page, offset);
                    gotoPage(direction, pageData);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnSearchPage(SearchPageEvent event) {
        // Mode 5 carries the keyword in PageData so the target page can find it. The search panel
        // is then hidden.
        int searchPage = event.getPage();
        String keyword = event.getKeyword();
        PageData pageData = new PageData(searchPage, keyword);
        gotoPage(5, pageData);
        toolBar.hideSearchPanel();
    }

    @Override
    public void closeToolBarPanels() {
        toolBar.closePanels();
    }

    /***
     * 显示或隐藏左上角的书签
     */
    @Override
    public void setLeftBookmarkVisible(boolean has) {
        // INVISIBLE keeps the marker's layout space when it is hidden.
        if (has) {
            mLeftBookmark.setVisibility(View.VISIBLE);
        } else {
            mLeftBookmark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every menu toggle restarts the four-minute keep-screen-on timer.
     */
    @Override
    public void toggleMenu() {

        toolBar.toggleMenu();

        keepScreenOn();
    }

    @Override
    public void hideMenu() {
        toolBar.hideMenu();

        keepScreenOn();
    }

    @Override
    public EpubxContract.ContractView getPresenter() {
        return pageController;
    }

    @Override
    public void dismissToolBarPopup() {
        // The toolbar is null after resetState, so this and getSegmentRange check it first;
        // getSegmentRange returns null in that case.
        if (toolBar != null) {
            toolBar.dismissPopup();
        }
    }

    @Override
    public int[] getSegmentRange() {
        return (toolBar != null) ? toolBar.getSegmentRange() : null;
    }

    @Override
    protected void onDismissPopup() {
        dismissToolBarPopup();
    }

    /**
     * Inner class, so it reads and writes the activity's position fields and readerState directly.
     */
    public class ToolBarCallback implements EPubToolBarFragment.EPubToolBarCallback {
        /**
         * Toggles a bookmark using the same window as hasBookmarkAt. The backward loop lets
         * matching items be removed without skipping any. If at least one was removed, the delete
         * record uses the raw position and span. Otherwise a bookmark is added at the window
         * start, time-stamped in Unix seconds, and saved at the new last index.
         */
        private void updateBookmarkAt(int progress, int offset, int pageIndex) {
            // progress的取值在0 ~ 100000之间
            int progressStart = (int) ((float) progress / offset * 100000f);
            // 下一个书签的progress的取值
            int progressEnd = (int) (((float) (progress + 1) / offset) * 100000f);
            boolean hasLastProgress = false;

            // 逆序遍历,计算是否有书签
            for (int bookmarkIndex = readerState.bookmarks.size() - 1; bookmarkIndex >= 0; bookmarkIndex--) {
                BookmarkItem item = readerState.bookmarks.get(bookmarkIndex);
                if (item.pageIndex == pageIndex) {
                    if (item.progress >= progressStart && item.progress < progressEnd) {
                        readerState.bookmarks.remove(item);
                        hasLastProgress = true;
                    }
                }
            }

            // 如果存在,则要删除现在的progress对应的书签
            if (hasLastProgress) {
                setBookmarkVisible(false);
                toolBar.setBookmarkChecked(false);

                BookmarkUpload item = new BookmarkUpload();
                item.set(pageIndex, progress, offset);
                CacheManager.getInstance().deleteBookmark(item, readerState.bookId, readerState.userId);
            } else {
                setBookmarkVisible(true);
                toolBar.setBookmarkChecked(true);

                BookmarkItem item = new BookmarkItem(pageIndex, progressStart, "", (int) (System.currentTimeMillis() / 1000));
                readerState.bookmarks.add(item);
                String pageTitle = getPageTitle(pageIndex);

                if (pageTitle.isEmpty()) {
                    // onBookmarkClicked passes currentPage as pageIndex, so this chapter title
                    // belongs to the same page.
                    pageTitle = pageController.getChapterTitle(currentPage);
                    pageTitle = pageTitle + "\t\t" + HtmlPretreatment.currentTimeString();
                }
                CacheManager.getInstance().saveBookmark(readerState.bookmarks, readerState.bookmarks.size() - 1, pageTitle, readerState.bookId, readerState.userId);
            }
        }

        /**
         * Uses pendingTurns as the key, the same key that pushTurnState registered.
         */
        private void setBookmarkVisible(boolean hasBookmark) {
            EPubX2Activity.this.turningManager.updateBookmark(pendingTurns, hasBookmark);
        }

        /***
         * 刷新EPUB中的toolBar位置
         * @param currentPageCombinedNum 当前页码
         * @param pageCount              页面总数
         * @param currentPage            当前页面
         */
        private void updateToolProgress(int currentPageCombinedNum, int pageCount, int currentPage) {
            // Calls for pages other than the current one are dropped. The page number is raised to
            // at least 1. The slider is zero-based and shifted by one screen, or two in
            // double-page mode: page 4 becomes slider value 3 in single-page mode and 2 in
            // double-page mode.
            if (EPubX2Activity.this.currentPage == currentPage) {
                if (hasLocation && !isLoading) {
                    if (readerState.doublePage) {
                        if (currentPageCombinedNum < 2) {
                            currentPageCombinedNum = 1;
                        }
                    } else {
                        if (currentPageCombinedNum < 1) {
                            currentPageCombinedNum = 1;
                        }
                    }
                    toolBar.updatePageIndicator(currentPageCombinedNum, pageCount);

                    if (readerState.doublePage) {
                        toolBar.setProgress(currentPageCombinedNum - 2);
                    } else {
                        toolBar.setProgress(currentPageCombinedNum - 1);
                    }
                } else {
                    toolBar.clearPageIndicator();
                }
            }
        }

        @Override
        public void onBack() {
            exitReader();
        }

        /**
         * The progress gate closes first so the slider and seek ignore the stale total. If the
         * presenter already has a total for the new size, the slider moves at once. Otherwise a
         * fresh computation is started and ScrollOffsetEvent reopens the gate. Offsets are then
         * rebuilt for the same page count.
         */
        @Override
        public void onFontSizeChanged(int fontSize) {
            hasLocation = false;
            isLoading = true;
            if (!isDestroyed()) {
                toolBar.hideProgress();
                toolBar.clearPageIndicator();
            }

            int fontSizeK = EPubXUtil.toFontSize(EPubX2Activity.this, fontSize);
            pageController.setFontSize(fontSizeK);
            computeProgress(readerState.bookId, fontSizeK, readerState.doublePage, pageCount);
            if (progressValue != 0) {
                scrollToProgress(progressValue);
            } else {
                pageController.startCompute(true);
            }

            clearMaps();
            initPageOffsets(pageCount);

            EPubX2Activity.this.fontSize = fontSizeK;
            EventBus.getDefault().post(new ActivityEvent(currentPage, fontSizeK, 3));
        }

        /**
         * Type 1 flips night mode. Any other type applies the named theme, turns night mode off
         * and is posted as type 2.
         */
        @Override
        public void onColorChanged(String themeName, int type) {
            if (type == 1) {
                // 切换夜间模式
                if (!readerState.nightMode) {
                    readerState.nightMode = true;
                } else {
                    readerState.nightMode = false;
                }
                nightMode = readerState.nightMode;
            } else {
                EPubX2Activity.this.themeName = themeName;
                readerState.nightMode = false;
                nightMode = false;
                type = 2;
            }

            EventBus.getDefault().post(new ActivityEvent(themeName, readerState.nightMode, type));
        }

        @Override
        public void onBookmarkClicked() {
            updateBookmarkAt(currentOffset, currentPageSpan, currentPage);
        }

        @Override
        public void onMediaControlButtonClicked(View v) {
        }

        /***
         * 底部的向前按钮的处理
         */
        @Override
        public void onPrevSection() {
            // At page 1 the counter is put back to 1 and no navigation happens.
            currentPage--;
            if (currentPage < 1) {
                currentPage = 1;
            } else {

                PageData pageData = new PageData(currentPage, 0);
                gotoPage(3, pageData);
            }
        }

        /***
         * 底部的向后按钮的处理
         */
        @Override
        public void onNextSection() {
            // Past the last page, horizontal mode shows the end page and keeps the counter on the
            // last real page. Vertical mode simply undoes the increment.
            currentPage++;
            if (currentPage > pageCount) {

                if (readerState.horizontalMode) {
                    turnToEndPage(currentPage);
                    currentPage = pageCount;
                } else {
                    currentPage--;
                }
            } else {

                PageData pageData = new PageData(currentPage, 0);
                gotoPage(3, pageData);
            }
        }

        @Override
        public void onSeekTo(int progress) {

            // The slider value is shifted back by the one or two screens that updateToolProgress
            // and scrollToProgress took off. In horizontal double-page mode an odd result is
            // rounded up to even. Example: with progressValue 201, slider 200 gives 201 and opens
            // the end page; any other value is looked up with findPageData.
            if (hasLocation && !isLoading) {

                if (readerState.doublePage) {
                    progress += 2;
                } else {
                    progress += 1;
                }

                if (readerState.horizontalMode) {
                    // 在横向模式下
                    if (readerState.doublePage) {
                        if (progress % 2 == 1) {
                            progress = progress + 1;
                        }
                    }

                    if (progress == progressValue) {
                        turnToEndPage(pageCount + 1);
                    } else {
                        PageData pageData = pageController.findPageData(progress);
                        if (readerState.doublePage) {
                            if (pageData.getPageNo() % 2 == 1) {
                                pageData.nextPage();
                            }
                        }
                        gotoPage(4, pageData);
                    }
                } else {
                    PageData pageData = pageController.findPageData(progress);
                    if (readerState.doublePage) {
                        if (pageData.getPageNo() % 2 == 1) {
                            pageData.nextPage();
                        }
                    }
                    gotoPage(4, pageData);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchProgressDialogEvent(ProgressDialogEvent event) {
        FragmentManager fragmentManager = getFragmentManager();
        if (event.isShow()) {
            showProgressDialog(fragmentManager);
        } else {
            dismissProgressDialog(fragmentManager);
        }
    }

    /***
     * 收到进度后更新并滚动工具栏进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScrollOffsetEvent event) {

        // A computed total has arrived, so the gate opens. The end-page slot is added before the
        // total is announced and the slider is moved.
        hasLocation = true;
        isLoading = false;

        if (hasLocation && !isLoading) {
            progressValue = event.getOffset();

            incrementProgress();

            EventBus.getDefault().post(new ShowBookPageEvent(currentPage, progressValue));

            scrollToProgress(progressValue);
        }
    }

    /**
     * The same one- or two-screen shift as updateToolProgress is applied before the value goes to
     * the toolbar.
     */
    private void scrollToProgress(int progress) {
        if (hasLocation && !isLoading) {
            if (readerState.doublePage) {
                toolBar.setProgressAndMax(progress - 2, 0);
            } else {
                toolBar.setProgressAndMax(progress - 1, 0);
            }
        }
    }

    /**
     * Both listeners are created in onCreate and set to null by resetState.
     */
    @Override
    public PageScrollSource.PageScrollListener getPageScrollListener() {
        return pageScrollListener;
    }

    @Override
    public ChapterSource.ChapterListener getChapterListener() {
        return chapterListener;
    }

}

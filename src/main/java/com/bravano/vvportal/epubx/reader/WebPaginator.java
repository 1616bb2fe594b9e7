/*
 * Measures how many screen pages each EPUB section takes, so the reader can show book-wide page
 * numbers. Sections are loaded one at a time into a WebView. Each onPageFinished schedules a
 * script call 300 ms later that reads the content width or height, and the result is divided by
 * the page size. recordSection stores the section's start, end and count, then loads the next
 * section. After the last section, the records are saved as JSON through ComputeRecordSaver and a
 * ScrollOffsetEvent carrying the total is posted. setSource and attachWebView must run before
 * reloadSection, and restoreRecords can first reload saved counts so only the remaining sections
 * are measured.
 */
package com.bravano.vvportal.epubx.reader;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.ComputeRecordDao;
import com.bravano.vvportal.database.helper.base.DatabaseManager;
import com.bravano.vvportal.epubx.event.ScrollOffsetEvent;
import com.bravano.vvportal.viewer.epub.model.SectionInfo;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi","SetJavaScriptEnabled"})
public class WebPaginator {

    private boolean recordPending = false;   // 从缓存恢复后未完成全书计算的标记，存储记录时一并传给存储任务
    private boolean landscape = false;  //是否横屏
    private int layoutMode = 1;   //翻页方式，2为上下滚动
    private int fontSize = 0;   //字体大小
    private ArrayList<String> sectionPaths = null;  //章节路径
    private int sectionSum = 0; //章节总数
    // Zero-based index of the section being measured. After the whole book is done, it is left on
    // the last section.
    private int sectionIndex = 0;   //计算到的章节索引
    // Running total of recorded pages; the next section starts at pageSum + 1.
    private int pageSum = 0;    //全部页码总数总和
    private SparseArray<SectionInfo> sectionRecords = new SparseArray<>();  //章节索引 查找到 章节信息(起止页码, 页码总数)
    // Comma-separated entries not yet handed to saveRecords, with unquoted keys. restoreRecords
    // also appends the entries it reloads.
    private String recordJson = ""; //计算progressPageText记录json存储
    private boolean active = true;  //是否继续计算下一章节
    private boolean computeFinished = false;    //全书整体计算是否全部完成
    private int bookId = 0;
    private WebView webView = null;
    private int pageWidth = 0;  //页面宽度
    private int pageHeight = 0; //页面高度
    final int sdkInt = Build.VERSION.SDK_INT;
    private boolean useLocalFiles = false; //是否直接加载本地章节文件
    private EpubDocument document = null;   //epub文档
    // Main-thread handler that runs the delayed measurements. release removes any that are still
    // pending.
    private Handler handler = new Handler(Looper.getMainLooper());

    // Returns an empty string when the DAO throws SQLException. The database is closed in every
    // case.
    private String loadComputeRecord(int bookId, int fontSize, boolean isLand) {
        String record = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            record = ComputeRecordDao.getInstance().getComputeRecord(db, bookId, fontSize, isLand);
        } catch (SQLException pE) {
            pE.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return record;
    }


    private void logPageInfo(int pFontSize, int pSectionNum, int pageCWH, int pageWH, int pageSum) {
        Log.i("CView", "\tisland==" + landscape +
                "\tFSize==" + pFontSize +
                "\tchapterNum==" + (pSectionNum + 1) +
                "\tpageCWH==" + pageCWH +
                "\tpageWH==" + pageWH +
                "\tcsum==" + pageSum);
    }

    // In local-file mode, pSectionIndex indexes sectionPaths directly. The native path asks
    // getSectionHtml for pSectionIndex + 1, so section 0 is native section 1. Landscape adds
    // ?isLand=1 in both modes. The method always returns true; the measurement arrives later
    // through onPageFinished.
    private boolean loadSection(int pSectionIndex) {
        if (this.useLocalFiles&&sectionPaths != null) {
            String path = sectionPaths.get(pSectionIndex);
            String uri = document.getBaseUrl() + path;
            if (landscape) {
                uri += "?isLand=1";
            }
            this.webView.loadUrl(uri);
        } else {
            String htmlString = document.getSectionHtml(pSectionIndex + 1, this.landscape, true, "");
            String url = document.getBaseUrl();
            if (landscape) {
                url += "?isLand=1";
            }
            this.webView.loadDataWithBaseURL(url, htmlString, "text/html", "utf-8", null);
        }

        return true;
    }

    //记录章节页码总数
    private void recordSection(int pPageSum) {
        SectionInfo info;
        // Once the whole book is computed, a section that already has a record with a nonzero
        // start page is not recorded again, so re-measuring changes nothing. Until then, every
        // call appends a new record.
        if (!computeFinished) {
            // 继续向下记录本章节
        } else {
            info = sectionRecords.get(sectionIndex);
            if (info == null || info.startPageNum == 0) {
                // 没有有效记录, 继续向下记录本章节
            } else {
                // 发现有上次已经计算完毕的记录，直接返回
                return;
            }
        }

        //横屏时页数补为偶数
        if (pPageSum % 2 == 1 && landscape) {
            pPageSum += 1;
        }

        // Example: with pageSum 10 and a measured count of 5 in landscape, the count becomes 6.
        // The section covers pages 11 to 16, and the new total is 16.
        int startPage = pageSum + 1;
        int endPage = pageSum + pPageSum;
        info = new SectionInfo(sectionIndex, startPage, (pageSum + pPageSum), pPageSum);
        sectionRecords.put(sectionIndex, info);
        // Keys are written unquoted, which org.json's parser accepts. The comma is left off only
        // after the last section, and saveRecords strips any trailing comma.
        recordJson += "{sectionNum:" + sectionIndex + ",startPageNum:" + startPage + ",endPageNum:" + endPage + ",pageSum:" + pPageSum + "}";
        if (sectionIndex < sectionSum - 1) {
            recordJson += ",";
        }

        pageSum += pPageSum;

        // Once stopComputing has cleared active, the chain stops here and sectionIndex stays on
        // the section just recorded.
        if (active) {
            sectionIndex++;
            if (sectionIndex < sectionSum) {
                //计算下一章节
                loadSection(sectionIndex);
            } else {
                //计算全部结束
                if (!computeFinished && pageSum != 0) {
                    // Steps back so sectionIndex names the last section rather than one past the
                    // end. Because of the pageSum check, a zero total is never saved or announced.
                    sectionIndex--;
                    computeFinished = true;

                    //存储记录
                    saveRecords();

                    EventBus.getDefault().post(new ScrollOffsetEvent(this.pageSum));
                }
            }
        }
    }

    // Every load that finishes in this WebView schedules a measurement that feeds recordSection,
    // not only loads started by loadSection.
    private void attachPageListener() {
        if (this.webView != null) {
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String url) {
                    schedulePageMeasure();

                }
            });
        }
    }

    // Does nothing when no new entries were added since the last save. recordJson is emptied
    // afterwards, so a later save only carries the sections recorded after this one, and
    // CacheManager merges them into the stored record.
    private void saveRecords() {
        if (!recordJson.isEmpty()) {
            // Drops the trailing comma left when the last appended entry was not the final
            // section.
            if (recordJson.substring(recordJson.length() - 1, recordJson.length()).equals(",")) {
                recordJson = recordJson.substring(0, recordJson.length() - 1);
            }
            // The computeRecord wrapper matches the array key that restoreRecords reads back.
            String progressPageText = "{computeRecord:[" + recordJson + "]}";
            // recordPending is passed as the saver's finished argument and then cleared, so only
            // the first save after a resumed restore carries true.
            ComputeRecordSaver computeRecordSaver = new ComputeRecordSaver(bookId, fontSize, landscape, progressPageText, recordPending);
            computeRecordSaver.executeOnExecutor(VVPApplication.instance.executor, new Void[]{});
            recordPending = false;
            recordJson = "";
        }
    }

    private void schedulePageMeasure() {
        // Either branch measures on the main thread 300 ms after the page finishes. The WebView
        // field is checked again because it can be null by the time the task runs.
        if (layoutMode == 2) {
            // 上下滚动
            final Runnable evalTask = new Runnable() {
                @Override
                public void run() {
                    if (WebPaginator.this.webView != null) {
                        ValueCallback<String> valueCallback = new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                handleHeight(s);
                            }

                            private void handleHeight(String s) {
                                int pageSum;
                                if (!s.equals("null")) {
                                    // The script result arrives as text, and parseInt expects a
                                    // whole number of pixels.
                                    int contentH = Integer.parseInt(s); // pixel
                                    // Example: contentH 2500 with pageHeight 1020 gives pageWH
                                    // 1000 and 3 pages in portrait. In landscape, pageWH is 500,
                                    // which gives 5 pages, rounded up to 6.
                                    int pageWH = pageHeight - 20;
                                    if (landscape) {
                                        pageWH = pageWH / 2;
                                    }
                                    pageSum = (int) Math.ceil((float) contentH / pageWH);
                                    if (pageSum % 2 == 1 && landscape) {
                                        pageSum += 1;
                                    }
                                    logPageInfo(fontSize, sectionIndex, contentH, pageWH, pageSum);
                                    recordSection(pageSum);
                                } else {
                                    // A "null" result still counts the section as one page, or two
                                    // in landscape, so the chain continues.
                                    pageSum = 1;
                                    if(landscape){
                                        pageSum = 2;
                                    }
                                    recordSection(pageSum);
                                }
                            }
                        };
                        WebPaginator.this.webView.evaluateJavascript("javascript:getPageHeight()", valueCallback);
                    }
                }
            };

            handler.postDelayed(evalTask, 300);

        } else {
            // 横向翻页
            final Runnable evalTask = new Runnable() {
                @Override
                public void run() {
                    if (WebPaginator.this.webView != null) {
                        ValueCallback<String> valueCallback = new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                handleWidth(s);
                            }

                            private void handleWidth(String s) {
                                int pageSum;
                                if (!s.equals("null")) {
                                    int contentW = Integer.parseInt(s); // pixel
                                    // Example: contentW 3300 with pageWidth 1080 gives 4 pages in
                                    // portrait. In landscape each page is 540 wide, which gives 7
                                    // pages, rounded up to 8.
                                    int pageWW = pageWidth;
                                    if (landscape) {
                                        pageWW = pageWW / 2;
                                    }
                                    pageSum = (int) Math.ceil((float) contentW / pageWW);
                                    if (pageSum % 2 == 1 && landscape) {
                                        pageSum += 1;
                                    }
                                    logPageInfo(fontSize, sectionIndex, contentW, pageWW, pageSum);
                                    recordSection(pageSum);
                                } else {
                                    pageSum = 1;
                                    if(landscape){
                                        pageSum = 2;
                                    }
                                    recordSection(pageSum);
                                }
                            }
                        };
                        WebPaginator.this.webView.evaluateJavascript("javascript:getPageWidth()", valueCallback);
                    }
                }
            };

            //使300ms后开启页码计算
            handler.postDelayed(evalTask, 300);

        }
    }

    // Unlike clearRecords, this also empties the WebView cache and history. It leaves active
    // unchanged, so a stopped chain stays stopped.
    private void resetState() {
        // reset old computing record
        sectionIndex = 0;
        pageSum = 0;
        if (sectionRecords != null && sectionRecords.size() != 0) {
            sectionRecords.clear();
        }

        if (!recordJson.isEmpty()) {
            recordJson = "";
        }

        computeFinished = false;
        recordPending = false;

        if (this.webView != null) {
            this.webView.clearCache(true);
            this.webView.clearHistory();
        }

    }

    // valueAt picks a record by its position in key order, not by section number. pSection
    // therefore matches the section only while the records cover sections 0 upward without gaps.
    // Out-of-range input returns 0.
    public int getSectionPageCount(int pSection) {
        if (sectionRecords.size() != 0 && pSection >= 0 && pSection < sectionRecords.size()) {
            SectionInfo info = sectionRecords.valueAt(pSection);
            return info.pageSum;
        }
        return 0;
    }

    //章节页码总数记录
    //有本地缓存时恢复记录，剩余未缓存部分继续计算
    public int restoreRecords(int pBookId, int pFontSize, boolean isLand, int pSectionSum) {
        // Records are filled only on a fresh state, where pageSum is still 0. Up to pSectionSum
        // saved entries are read in order. Each one adds its count to pageSum, moves sectionIndex
        // to its section and is appended to recordJson again, so the next save still contains it.
        sectionSum = pSectionSum;
        if (pageSum == 0) {
            //章节页码总数记录
            String computeRecord = loadComputeRecord(pBookId, pFontSize, isLand);
            if (!computeRecord.isEmpty()) {
                try {
                    JSONObject object = new JSONObject(computeRecord);
                    JSONArray array = object.getJSONArray("computeRecord");
                    int cnt = array.length() < pSectionSum ? array.length() : pSectionSum;

                    for (int i = 0; i < cnt; i++) {
                        JSONObject ret = array.getJSONObject(i);
                        if (ret == null) {
                            break;
                        } else {
                            int sectionNum = ret.getInt("sectionNum");
                            int startPageNum = ret.getInt("startPageNum");
                            int endPageNum = ret.getInt("endPageNum");
                            int pSum = ret.getInt("pageSum");
                            pageSum += pSum;
                            sectionIndex = sectionNum;
                            recordJson += ret.toString();
                            if (sectionIndex < sectionSum - 1) {
                                recordJson += ",";
                            }
                            SectionInfo info = new SectionInfo(sectionNum, startPageNum, endPageNum, pSum);
                            sectionRecords.put(sectionNum, info);
                        }
                    }
                } catch (JSONException e) {
                    Log.i("getBookPageSum", e.toString());
                } finally {
                    //最后一章已有记录则全书计算完成，否则从下一章继续计算
                    if (sectionIndex == pSectionSum - 1) {
                        computeFinished = true;
                    } else {
                        sectionIndex += 1;
                        computeFinished = false;
                        recordPending = true;
                    }
                }
            }
        }
        return computeFinished ? pageSum : 0;
    }

    // The section in progress is still recorded when its result arrives, but no next section is
    // loaded. Entries collected so far are saved now. Only reloadSection(true) or release sets
    // active back to true.
    public void stopComputing() {
        active = false;
        saveRecords();
    }

    public void reloadSection(boolean needReset) {
        // Without a reset, the section at sectionIndex is loaded again, except that a resumed
        // record sitting at section 0 loads section 1. Nothing is loaded while active is false.
        if (!needReset) {
            if (active) {
                int index = 1;
                if (recordPending) {
                    if (sectionIndex >= 1) {
                        index = sectionIndex;
                    } else {
                        index = 1;
                    }
                } else {
                    index = sectionIndex;
                }
                loadSection(index);
            }
        } else {
            // With a reset, JavaScript is switched back on and all records are cleared. The
            // recursive call then starts measuring again from section 0.
            active = false;
            this.webView.clearCache(true);
            this.webView.clearHistory();
            this.webView.getSettings().setJavaScriptEnabled(true);
            active = true;
            clearRecords();
            reloadSection(false);
        }
    }

    // Only the first document is kept. A later call updates useLocalFiles but keeps the earlier
    // document until release sets it to null.
    public void setSource(boolean needUseLocalFiles, EpubDocument pDoc) {
        this.useLocalFiles = needUseLocalFiles;
        if (this.document == null) {
            this.document = pDoc;
        }
    }

    // Returns false and changes nothing when pWebView is null. webView is assigned before
    // setFontSize is called, because setFontSize returns false while webView is null. JavaScript
    // must stay enabled for the getPageWidth and getPageHeight calls that measure pages.
    public boolean attachWebView(WebView pWebView, int pBookId, ArrayList<String> paths, int pLayoutMode, boolean isLand, boolean enableViewport,
                                 int pFontSize, int pageW, int pageH) {
        boolean result = false;
        if (pWebView != null) {

            this.webView = pWebView;
            this.bookId = pBookId;
            this.layoutMode = pLayoutMode;
            landscape = isLand;
            pageWidth = pageW;
            pageHeight = pageH;
            //设置字体大小
            setFontSize(false, pFontSize);
            WebSettings settings = this.webView.getSettings();
            if (enableViewport) {
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
            }
            //设置页面布局风格
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            //设置js可用
            settings.setJavaScriptEnabled(true);
            //打开 window.open
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            // A null paths keeps any earlier list. With no list, loadSection uses getSectionHtml
            // even in local-file mode.
            if (paths != null) {
                this.sectionPaths = paths;
            }

            attachPageListener();
            result = true;
        }
        return result;
    }

    //字体大小设置
    public boolean setFontSize(boolean needReset, int pFontSize) {
        // fontSize is sent with every saved record, and restoreRecords takes a font size as part
        // of its lookup.
        if (this.webView == null) {
            return false;
        }

        //设置是否重置计算页码
        if (needReset) {
            this.resetState();
        }

        //设置字体大小
        this.fontSize = pFontSize;
        this.webView.getSettings().setDefaultFontSize(pFontSize);

        return true;
    }

    // Uses the same positional lookup as getSectionPageCount, and returns null when the index is
    // out of range.
    public SectionInfo getSectionRecord(int index) {
        return (index >= 0 && index < sectionRecords.size()) ? sectionRecords.valueAt(index) : null;
    }

    // Leaves the WebView untouched, unlike resetState.
    public void clearRecords() {
        sectionIndex = 0;
        pageSum = 0;
        if (sectionRecords.size() != 0) {
            sectionRecords.clear();
        }

        if (!recordJson.isEmpty()) {
            recordJson = "";
        }

        computeFinished = false;
        recordPending = false;
    }

    public int getSectionSum() {
        return sectionSum;
    }

    public void release() {
        if (this != null) {
            bookId = 0;
            landscape = false;
            sectionSum = 0;
            layoutMode = 1;
            pageWidth = 0;
            pageHeight = 0;
            // sectionPaths is the same list object passed to attachWebView, so clearing it also
            // empties the caller's list.
            if (sectionPaths != null && !sectionPaths.isEmpty()) {
                sectionPaths.clear();
            }
            resetState();
            fontSize = 0;
            active = true;
            useLocalFiles = false;
            if (document != null) {
                document = null;
            }
            // Pending measurement tasks are cancelled before the WebView is detached and
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            if (webView != null) {
                webView.setWebViewClient(null);
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearCache(true);
                // The WebViewClient was removed above, so this empty load does not schedule a
                // measurement.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                //从父类中移除
                ViewGroup viewGroup = (ViewGroup) webView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(webView);
                }
                //移除webView中view
                webView.removeAllViews();
                webView.destroy();
                // Once webView is null, setFontSize returns false and any measurement task skips
                // its script call.
                webView = null;
            }
        }
    }
}

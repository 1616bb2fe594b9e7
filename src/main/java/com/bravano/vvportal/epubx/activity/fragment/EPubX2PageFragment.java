/*
 * Shows one book page in a WebView, driven by an EpubPageView that the fragment builds from its
 * arguments when the view is created. The fragment subscribes to EventBus between onCreate and
 * onDestroy. Most handlers compare the event's index with the page view's index so that only the
 * matching fragment reacts. Through PageCallback the page view calls back to set the chapter name
 * and page numbers and to show or hide a full-size image. The subscriber methods use pageView
 * directly, so events are expected only after onCreateView has built it.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.shcishu.avctTN.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.epubx.activity.ActivityCallback;
import com.bravano.vvportal.epubx.activity.view.EpubPageView;
import com.bravano.vvportal.epubx.event.ActivityEvent;
import com.bravano.vvportal.epubx.event.ClearHighlightEvent;
import com.bravano.vvportal.epubx.event.PageChangedEvent;
import com.bravano.vvportal.epubx.event.ShowBookPageEvent;
import com.bravano.vvportal.epubx.event.TurnPageKindEvent;
import com.bravano.vvportal.epubx.event.ViewStateEvent;
import com.bravano.vvportal.epubx.event.VolumeTurnPageEvent;
import com.bravano.vvportal.epubx.pretreat.HtmlPretreatment;
import com.bravano.vvportal.epubx.pretreat.WebImageLoader;
import com.bravano.vvportal.viewer.epub.state.EpubState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EPubX2PageFragment extends BaseFragment implements PageCallback {

    private Unbinder unbinder;

    @BindView(R.id.page_num_left2)
    public TextView mPageNumViewL;

    @BindView(R.id.page_num_right2)
    public TextView mPageNumViewR;

    @BindView(R.id.chapter_name2)
    public TextView mChapterNameView;

    @BindView(R.id.draw_webview2)
    public WebView mDrawView;

    @BindView(R.id.show_webimage_imageview2)
    public ImageView mImageView;

    private Context context;
    /**
     * The hosting activity is cast to ActivityCallback when the context is attached, so any
     * activity that hosts this fragment must implement that interface.
     */
    private ActivityCallback activity;

    /**
     * Built in onCreateView and destroyed in onDestroy. Every event handler works through it.
     */
    EpubPageView pageView = null;

    /**
     * The page state, draw switch and chapter number travel as arguments, so the same values are
     * available again when onCreateView rebuilds the page view.
     */
    public static Fragment newInstance(final EpubState epubState, final boolean switchDraw, final int chapterNum) {
        EPubX2PageFragment fragment = new EPubX2PageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("switchDraw", switchDraw);
        bundle.putInt("chapterNum", chapterNum);
        bundle.putSerializable("epubState", epubState);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void hideImage() {
        // The image is hidden only while it is shown.
        if (this.mImageView != null && this.mImageView.getVisibility() == View.VISIBLE) {
            this.mImageView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onAttachContext(Context context) {
        this.context = context;
        this.activity = (ActivityCallback) this.getActivity();
    }

    @Override
    public void setChapterName(String chapterName) {
        this.mChapterNameView.setText(chapterName);
    }

    @Override
    public void setPageNumber(boolean backView, int page, int pageSum) {
        if (this.mPageNumViewL != null && this.mPageNumViewR != null) {
            // The back view shows two pages: the left page is page - 1 and the right is page. For
            // page 1 of 20 this gives "0/20" and "1/20", because pages below 2 are raised to 1.
            if (backView) {
                if (page < 2) {
                    page = 1;
                }

                this.mPageNumViewL.setText(page - 1 + "/" + pageSum);
                this.mPageNumViewR.setText(page + "/" + pageSum);
            } else {
                // A single page hides the right label. Page 0 of 20 is shown as "1/20".
                if (page < 1) {
                    page = 1;
                }

                this.mPageNumViewL.setText(page + "/" + pageSum);
                this.mPageNumViewL.setVisibility(View.VISIBLE);
                this.mPageNumViewR.setVisibility(View.GONE);
            }
        }

    }

    public void clearPageNumber() {
        this.mPageNumViewL.setText("");
        this.mPageNumViewR.setText("");
    }

    @Override
    public void showImage(String source) {
        // Web images are handed to WebImageLoader. Anything else is treated as an inline JPEG data
        // URI and decoded here.
        if (source.contains("http")) {
            (new WebImageLoader()).load(source, this.mImageView);
        } else {
            // inline image: decode the base64 payload after the data URI prefix
            String prefix = "data:image/jpeg;base64,";
            int prefixIndex = source.indexOf(prefix);
            String base64 = source.substring(prefixIndex + prefix.length());
            Bitmap bitmap = HtmlPretreatment.decodeBase64Bitmap(base64);
            this.mImageView.setImageBitmap(bitmap);
            // Clicking the image hides it again through the listener set in onCreateView.
            this.mImageView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearSearchHighLight(ClearHighlightEvent event) {
        if (event.isClear()) {
            // An empty keyword clears the search highlighting in every fragment, since no index is
            // compared.
            this.pageView.setSearchKeyword("");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(ActivityEvent event) {
        int type = event.getType();
        // Type 1 applies an option and type 2 applies text. Type 3 clears the page numbers,
        // applies new settings and reloads.
        if (type == 1) {
            this.pageView.applyOption(event.getOption());
        } else if (type == 2) {
            this.pageView.applyText(event.getText());
        } else if (type == 3) {
            this.clearPageNumber();
            this.pageView.applySetting(event.getSetting());
            int index = event.getIndex();
            int current = this.pageView.getIndex();
            // The reload mode depends on where this page sits relative to the event's index: the
            // same index picks 4, the page just before it picks 2, and any other page picks 1.
            if (index == current) {
                this.pageView.setReloadMode(4);
            } else if (index - 1 == current) {
                this.pageView.setReloadMode(2);
            } else {
                this.pageView.setReloadMode(1);
            }

            this.pageView.reload();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving while the view is
        // torn down and recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_epubx2_page, container, false);
        this.unbinder = ButterKnife.bind(this, root);
        // A recreated view brings a new WebView, so a page view built on the old one gives way to
        // one built on this view's.
        if (this.pageView != null) {
            this.pageView.destroy();
        }
        // Arguments are read again on every view creation, so a rebuilt page view starts from the
        // state set in newInstance.
        Bundle args = this.getArguments();
        boolean switchDraw = args.getBoolean("switchDraw");
        int chapterNum = args.getInt("chapterNum");
        EpubState epubState = (EpubState) args.getSerializable("epubState");
        this.pageView = new EpubPageView(this.context, this.activity, this.mDrawView, epubState, switchDraw, chapterNum);
        this.pageView.setCallback(this);

        if (this.mImageView != null) {
            this.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EPubX2PageFragment.this.hideImage();
                }
            });
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.pageView != null) {
            this.pageView.destroy();
            this.pageView = null;
        }

        if (this.mChapterNameView != null) {
            this.mChapterNameView = null;
        }

        if (this.mPageNumViewL != null) {
            this.mPageNumViewL = null;
        }

        if (this.mPageNumViewR != null) {
            this.mPageNumViewR = null;
        }

        if (this.mImageView != null) {
            this.mImageView = null;
        }

        // The bound fields were already nulled above, and unbind nulls them again. EventBus is
        // released only after the page view has been destroyed.
        this.unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBookPageEvent(ShowBookPageEvent event) {
        int index = event.getIndex();
        int current = this.pageView.getIndex();
        // Only the fragment whose page view has the event's index shows the page.
        if (index == current) {
            this.pageView.showBookPage(event.getPage());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchTurnPageKind(TurnPageKindEvent event) {
        this.pageView.setTurnPageKind(event.getKind());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchWebviewAudioEvent(ViewStateEvent event) {

        int index = event.getIndex();        //的第几个webview
        int current = this.pageView.getIndex();//为当前的第几个webview

        // Actions 1 and 2 start or pause audio on the matching page. Action 3 stops audio on every
        // other page, leaving the matching one playing.
        if (event.getAction() == 1) {
            if (index == current) {
                this.pageView.startAudio();
            }
        } else if (event.getAction() == 2) {
            if (index == current) {
                this.pageView.pauseAudio();
            }
        } else if (event.getAction() == 3) {
            if (index != current) {
                this.pageView.stopAudio();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnPageEvent(PageChangedEvent event) {

        int index = event.getIndex();
        int page = event.getPage();
        String anchor = event.getAnchor();
        int turnType = event.getTurnType();
        boolean smooth = event.isSmooth();
        int current = this.pageView.getIndex();
        // On the matching page a non-empty anchor takes precedence over the page number. An empty
        // anchor is required, not null, since isEmpty is called on it.
        if (index == current) {
            if (!anchor.isEmpty()) {
                this.pageView.turnPageToAnchor(turnType, anchor);
            } else {
                this.pageView.turnPage(turnType, page, smooth);
            }
        } else if (index - 1 == current) {
            int currentPage = this.pageView.getCurrentPage();
            int pageCount = this.pageView.getPageCount();
            if (turnType != 1 && currentPage < pageCount) {
                this.pageView.turnPage(turnType, pageCount, smooth);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeTurnPageEvent(VolumeTurnPageEvent event) {
        int index = event.getIndex();
        int current = this.pageView.getIndex();
        // Volume-key turns go only to the page view with the event's index.
        if (index == current) {
            this.pageView.turnPageByVolume(event.getDirection());
        }

    }
}

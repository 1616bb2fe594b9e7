package com.bravano.vvportal.epubx.activity.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.viewer.epub.state.EpubState;

/**
 * One EPubX2PageFragment (framework fragment) per section, plus the end page in horizontal mode.
 */
public class EPubPagerAdapter extends PagerAdapter {

    private static final String TAG_PAGE = "tag_frag_epubx_page_";

    private final FragmentManager fragmentManager;
    private final EpubState state;
    private final int pageCount;
    private FragmentTransaction transaction;

    public EPubPagerAdapter(FragmentManager fragmentManager, EpubState state, int pageCount, boolean pageCountReady) {
        this.fragmentManager = fragmentManager;
        this.state = state;
        this.pageCount = pageCount;
        // After recreation the FragmentManager restores the pages it held; they give way to the
        // ones this adapter adds, so each shown section keeps one page.
        for (int position = 0; position < getCount(); position++) {
            Fragment restored = fragmentManager.findFragmentByTag(TAG_PAGE + position);
            if (restored != null) {
                transaction().remove(restored);
            }
        }
    }

    @Override
    public int getCount() {
        return state.horizontalMode ? pageCount + 1 : pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = EPubX2PageFragment.newInstance(state, position == pageCount, position + 1);
        transaction().add(container.getId(), fragment, TAG_PAGE + position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }
}

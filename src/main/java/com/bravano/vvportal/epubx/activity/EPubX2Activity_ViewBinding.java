/*
 * Butter Knife binding for EPubX2Activity. The constructor looks up four required views in the
 * source view and assigns them to the activity's fields, and unbind clears them again.
 */
package com.bravano.vvportal.epubx.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shcishu.avctTN.R;
import com.bravano.vvportal.epubx.activity.view.CustomViewPager;

/**
 * activity绑定
 */
public class EPubX2Activity_ViewBinding implements Unbinder {
    private EPubX2Activity target;

    public EPubX2Activity_ViewBinding(EPubX2Activity target, View source) {
        this.target = target;
        // Each lookup is required: a missing view or a view of the wrong type makes Utils throw
        // instead of leaving the field null.
        target.mLeftBookmark = Utils.findRequiredViewAsType(source, R.id.iv_bookmark_lt, "field 'mLeftBookmark'", ImageView.class);
        target.mComputeView = Utils.findRequiredViewAsType(source, R.id.wv_book_viewer_compute, "field 'mComputeView'", WebView.class);
        target.rootGroup = Utils.findRequiredViewAsType(source, R.id.rl_viewer, "field 'rootGroup'", ViewGroup.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager_viewer, "field 'mViewPager'", CustomViewPager.class);
    }

    @Override
    public void unbind() {
        EPubX2Activity target = this.target;
        // The target is nulled on the first unbind, so a second call ends up here and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mLeftBookmark = null;
            target.mComputeView = null;
            target.rootGroup = null;
            target.mViewPager = null;
        }
    }
}

/*
 * Butter Knife binding for EPubX2PageFragment. ButterKnife.bind in onCreateView fills five
 * required views, and unbind clears them again from onDestroy.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shcishu.avctTN.R;

/**
 * fragment绑定
 */
public class EPubX2PageFragment_ViewBinding implements Unbinder {
    private EPubX2PageFragment target;

    public EPubX2PageFragment_ViewBinding(EPubX2PageFragment target, View source) {
        this.target = target;
        // Each view is required: a missing view or a view of the wrong type makes Utils throw
        // during onCreateView instead of leaving the field null.
        target.mChapterNameView = Utils.findRequiredViewAsType(source, R.id.chapter_name2, "field 'mChapterNameView'", TextView.class);
        target.mPageNumViewL = Utils.findRequiredViewAsType(source, R.id.page_num_left2, "field 'mPageNumViewL'", TextView.class);
        target.mPageNumViewR = Utils.findRequiredViewAsType(source, R.id.page_num_right2, "field 'mPageNumViewR'", TextView.class);
        target.mDrawView = Utils.findRequiredViewAsType(source, R.id.draw_webview2, "field 'mDrawView'", WebView.class);
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.show_webimage_imageview2, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        EPubX2PageFragment target = this.target;
        // The fragment calls unbind once in onDestroy. A second call on the same binding finds the
        // target already nulled and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mChapterNameView = null;
            target.mPageNumViewL = null;
            target.mPageNumViewR = null;
            target.mDrawView = null;
            target.mImageView = null;
        }
    }
}

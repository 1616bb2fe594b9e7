package com.bravano.vvportal;

import android.app.Fragment;
import android.content.Context;

/**
 * A framework fragment that hands its context to onAttachContext once it is attached.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContext(context);
    }

    protected void onAttachContext(Context context) {
    }
}

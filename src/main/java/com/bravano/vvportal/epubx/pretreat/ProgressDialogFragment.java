/*
 * Builds an indeterminate ProgressDialog showing the epubx_loading string, which a touch outside
 * the dialog does not cancel; newInstance takes no arguments because the dialog needs no state.
 */
package com.bravano.vvportal.epubx.pretreat;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.shcishu.avctTN.R;

/** The reader's "loading" dialog. */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.epubx_loading));
        return dialog;
    }
}

/*
 * Creates a ProgressDialog with the loading text each time the fragment builds its dialog. It
 * keeps no state, so showing and dismissing it is up to the caller.
 */
package com.obvebex.delta.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvebex.delta.R;

/**
 * Progress indicator shown while a request runs.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // No progress value is ever set, so the dialog spins instead of filling a bar.
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.loading));
        return dialog;
    }
}

/*
 * Builds a message-only AlertDialog in onCreateDialog. newInstance sets no arguments, so the
 * fragment holds no state, and a recreated dialog shows the same network error text.
 */
package com.obvebex.delta.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvebex.delta.R;

/**
 * Tells that the energy service cannot be reached; its button closes it.
 */
public class NetworkDialogFragment extends DialogFragment {

    public static NetworkDialogFragment newInstance() {
        return new NetworkDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.network_error)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}

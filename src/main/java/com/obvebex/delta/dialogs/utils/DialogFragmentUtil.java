/*
 * Shows and dismisses dialog fragments on a FragmentActivity's support fragment manager, each
 * under a fixed tag so an earlier instance can be found again. Each show method builds one
 * transaction, queues removal of any fragment already under its tag, adds the transaction to the
 * back stack and lets the dialog's show commit it all together. showDialog maps an integer id to
 * one of these show calls.
 */
package com.obvebex.delta.dialogs.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.obvebex.delta.dialogs.NetworkDialogFragment;
import com.obvebex.delta.dialogs.ProgressDialogFragment;

public class DialogFragmentUtil {
    public static final int NETWORK_CONNECTION_ERROR = 101;

    /**
     * Only NETWORK_CONNECTION_ERROR is handled; any other id returns without showing anything.
     */
    public static void showDialog(int dialogId, FragmentActivity activity){
        switch (dialogId){
            case NETWORK_CONNECTION_ERROR:
                showNetworkErrorDialogFragment(activity);
                break;
        }
    }

    public static void showNetworkErrorDialogFragment(FragmentActivity activity){
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        clearBackStack(activity, ft, "network_error_dialog");
        NetworkDialogFragment newFragment = NetworkDialogFragment.newInstance();
        try{
            // show commits ft; a commit after the activity has saved its state throws
            // IllegalStateException, which is caught here, so no dialog appears and nothing
            // reaches the caller.
            newFragment.show(ft, "network_error_dialog");
        }catch (IllegalStateException ex){
        }
    }

    public static void showProgressDialogFragment(FragmentActivity activity){
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        clearBackStack(activity, ft, "progress_dialog");
        ProgressDialogFragment newFragment = ProgressDialogFragment.newInstance();
        try{
            // Same commit as in showNetworkErrorDialogFragment, with the same swallowed
            // IllegalStateException when state is already saved.
            newFragment.show(ft, "progress_dialog");
        }catch (IllegalStateException ex){
        }
    }

    public static void dissmisProgressDialogFragment(FragmentActivity activity){
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Looks up the progress dialog by the tag showProgressDialogFragment used; the result is
        // null when none was shown.
        ProgressDialogFragment fragment = (ProgressDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("progress_dialog");
        if(fragment != null){
            // DialogFragment.dismiss pops the dialog's back stack entry now, before a dialog shown
            // next is added; dismissing the Dialog alone pops it later, with that next dialog.
            if(fragment.getDialog() != null)
                fragment.dismiss();
            ft.remove(fragment);
        }
        ft.addToBackStack(null);
    }

    /**
     * Queues removal of the fragment under tag, if any, in the caller's transaction and marks it
     * for the back stack, so the caller's show drops the old dialog and adds the new one in a
     * single commit.
     */
    private static void clearBackStack(FragmentActivity activity,
                                       FragmentTransaction ft, String tag){
        Fragment prev = activity.getSupportFragmentManager().
                findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
    }

}

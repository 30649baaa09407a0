/*
 * Reads one thermostat's current state through ConnectionManager.getThermostatStatus and passes
 * the raw body to onSetpointResult, which subclasses override; the base version only logs it.
 * isUpdateState decides whether the progress dialog is shown and dismissed, so with true the
 * request runs without one. A 200 status marks success. A null response cancels the task, so no
 * result is delivered at all. The context must be a FragmentActivity whenever isUpdateState is
 * false.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.dialogs.utils.DialogFragmentUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

public abstract class SetpointTask extends AsyncTask<Void, Void, String> {

    private Context context;

    /**
     * The same flag gates onPreExecute, onPostExecute and onCancelled, so a dialog is dismissed
     * only on runs that showed one.
     */
    private boolean isUpdateState = false;

    private String tId;

    /**
     * Stays 0 if reading the body throws, giving a false flag in onPostExecute.
     */
    private int statusCode = 0;

    private static final String TAG = SetpointTask.class.getSimpleName();

    public SetpointTask(Context context, String tId, boolean isUpdateState) {
        this.context = context;
        this.tId = tId;
        this.isUpdateState = isUpdateState;
    }

    @Override
    protected String doInBackground(Void... params) {
        String resp = null;

        try {
            InputStream is;
            HttpResponse response = ConnectionManager.getThermostatStatus(context, tId);
            if (response != null) {
                is = response.getEntity().getContent();
                resp = IOUtils.toString(is, "UTF-8");
                is.close();
            }

            if (response == null) {

                // Cancelling skips onPostExecute, so onSetpointResult is not called; onCancelled
                // dismisses the dialog.
                cancel(false);

            } else {
                statusCode = response.getStatusLine().getStatusCode();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return resp;
    }

    @Override
    protected void onPreExecute() {
        if (!isUpdateState) {
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        if (!isUpdateState) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
        }

        if (statusCode == 200) {
            onSetpointResult(result, true);
        } else {
            onSetpointResult(result, false);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if (!isUpdateState) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
        }
    }

    /**
     * Called with the body on failure too, so an override has to check isSuccess before using
     * mData.
     */
    public void onSetpointResult(String mData, boolean isSuccess) {
        if (mData != null) {
            Log.d(TAG, "Thermostat data = " + mData);
        }
    }
}

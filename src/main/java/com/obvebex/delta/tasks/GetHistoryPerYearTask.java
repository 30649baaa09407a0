/*
 * Requests yearly history for one plug id and period through ConnectionManager.getHistoryPerYear
 * and passes the raw body text to a HistoryCallbackListener. Each startTask call creates and runs
 * a new inner AsyncTask. Its onPreExecute shows a progress dialog, its doInBackground reads the
 * response off the main thread, and its onPostExecute dismisses the dialog and reports through
 * onResult. The outer statusCode field carries the HTTP status from the worker to onPostExecute,
 * and type, set through setType, goes back to the listener as is. The context must be a
 * FragmentActivity because of the dialog casts.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.dialogs.utils.DialogFragmentUtil;
import com.obvebex.delta.tasks.callback.HistoryCallbackListener;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

@Deprecated
public class GetHistoryPerYearTask {

    public static final String LAST_YEAR = "LastYear";

    public static final String THIS_YEAR = "ThisYear";

    public static final int MAX_YEAR_INDEX = 1;

    private HistoryCallbackListener chargeListener;

    private Context context;

    private String pId;

    private String period;

    /**
     * Set only after the stream has been read and closed, so an IOException or a null response
     * leaves it at its earlier value, 0 on first use.
     */
    private int statusCode;

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public GetHistoryPerYearTask(Context context, String pId, String period, HistoryCallbackListener listener) {
        this.context = context;
        this.pId = pId;
        this.period = period;
        this.chargeListener = listener;
    }

    public void startTask() {
        EnterTask enterTask = new EnterTask();
        enterTask.execute();
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String> {

        @Override
        protected String doInBackground(String... mParams) {
            // A null response skips reading, so the task returns null and, on a first run, the
            // listener gets null with false.
            HttpResponse response = ConnectionManager.getHistoryPerYear(context, pId, period);
            String resp = null;

            if (response != null) {
                try {
                    InputStream is = response.getEntity().getContent();
                    resp = IOUtils.toString(is, "UTF-8");
                    is.close();
                    statusCode = response.getStatusLine().getStatusCode();
                } catch (IOException e) {
                    Log.e("IOEx", e.toString());
                }
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
            // Success means exactly status 200. A 500 reply that has a body still hands that body
            // over, with false.
            if (statusCode == 200) {
                chargeListener.onResult(result, true, type);
            } else {
                chargeListener.onResult(result, false, type);
            }

        }

        @Override
        protected void onPreExecute() {
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
            super.onPreExecute();
        }

    }
}

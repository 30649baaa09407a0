/*
 * Fetches usage history for one plug and period through ConnectionManager.getPlugUsage and hands
 * the raw response text to a HistoryCallbackListener. startTask runs a new private AsyncTask. Its
 * onPreExecute shows the progress dialog on the main thread, and its doInBackground reads the body
 * and status code on a worker thread. Its onPostExecute then dismisses the dialog and calls
 * onResult with the text, a success flag and the value given to setType. The worker and the
 * callbacks share the outer statusCode field, and the context must be a FragmentActivity because
 * both dialog calls cast it.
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
public class GetHistoryPerQuaterTask {

    public static final String TODAY = "Today";

    public static final String YESTERDAY = "Yesterday";

    public static final int MAX_YEAR_INDEX = 1;

    private HistoryCallbackListener chargeListener;

    private Context context;

    private String pId;

    private String period;

    /**
     * Written by doInBackground only after the body has been read and the stream closed. It stays
     * 0 on a first run with a null response or a read error, and onPostExecute reports that as
     * failure.
     */
    private int statusCode;

    /**
     * Passed back unchanged as the third argument of onResult. It is 0 unless setType is called
     * before onPostExecute reads it.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public GetHistoryPerQuaterTask(Context context, String pId, String period, HistoryCallbackListener listener) {
        this.context = context;
        this.pId = pId;
        this.period = period;
        this.chargeListener = listener;
    }

    public void startTask() {
        // A new AsyncTask is built on each call because one AsyncTask instance can be executed
        // only once.
        EnterTask enterTask = new EnterTask();
        enterTask.execute();
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String> {

        @Override
        protected String doInBackground(String... mParams) {
            // pId and period are passed straight to getPlugUsage; period is not checked against
            // TODAY or YESTERDAY here.
            HttpResponse response = ConnectionManager.getPlugUsage(context, pId, period);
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
            // Only HTTP 200 counts as success. Any other code, for example 404, still passes the
            // body on, with false.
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

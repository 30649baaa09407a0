/*
 * Fetches usage data for one plug on a background thread and hands the raw response body to a
 * listener. startTask runs a new AsyncTask that shows a progress dialog and calls
 * ConnectionManager.getPlugUsage with the stored id and date. It reads the body as UTF-8 text,
 * then on completion dismisses the dialog and reports success only for HTTP 200. The context must
 * be a FragmentActivity because the dialog helpers receive it cast to one.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.dialogs.utils.DialogFragmentUtil;
import com.obvebex.delta.tasks.callback.CommonListener;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

public class ChargeTask {

    public static final String TODAY = "Today";
    public static final String YESTERDAY = "Yesterday";
    private Context context;
    private String pId;
    private CommonListener chargeListener;
    /**
     * Written on the background thread and read in onPostExecute. It stays 0 when there is no
     * response or reading fails, which reports failure.
     */
    private int statusCode;
    private String date;

    public ChargeTask(Context context, String pId, String date, CommonListener chargeListener) {
        super();
        this.context = context;
        this.pId = pId;
        this.chargeListener = chargeListener;
        this.date = date;
    }

    /**
     * Each call starts a separate request with its own EnterTask.
     */
    public void startTask() {
        EnterTask task = new EnterTask();
        task.execute();
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String> {

        @Override
        protected void onPreExecute() {
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String response = null;
            String consumption = null;
            HttpResponse hResponse = ConnectionManager.getPlugUsage(context, pId, date);
            if (hResponse != null) {
                try {
                    InputStream inPut = hResponse.getEntity().getContent();
                    response = IOUtils.toString(inPut, "UTF-8");
                    consumption = response;
                    // If close throws here, the body is already in consumption and is still
                    // returned, but statusCode stays 0, so the listener gets the text flagged as
                    // failed.
                    inPut.close();
                    statusCode = hResponse.getStatusLine().getStatusCode();
                } catch (IOException e) {
                    Log.e("IOEx", e.toString());
                }
            }
            return consumption;
        }

        @Override
        protected void onPostExecute(String response) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
            // Example: a 404 with a body passes that body with false, and a null response passes
            // null with false.
            if (statusCode == 200) {
                chargeListener.onResult(response, true);
            } else {
                chargeListener.onResult(response, false);
            }
        }
    }
}

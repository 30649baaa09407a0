/*
 * Requests a device's usage for a period string such as YESTERDAY or TODAY on a background thread
 * and passes the body to a HistoryCallbackListener. startTask runs an inner AsyncTask that shows
 * its own ProgressDialogFragment and calls ConnectionManager.getDeviceUsage. It then dismisses
 * that same fragment and reports success only for HTTP status 200, echoing the value given to
 * setType.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.dialogs.ProgressDialogFragment;
import com.obvebex.delta.tasks.callback.HistoryCallbackListener;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

public class GetDeviceHistoryPerQuaterTask {
    public static final int DEVICE_TYPE = 0;
    public static final int TOTAL_TYPE = 1;

    public static final String YESTERDAY = "Yesterday";
    public static final String TODAY = "Today";

    public static final int MAX_YEAR_INDEX = 1;

    private int statusCode;
    private HistoryCallbackListener historyCallbackListener;
    private Context context;

    private String period;
    /**
     * Passed to ConnectionManager.getDeviceUsage; the four-argument constructor sets DEVICE_TYPE.
     */
    private int taskType;
    private String dId;

    private int type;

    public GetDeviceHistoryPerQuaterTask(Context context, String dId, String period, HistoryCallbackListener historyCallbackListener) {
        this(context, dId, period, historyCallbackListener, DEVICE_TYPE);
    }

    public GetDeviceHistoryPerQuaterTask(Context context, String dId, String period, HistoryCallbackListener historyCallbackListener, int taskType) {
        this.context = context;
        this.dId = dId;
        this.period = period;
        this.historyCallbackListener = historyCallbackListener;
        this.taskType = taskType;
    }

    public void startTask(){
        EnterTask enterTask = new EnterTask();
        enterTask.execute();
    }

    public void setType(int type) {
        this.type = type;
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String>{

        /**
         * Created when startTask builds the EnterTask, so each run has its own dialog;
         * onPreExecute shows this instance and onPostExecute dismisses the same one.
         */
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance();

        @Override
        protected String doInBackground(String... mParams) {
            HttpResponse response = ConnectionManager.getDeviceUsage(context, dId, period, taskType);
            String resp = null;
            if(response != null){
                try {
                    InputStream is = response.getEntity().getContent();
                    resp = IOUtils.toString(is, "UTF-8");
                    is.close();
                    // Set only after the whole body has been read as UTF-8, so an IOException or a
                    // null response never writes it here.
                    statusCode = response.getStatusLine().getStatusCode();
                } catch (IOException e) {
                    Log.e("IOEx", e.toString());
                }
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            fragment.dismiss();
            // Any other status counts as failure, and result may then be null.
            if(statusCode == 200){
                historyCallbackListener.onResult(result, true, type);
            }else{
                historyCallbackListener.onResult(result, false, type);
            }
        }

        @Override
        protected void onPreExecute() {
            // Needs context to be a FragmentActivity for its support fragment manager; the dialog
            // is added under the tag progress_dialog.
            fragment.show(((FragmentActivity)context).getSupportFragmentManager(), "progress_dialog");
            super.onPreExecute();
        }
    }
}

/*
 * Fetches a device's history for a year period, THIS_YEAR or LAST_YEAR, on a background thread and
 * reports the body to a HistoryCallbackListener. After construction, an optional setType and
 * startTask, the inner AsyncTask shows the shared progress dialog through DialogFragmentUtil. It
 * then calls ConnectionManager.getDeviceHistoryPerYear with the id, period and task type. On
 * completion it dismisses the dialog and flags success only for status 200.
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

public class GetDeviceHistoryPerYearTask {
    public static final int DEVICE_TYPE = 0;
    public static final int TOTAL_TYPE = 1;

    public static final String THIS_YEAR = "ThisYear";
    public static final String LAST_YEAR = "LastYear";

    /**
     * MAX_YEAR_INDEX is 1, so a zero-based year index runs from 0 to 1.
     */
    public static final int MAX_YEAR_INDEX = 1;

    private int statusCode;
    private HistoryCallbackListener chargeListener;
    private Context context;
    private String period;
    private int taskType;
    private String pId;

    /**
     * Echoed as the third argument of onResult and never sent with the request; call setType
     * before startTask so the result carries it.
     */
    private int type;

    public GetDeviceHistoryPerYearTask(Context context, String pId, String period, HistoryCallbackListener chargeListener) {
        this(context, pId, period, chargeListener, DEVICE_TYPE);
    }

    public GetDeviceHistoryPerYearTask(Context context, String pId, String period, HistoryCallbackListener chargeListener, int taskType) {
        this.context = context;
        this.pId = pId;
        this.period = period;
        this.taskType = taskType;
        this.chargeListener = chargeListener;
    }

    public void startTask(){
        EnterTask enterTask = new EnterTask();
        enterTask.execute();
    }

    public void setType(int type) {
        this.type = type;
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String>{

        @Override
        protected String doInBackground(String... mParams) {
            // Runs on the worker thread; a null response skips the read, so resp stays null.
            HttpResponse response = ConnectionManager.getDeviceHistoryPerYear(context, pId, period, taskType);
            String resp = null;
            if(response != null){
                try {
                    InputStream is = response.getEntity().getContent();
                    resp = IOUtils.toString(is, "UTF-8");
                    is.close();
                    // Set only after the body has been read, so an IOException, which is only
                    // logged, skips it.
                    statusCode = response.getStatusLine().getStatusCode();
                } catch (IOException e) {
                    Log.e("IOEx", e.toString());
                }
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // context must be a FragmentActivity, or the cast throws.
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
            if(statusCode == 200){
                chargeListener.onResult(result, true, type);
            }else{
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

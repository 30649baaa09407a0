/*
 * Fetches a device's history for one named period off the UI thread and hands the response body to
 * a HistoryCallbackListener. The caller builds the task with an id, a period string and a task
 * type, may call setType, then calls startTask. The inner AsyncTask shows a progress dialog and
 * runs the ConnectionManager request in the background. When the request ends it dismisses the
 * dialog and flags success only for HTTP status 200. The period strings and index constants are
 * published for callers to pick a period with.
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

public class GetDeviceHistoryPerPeriodTask {
    /**
     * Task type passed on to ConnectionManager; the four-argument constructor uses DEVICE_TYPE.
     */
    public static final int DEVICE_TYPE = 0;
    public static final int TOTAL_TYPE = 1;

    public static final String THIS_WEEK = "ThisWeek";
    public static final String LAST_WEEK = "LastWeek";
    public static final String TWO_WEEKS_AGO = "TwoWeeksAgo";
    public static final String THREE_WEEKS_AGO = "ThreeWeeksAgo";
    public static final String FOUR_WEEKS_AGO = "FourWeeksAgo";
    public static final String FIVE_WEEKS_AGO = "FiveWeeksAgo";
    public static final String THIS_MONTH = "ThisMonth";
    public static final String SIX_WEEKS_AGO = "SixWeeksAgo";
    public static final String SEVEN_WEEKS_AGO  = "SevenWeeksAgo";
    public static final String EIGHT_WEEKS_AGO = "EightWeeksAgo";
    public static final String LAST_MONTH = "LastMonth";
    public static final String LAST_YEAR = "?";

    /**
     * MAX_WEEK_INDEX equals EIGHT_WEEKS_AGO_INDEX, so week indices run 0 through 8, nine values in
     * all.
     */
    public static final int THIS_WEEK_INDEX = 0;
    public static final int LAST_WEEK_INDEX = 1;
    public static final int TWO_WEEKS_AGO_INDEX = 2;
    public static final int THREE_WEEKS_AGO_INDEX = 3;
    public static final int FOUR_WEEKS_AGO_INDEX = 4;
    public static final int FIVE_WEEKS_AGO_INDEX = 5;
    public static final int SIX_WEEKS_AGO_INDEX = 6;
    public static final int SEVEN_WEEKS_AGO_INDEX = 7;
    public static final int EIGHT_WEEKS_AGO_INDEX = 8;

    public static final int MAX_MONTH_INDEX = 1;
    public static final int MAX_WEEK_INDEX = 8;

    /**
     * Written on the worker thread in doInBackground and read on the UI thread in onPostExecute;
     * AsyncTask runs the two in that order.
     */
    private int statusCode;
    private HistoryCallbackListener chargeListener;
    private Context context;
    private String period;
    private int taskType;
    private String pId;

    /**
     * Not sent with the request; it is only echoed back as the third argument of onResult so the
     * listener can tell results apart. It stays 0 unless setType is called before the task
     * finishes.
     */
    private int type;

    public GetDeviceHistoryPerPeriodTask(Context context, String pId, String period, HistoryCallbackListener chargeListener) {
        this(context, pId, period, chargeListener, DEVICE_TYPE);
    }

    public GetDeviceHistoryPerPeriodTask(Context context, String pId, String period, HistoryCallbackListener chargeListener, int taskType) {
        this.context = context;
        this.pId = pId;
        this.chargeListener = chargeListener;
        this.period = period;
        this.taskType = taskType;
    }

    /**
     * Each call builds a fresh AsyncTask, because an AsyncTask instance can be executed only once;
     * the outer fields are shared by every run.
     */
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
            // Blocking network call on the worker thread; a null response skips the read and
            // leaves resp null and statusCode 0.
            HttpResponse response = ConnectionManager.getDeviceHistoryPerPeriod(context, pId, period, taskType);
            String resp = null;
            statusCode = 0;
            if(response != null){
                try {
                    InputStream is = response.getEntity().getContent();
                    resp = IOUtils.toString(is, "UTF-8");
                    is.close();
                    // Read only after the body has been read, so an IOException leaves statusCode
                    // at 0, which counts as failure.
                    statusCode = response.getStatusLine().getStatusCode();
                } catch (IOException e) {
                    Log.e("IOEx", e.toString());
                }
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // context must be a FragmentActivity, or the cast throws ClassCastException; the same
            // holds in onCancelled and onPreExecute.
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
            // Any status other than 200, including 0 after a failed read, is reported as failure
            // together with whatever body was read, which may be null.
            if(statusCode == 200){
                chargeListener.onResult(result, true, type);
            }else{
                chargeListener.onResult(result, false, type);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
        }
    }
}

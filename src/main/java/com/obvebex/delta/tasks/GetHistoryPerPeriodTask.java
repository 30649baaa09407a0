/*
 * Fetches history for an id and a named period on a background thread and hands the body to a
 * HistoryCallbackListener, using ConnectionManager.getHistoryPerPeriod, which takes no task type.
 * The caller constructs the task, may call setType, then calls startTask. The inner AsyncTask
 * shows the shared progress dialog and performs the request. Afterwards it either reports the
 * result with a status-200 success flag or, if cancelled, only dismisses the dialog.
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
public class GetHistoryPerPeriodTask {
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
     * Week indices are zero-based: 0 is this week and each step back adds one.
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

    /**
     * MAX_MONTH_INDEX is 1, giving month indices 0 and 1; MAX_WEEK_INDEX equals
     * EIGHT_WEEKS_AGO_INDEX, so there are nine week indices.
     */
    public static final int MAX_MONTH_INDEX = 1;
    public static final int MAX_WEEK_INDEX = 8;

    /**
     * Defaults to 0 and is written only after a body has been read; doInBackground writes it and
     * onPostExecute reads it.
     */
    private int statusCode;
    private HistoryCallbackListener chargeListener;
    private Context context;
    private String period;

    private String pId;

    /**
     * Echoed as the listener's third argument; it stays 0 unless setType is called before the task
     * finishes.
     */
    private int type;

    public GetHistoryPerPeriodTask(Context context, String pId, String period, HistoryCallbackListener chargeListener) {
        this.context = context;
        this.pId = pId;
        this.chargeListener = chargeListener;
        this.period = period;
    }

    /**
     * A new AsyncTask for each call, because an AsyncTask may be executed only once.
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
            // Blocking call on the worker thread; a null response leaves resp null, and that null
            // is what the listener receives.
            HttpResponse response = ConnectionManager.getHistoryPerPeriod(context, pId, period);
            String resp = null;
            if(response != null){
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
            // The cast requires context to be a FragmentActivity, here and in onCancelled and
            // onPreExecute.
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
            // Only status 200 counts as success; a failed read or null response leaves statusCode
            // unset, so it falls to the failure branch.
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
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
            super.onPreExecute();
        }
    }
}

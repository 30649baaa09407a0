/*
 * Requests history for an id at a moment given in epoch milliseconds. The moment is formatted as a
 * date-time string before ConnectionManager.getHistoryPerHour is called on a background thread.
 * The inner AsyncTask brackets the request with the shared progress dialog. It reports to the
 * listener with HistoryCallbackListener.DAY as the type and flags success only for status 200.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.dialogs.utils.DialogFragmentUtil;
import com.obvebex.delta.tasks.callback.HistoryCallbackListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

@Deprecated
public class GetHistoryPerHourTask {
    private static final String TAG = "GetHistoryPerHourTask";
    public static final int MAX_DAYS_INDEX = 62;

    private int statusCode;
    private HistoryCallbackListener chargeListener;
    private Context context;
    /**
     * Holds the most recently started task; each startTask call replaces it.
     */
    private EnterTask enterTask;
    private String pId;
    /**
     * Epoch milliseconds, turned into a Date in doInBackground.
     */
    private long date;

    public GetHistoryPerHourTask(Context context, long date, String pId, HistoryCallbackListener chargeListener) {
        this.context = context;
        this.pId = pId;
        this.date = date;
        this.chargeListener = chargeListener;
    }

    public void startTask(){
        enterTask = new EnterTask();
        enterTask.execute();
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String>{
        @Override
        protected String doInBackground(String... mParams) {
            // This reads the long field: the local String named date is declared on the next line
            // and shadows the field only from there on.
            Date currentDate = new Date(date);
            // The literal T is not quoted; DateFormat copies it as it is, and HH is the 24-hour
            // field.
            String date = (String) DateFormat.format("yyyy-MM-ddTHH:mm:ss", currentDate);
            // The formatted string is 19 characters: a four-digit year, then two digits each for
            // month, day, hour, minute and second, joined by the separators.
            Log.i(TAG, "Formated date = "+date);
            HttpResponse response = ConnectionManager.getHistoryPerHour(context, date, pId);
            String resp = null;
            if(response != null){
                try {
                    InputStream is = response.getEntity().getContent();
                    resp = IOUtils.toString(is, "UTF-8");
                    is.close();
                    // Set only after a successful read; a null response or IOException leaves it
                    // unchanged.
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
            if(statusCode == 200){
                // The type is fixed to DAY here, unlike the period tasks, which take theirs from
                // setType.
                chargeListener.onResult(result, true, HistoryCallbackListener.DAY);
            }else{
                chargeListener.onResult(result, false, HistoryCallbackListener.DAY);
            }
        }

        @Override
        protected void onPreExecute() {
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
            super.onPreExecute();
        }
    }
}

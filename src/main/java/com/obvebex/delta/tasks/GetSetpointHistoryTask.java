/*
 * Fetches a thermostat's history for one ThermostatValue and ThermostatPeriod through
 * ConnectionManager.getThermostatHistory. It parses the XML body into Charge objects with
 * ChargePullParser and delivers them to the subclass's onSetpointResult. The request and the
 * parsing both run in doInBackground. onPreExecute and the two end callbacks show and dismiss the
 * progress dialog only when showDialog is true. A normal finish reports success only for status
 * 200, while a self-cancel on a null response reports null with false through onCancelled. The
 * context must be a FragmentActivity whenever showDialog is true.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.connection.soap.parser.ChargePullParser;
import com.obvebex.delta.dialogs.utils.DialogFragmentUtil;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.tasks.enums.ThermostatPeriod;
import com.obvebex.delta.tasks.enums.ThermostatValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParserException;

public abstract class GetSetpointHistoryTask extends AsyncTask<Void, Void, List<Charge>> {

    private ThermostatValue value;

    private ThermostatPeriod period;

    private String tId;

    private Context context;

    private boolean showDialog;

    /**
     * Stays 0 when reading the body throws, which makes onPostExecute report failure.
     */
    private int statusCode = 0;

    private static final String TAG = GetSetpointHistoryTask.class.getSimpleName();

    public GetSetpointHistoryTask(Context context, ThermostatValue value, ThermostatPeriod period, String tId, boolean showDialog) {
        this.context = context;
        this.value = value;
        this.period = period;
        this.tId = tId;
        this.showDialog = showDialog;
    }

    @Override
    protected List<Charge> doInBackground(Void... params) {
        String resp = null;

        try {
            InputStream is;
            HttpResponse response = ConnectionManager.getThermostatHistory(context, value, period, tId);
            if (response != null) {
                is = response.getEntity().getContent();
                resp = IOUtils.toString(is, "UTF-8");
                is.close();
            }

            if (response == null) {

                // Cancelling means onPostExecute is skipped; onCancelled dismisses the dialog and
                // reports the failure instead.
                cancel(false);

            } else {
                statusCode = response.getStatusLine().getStatusCode();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        // Stays null when no body was read, so the method returns null rather than an empty list.
        ChargePullParser chargePullParser = null;
        if (resp != null) {
            // The body is parsed regardless of the status code. A parse error is only printed, and
            // the parser's getCharges result is still returned.
            chargePullParser = new ChargePullParser(resp, "");
            try {
                chargePullParser.parse();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return chargePullParser != null ? chargePullParser.getCharges() : null;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(List<Charge> result) {

        if (showDialog) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
        }

        // The flag depends only on the status, not on whether parsing worked. For example, a 200
        // whose XML fails to parse still reports true, together with whatever getCharges returned.
        if (statusCode == 200) {
            onSetpointResult(result, true);
        } else {
            onSetpointResult(result, false);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if (showDialog) {
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
        }
        onSetpointResult(null, false);
    }

    public abstract void onSetpointResult(List<Charge> mData, boolean isSuccess);
}

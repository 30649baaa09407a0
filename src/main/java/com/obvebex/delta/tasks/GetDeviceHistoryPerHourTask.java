/*
 * Fetches per-hour history for a plug id and passes the raw response body to a
 * HistoryCallbackListener. The type flag is DEVICE_TYPE by default or TOTAL_TYPE. startTask runs
 * an AsyncTask that shows a progress dialog, formats the stored millisecond date into the request
 * string and calls ConnectionManager.getDeviceHistoryPerHour. It reads the body as UTF-8, then on
 * completion dismisses the dialog and reports success only for HTTP 200. The context must be a
 * FragmentActivity because the dialog helpers receive it cast to one.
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

public class GetDeviceHistoryPerHourTask {

	private Context context;
	private String pId;
	private HistoryCallbackListener chargeListener;
	private int statusCode;
	/**
	 * Milliseconds since the epoch, turned into a Date before formatting.
	 */
	private long date;
	public static final int MAX_DAYS_INDEX = 62;
	public static final int DEVICE_TYPE = 0;
	public static final int TOTAL_TYPE = 1;
	private static final String TAG = "GetDeviceHistoryPerHourTask";
	
	/**
	 * Holds the most recent task; startTask replaces it on each call.
	 */
	private EnterTask enterTask;
	private int type;

	public GetDeviceHistoryPerHourTask(Context context, long date,
			String pId, HistoryCallbackListener chargeListener) {
		// Defaults the type to DEVICE_TYPE.
		this(context, date, pId, chargeListener, DEVICE_TYPE);
	}
	
	public GetDeviceHistoryPerHourTask(Context context, long date,
			String pId, HistoryCallbackListener chargeListener, int type) {
		super();
		this.context = context;
		this.pId = pId;
		this.date = date;
		this.chargeListener = chargeListener;
		this.type = type;
	}

	public void startTask() {
		enterTask = new EnterTask();
		enterTask.execute();
	}

	private class EnterTask extends AsyncTask<String, HttpResponse, String> {

		@Override
		protected void onPreExecute() {
			DialogFragmentUtil
					.showProgressDialogFragment((FragmentActivity) context);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String response = null;
			String consumption = null;
			Date toEvalDate = new Date(date);
			// Formatted in the device's default time zone, since DateFormat.format works from
			// local time. The string is logged and sent as is.
			String formatDate = (String) DateFormat.format(
					"yyyy-MM-ddTHH:mm:ss", toEvalDate);
			Log.i(TAG, "Formated date = " + formatDate);
			HttpResponse hResponse = ConnectionManager.getDeviceHistoryPerHour(context,
					formatDate, pId, type);
			if (hResponse != null) {
				try {
					InputStream inPut = hResponse.getEntity().getContent();
					response = IOUtils.toString(inPut, "UTF-8");
					consumption = response;
					inPut.close();
					// statusCode stays 0 when there is no response or reading fails, so
					// onPostExecute reports failure. If only close throws, the body is still
					// returned but flagged as failed.
					statusCode = hResponse.getStatusLine().getStatusCode();
				} catch (IOException e) {
					Log.e("IOEx", e.toString());
				}
			}
			return consumption;
		}

		@Override
		protected void onPostExecute(String response) {
			DialogFragmentUtil
					.dissmisProgressDialogFragment((FragmentActivity) context);
			if (statusCode == 200) {
				// DAY is always reported, whatever type the task was built with.
				chargeListener.onResult(response, true, HistoryCallbackListener.DAY);
			} else {
				chargeListener.onResult(response, false, HistoryCallbackListener.DAY);
			}
		}
	}
}

/*
 * Fetches the thermostat list through ConnectionManager.getThermostats and delivers the raw body
 * to onThermostatsResult, which subclasses override; the base version only logs non-null data. A
 * progress dialog is shown in onPreExecute and dismissed in onPostExecute, which reports success
 * only for status 200. When the request returns no response, the task cancels itself and
 * onCancelled shows the network error dialog instead of a result. The context must be a
 * FragmentActivity.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.dialogs.utils.DialogFragmentUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

public abstract class GetThermostatTask extends AsyncTask<Void, Void, String> {

	private Context context;

	/**
	 * Stays 0 if reading the body throws, so onPostExecute then reports false.
	 */
	private int statusCode = 0;

	private static final String TAG = GetThermostatTask.class.getSimpleName();

	public GetThermostatTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		String resp = null;

		try {
			InputStream is;
			HttpResponse response = ConnectionManager.getThermostats(context);
			if (response != null) {
				is = response.getEntity().getContent();
				resp = IOUtils.toString(is, "UTF-8");
				is.close();
			}

			if (response == null) {

				// After cancel(), onPostExecute is skipped, so onCancelled dismisses the progress
				// dialog and shows the network dialog, on the main thread.
				cancel(false);

			} else {
				statusCode = response.getStatusLine().getStatusCode();
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}

		return resp;
	}

	@Override
	protected void onCancelled() {
		showNetworkDialog();
	}

	@Override
	protected void onPreExecute() {
		DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {

		DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);

		if (statusCode == 200) {
			onThermostatsResult(result, true);
		} else {
			onThermostatsResult(result, false);
		}

		super.onPostExecute(result);
	}

	/**
	 * Receives the body even on failure, so an override has to check isSuccess before trusting
	 * mData.
	 */
	public void onThermostatsResult(String mData, boolean isSuccess) {
		if (mData != null) {
			Log.d(TAG, "Thermostat data = " + mData);
		}
	}
	
	private void showNetworkDialog() {
		DialogFragmentUtil
		.dissmisProgressDialogFragment((FragmentActivity) context);

		DialogFragmentUtil.showDialog(
				DialogFragmentUtil.NETWORK_CONNECTION_ERROR,
				(FragmentActivity) context);
	}
}

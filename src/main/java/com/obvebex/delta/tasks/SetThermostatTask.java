/*
 * Sends a target temperature for one thermostat through ConnectionManager.setThermostatStatus and
 * reports, through the abstract onThermostatSet, whether the server answered 200. No dialog is
 * involved. The response body is read, but the result depends only on the status code. A null
 * response leads to false through onCancelled.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvebex.delta.connection.soap.ConnectionManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

public abstract class SetThermostatTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;

	private String tId;

	private float temperature;

	/**
	 * Stays 0 when reading the body throws, which turns the result into false.
	 */
	private int statusCode = 0;

	private static final String TAG = SetThermostatTask.class.getSimpleName();

	public SetThermostatTask(Context context, String tId, float temperature) {
		this.context = context;
		this.tId = tId;
		this.temperature = temperature;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String resp = null;

		try {
			InputStream is;
			HttpResponse response = ConnectionManager.setThermostatStatus(context,
					temperature, tId);
			if (response != null) {
				is = response.getEntity().getContent();
				resp = IOUtils.toString(is, "UTF-8");
				is.close();
			}

			if (response == null) {

				// With no response the task cancels itself, and onCancelled reports the failure.
				cancel(false);

			} else {
				statusCode = response.getStatusLine().getStatusCode();
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}

		// The boxed result is never null, so unboxing it for onThermostatSet cannot fail. For
		// example, a 204 reply gives false just like a 500.
		return statusCode == 200 ? true : false;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {

		onThermostatSet(result);

		super.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled() {
		onThermostatSet(false);
	}

	public abstract void onThermostatSet(boolean result);
}

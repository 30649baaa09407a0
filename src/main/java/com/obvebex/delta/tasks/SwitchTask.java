/*
 * Asks ConnectionManager.switchPlug to put one plug into the given state and reports the raw reply
 * to an OnPlugStateChangeListener. startTask builds and runs a new inner AsyncTask each time. A
 * progress dialog is shown first, and the request and body read run on a worker thread.
 * onPostExecute then dismisses the dialog and calls onStateChange with the text and whether the
 * status was 200. The context must be a FragmentActivity.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.dialogs.utils.DialogFragmentUtil;
import com.obvebex.delta.tasks.callback.OnPlugStateChangeListener;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

public class SwitchTask {

	private OnPlugStateChangeListener listener;

	private Context context;

	private String pId;

	private String state;

	/**
	 * Written on the worker thread and read in onPostExecute. A null response or a read error
	 * leaves it at its prior value, 0 on first use.
	 */
	private int statusCode;

	public SwitchTask(Context context, String pId, String state,
			OnPlugStateChangeListener listner) {
		this.context = context;
		this.pId = pId;
		this.state = state;
		this.listener = listner;
	}

	public void startTask() {
		EnterTask enterTask = new EnterTask();
		enterTask.execute();
	}

	private class EnterTask extends AsyncTask<String, HttpResponse, String> {

		@Override
		protected String doInBackground(String... mParams) {
			HttpResponse response = ConnectionManager.switchPlug(context, pId,
					state);
			String resp = null;

			if (response != null) {
				try {
					InputStream is = response.getEntity().getContent();
					resp = IOUtils.toString(is, "UTF-8");
					is.close();
					// Taken only after the body is read, so a failed read skips it and, on a first
					// run, the listener gets false.
					statusCode = response.getStatusLine().getStatusCode();
				} catch (IOException e) {
					Log.e("IOEx", e.toString());
				}
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			DialogFragmentUtil
					.dissmisProgressDialogFragment((FragmentActivity) context);
			if (statusCode == 200) {
				listener.onStateChange(result, true);
			} else {
				listener.onStateChange(result, false);
			}
		}

		@Override
		protected void onPreExecute() {
			DialogFragmentUtil
					.showProgressDialogFragment((FragmentActivity) context);
			super.onPreExecute();
		}
	}
}

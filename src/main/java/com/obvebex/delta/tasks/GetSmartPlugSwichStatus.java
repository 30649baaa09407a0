/*
 * Queries the status of one plug through ConnectionManager.getStatus and passes the raw body to a
 * PlugStatusListener. startTask runs a new inner AsyncTask each time. It shows a progress dialog
 * before the request and reads the body and status on a worker thread. It then dismisses the
 * dialog and calls onPlugStatus with the text and whether the status was 200. The outer statusCode
 * field is the only state the worker and the main-thread callback share.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.dialogs.utils.DialogFragmentUtil;
import com.obvebex.delta.tasks.callback.PlugStatusListener;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

public class GetSmartPlugSwichStatus {

	private PlugStatusListener listener;

	private Context context;

	private String pId;

	/**
	 * Remains 0 on a first run with a null response or a read error, so onPlugStatus then receives
	 * false.
	 */
	private int statusCode;

	public GetSmartPlugSwichStatus(Context context, String pId, PlugStatusListener listener) {
		this.context = context;
		this.pId = pId;
		this.listener = listener;
	}

	public void startTask() {
		EnterTask enterTask = new EnterTask();
		enterTask.execute();
	}

	private class EnterTask extends AsyncTask<String, HttpResponse, String> {

		@Override
		protected String doInBackground(String... mParams) {
			HttpResponse response = ConnectionManager.getStatus(context, pId);
			String resp = null;

			if (response != null) {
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
			DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
			if (statusCode == 200) {
				listener.onPlugStatus(result, true);
			} else {
				listener.onPlugStatus(result, false);
			}
		}

		@Override
		protected void onPreExecute() {
			DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
			super.onPreExecute();
		}
	}
}

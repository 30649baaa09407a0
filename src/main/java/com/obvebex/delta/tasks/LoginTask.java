/*
 * Sends the login and password to ConnectionManager.getEnergyDvices and hands the raw reply to a
 * CommonListener, along with whether the status was 200. Each startTask runs a new inner
 * AsyncTask. Its onPreExecute shows a progress dialog unless isAfterSplashScreen is true, its
 * doInBackground reads the response on a worker thread, and its onPostExecute dismisses the dialog
 * and calls onResult. A null response cancels the task, so onResult is not called and the network
 * error dialog appears instead. The outer statusCode field carries the status between threads.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.dialogs.utils.DialogFragmentUtil;
import com.obvebex.delta.tasks.callback.CommonListener;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

public class LoginTask {

	private CommonListener loginListener;

	private Context context;

	private String login;

	private String password;

	/**
	 * Remains 0 on a first run if reading the body throws, so onResult then gets false.
	 */
	private int statusCode;

	private static final String TAG = "LoginTask";

	/**
	 * When true, only the showing of the progress dialog is skipped. onPostExecute and onCancelled
	 * still call the dismiss method either way.
	 */
	boolean isAfterSplashScreen = false;

	public LoginTask(Context context, String login, String password,
			CommonListener listener, boolean isAfterSplashScreen) {
		this.context = context;
		this.login = login;
		this.password = password;
		this.loginListener = listener;
		this.isAfterSplashScreen = isAfterSplashScreen;
	}

	public void startTask() {
		EnterTask enterTask = new EnterTask();
		enterTask.execute();
	}

	private class EnterTask extends AsyncTask<String, HttpResponse, String> {

		@Override
		protected String doInBackground(String... mParams) {
			String resp = null;

			try {

				InputStream is;
				HttpResponse response = ConnectionManager.getEnergyDvices(context,
						login, password);
				if (response != null) {
					is = response.getEntity().getContent();
					resp = IOUtils.toString(is, "UTF-8");
					is.close();
				}

				if (response == null) {
					// No response means onPostExecute will not run after cancel(). onCancelled
					// then dismisses the progress dialog and shows the network dialog with id 101
					// on the main thread.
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
		protected void onPostExecute(String result) {
			DialogFragmentUtil
					.dissmisProgressDialogFragment((FragmentActivity) context);
			if (statusCode == 200) {
				loginListener.onResult(result, true);
			} else {
				loginListener.onResult(result, false);
			}
		}

		@Override
		protected void onCancelled() {
			showNetworkDialog();
		}

		@Override
		protected void onPreExecute() {
			if (!isAfterSplashScreen) {
				DialogFragmentUtil
						.showProgressDialogFragment((FragmentActivity) context);
			}
			super.onPreExecute();
		}

		private void showNetworkDialog() {
			// Dismissing first removes the progress dialog from onPreExecute, which onPostExecute
			// would otherwise have closed.
			DialogFragmentUtil
			.dissmisProgressDialogFragment((FragmentActivity) context);

			DialogFragmentUtil.showDialog(
					DialogFragmentUtil.NETWORK_CONNECTION_ERROR,
					(FragmentActivity) context);
		}
	}
}

/*
 * Loads the list of energy devices for a login and password on a background thread and passes the
 * raw body to a CommonListener with a success flag. startTask runs the inner AsyncTask, which
 * shows the progress dialog before the request and calls ConnectionManager.getEnergyDvices in
 * doInBackground. onPostExecute then dismisses the dialog and reports success only for status 200.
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

public class GetEnergyDevicesTask {
    /**
     * The credentials are held only to be passed to ConnectionManager in doInBackground.
     */
    private String login;
    private String password;
    private Context context;
    private int statusCode;
    private CommonListener listener;

    public GetEnergyDevicesTask(Context context, String login, String password, CommonListener listener) {
        this.context = context;
        this.listener = listener;
        this.login = login;
        this.password = password;
    }

    public void startTask(){
        EnterTask enterTask = new EnterTask();
        enterTask.execute();
    }

    private class EnterTask extends AsyncTask<String, HttpResponse, String>{

        @Override
        protected String doInBackground(String... mParams) {
            HttpResponse response = ConnectionManager.getEnergyDvices(context, login, password);
            String resp = null;
            if(response != null){
                try {
                    InputStream is = response.getEntity().getContent();
                    resp = IOUtils.toString(is, "UTF-8");
                    is.close();
                    // Reached only after the body was read in full as UTF-8; an IOException skips
                    // it and is only logged.
                    statusCode = response.getStatusLine().getStatusCode();
                } catch (IOException e) {
                    Log.e("IOEx", e.toString());
                }
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // The cast needs context to be a FragmentActivity, as in onPreExecute.
            DialogFragmentUtil.dissmisProgressDialogFragment((FragmentActivity) context);
            // result may be null when no response came back; it is still passed to the listener on
            // the failure path.
            if(statusCode == 200){
                listener.onResult(result, true);
            }else{
                listener.onResult(result, false);
            }
        }

        @Override
        protected void onPreExecute() {
            DialogFragmentUtil.showProgressDialogFragment((FragmentActivity) context);
            super.onPreExecute();
        }
    }
}

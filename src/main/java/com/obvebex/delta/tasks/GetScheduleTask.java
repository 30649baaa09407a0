/*
 * Loads a thermostat's schedule through ConnectionManager.getThermostatSchedule, parses the XML
 * body with SchedulePullParser on a worker thread and hands the list to the subclass's onSchedule
 * on the main thread. When no response arrives, the task cancels itself. onCancelled is not
 * overridden here, so onSchedule is not called in that case. The HTTP status is kept in a field
 * for getStatusCode, and no progress dialog is shown.
 */
package com.obvebex.delta.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.connection.soap.parser.SchedulePullParser;
import com.obvebex.delta.entities.Schedule;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParserException;

public abstract class GetScheduleTask extends AsyncTask<Void, Void, List<Schedule>> {

	private String tId;

	private int statusCode;

	private Context context;
	
	/**
	 * Kept as a field and returned by doInBackground. It stays null on a first run when the body
	 * is missing or parsing throws before getSchedule is read.
	 */
	private List<Schedule> schedules;

	private static final String TAG = GetScheduleTask.class.getSimpleName();

	public GetScheduleTask(Context context, String tId) {
		this.tId = tId;
		this.context = context;
	}

	@Override
	protected List<Schedule> doInBackground(Void... params) {
		String resp = null;

		try {
			InputStream is;
			HttpResponse response = ConnectionManager.getThermostatSchedule(context,
					tId);
			if (response != null) {
				is = response.getEntity().getContent();
				resp = IOUtils.toString(is, "UTF-8");
				is.close();
			}

			if (response == null) {

				cancel(false);

			} else {
				// The body is parsed whatever the status is. onSchedule does not receive the code,
				// which is read through getStatusCode instead.
				statusCode = response.getStatusLine().getStatusCode();
				
				if(resp != null){
					SchedulePullParser schedulePullParser = new SchedulePullParser(resp);
					schedulePullParser.parse();
					schedules = schedulePullParser.getSchedule();
					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return schedules;
	}

	@Override
	protected void onPostExecute(List<Schedule> result) {
		onSchedule(result);
		super.onPostExecute(result);
	}
	
	public abstract void onSchedule(List<Schedule> schedules);

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * A value set here is overwritten by doInBackground whenever a response arrives.
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

}

/*
 * Requests the current energy reading of one device by uuid and parses the XML reply into a
 * DeviceEnergy. doInBackground calls ConnectionManager.getDeviceEnergy with an exception callback.
 * It then either parses the response body or builds a fault result, and attaches the uuid in both
 * cases. mIsRunning is raised in onPreExecute and cleared in onPostExecute, so callers can poll
 * isRunning.
 */
package com.obvebex.delta.tasks;

import android.os.AsyncTask;
import android.util.Xml;

import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.connection.utils.ExceptionCallback;
import com.obvebex.delta.entities.DeviceEnergy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetDeviceEnergyTask extends AsyncTask<String, Void, DeviceEnergy> {

	private static final String UNIT = "Unit";

	private static final String TIME_STAMP = "TimeStamp";

	private static final String FAULT = "Fault";

	private static final String BODY = "Body";

	private static final String VALUE = "Value";

	private ObvebexApplication mApplication;

	/**
	 * Volatile, so a read from another thread sees the latest value set on the UI thread.
	 */
	private volatile boolean mIsRunning;
	
	private boolean mHasException = false;
	
	public GetDeviceEnergyTask(ObvebexApplication application) {
		mApplication = application;
		mIsRunning = false;
	}

	@Override
	protected void onPreExecute() {
		mIsRunning = true;
	}

	@Override
	protected DeviceEnergy doInBackground(String... params) {
		// The uuid must be the first parameter; an empty params array throws here.
		final String uuid = params[0];
		// Set from the exception callback on a socket timeout; other exceptions leave it false and
		// the response null. Either way the result is marked as failed.
		mHasException = false;
		HttpResponse response = ConnectionManager.getDeviceEnergy(mApplication,
				uuid, new ExceptionCallback<Exception>() {
					
					@Override
					public boolean onException(Exception exception) {
						if (exception instanceof SocketTimeoutException)
							mHasException  = true;
						return false;
					}

				});
		DeviceEnergy result;
		if (!mHasException && response != null) {
			try {
				// A Fault element makes the parser return a fresh fault result, and the next line
				// fills in its uuid as well.
				result = parseDeviceEnergy(response.getEntity().getContent());
				result.uuid = uuid;
			} catch (Exception e) {
				// Parse and I/O errors escape as an unchecked exception from the background thread.
				throw new RuntimeException(e);
			}
		} else {
			// A timeout or a missing response yields a fault with only the uuid filled in.
			result = new DeviceEnergy(true);
			result.uuid = uuid;
		}
			
		return result;
	}

	@Override
	protected void onPostExecute(DeviceEnergy result) {
		mIsRunning = false;
	}
	
	public boolean isRunning() {
		return mIsRunning;
	}

	/**
	 * Reads the whole stream line by line and joins the lines without breaks, then walks the pull
	 * events. START_DOCUMENT creates the result, a Body tag opens the body section, and a Fault
	 * tag returns a fault at once. Unit, Value and TimeStamp each take the text of their element.
	 * Tag names match without regard to case.
	 */
	private DeviceEnergy parseDeviceEnergy(InputStream inputStream)
			throws IOException, XmlPullParserException {
		// InputStreamReader here uses the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream));
		String tmp;
		StringBuilder xml = new StringBuilder();
		while ((tmp = br.readLine()) != null)
			xml.append(tmp);
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(new StringReader(xml.toString()));
		int eventType = xpp.getEventType();

		DeviceEnergy result = null;
		boolean positionInBody = false;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				result = new DeviceEnergy();
				break;
			case XmlPullParser.START_TAG:
				String xmlNodeName = xpp.getName();
				if (xmlNodeName.equalsIgnoreCase(BODY)) {
					positionInBody = true;
				} else if (xmlNodeName.equalsIgnoreCase(FAULT)) {
					return new DeviceEnergy(true);
				} else if (xmlNodeName.equalsIgnoreCase(TIME_STAMP)) {
					// TimeStamp is taken only after a Body tag has been seen, while Unit and Value
					// are taken wherever they appear. A later element of the same name overwrites
					// an earlier one.
					if (positionInBody) {
						result.timeStamp = xpp.nextText();
					}
				} else if (xmlNodeName.equalsIgnoreCase(UNIT)) {
					result.unit = xpp.nextText();
				} else if (xmlNodeName.equalsIgnoreCase(VALUE)) {
					result.value = xpp.nextText();
				}
				break;
			}
			eventType = xpp.next();
		}

		return result;
	}

}

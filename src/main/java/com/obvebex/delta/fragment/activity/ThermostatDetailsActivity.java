/*
 * Shows one thermostat's room temperature, setpoint and next scheduled event, and lets the user
 * change the setpoint in steps of 0.5. The Device comes from the launching intent and must be
 * present before initComponents and getData read it. Each click changes currentSetpoint locally
 * and, through a static Handler, sends it 3 seconds later with SetThermostatTask. On success the
 * handler schedules a re-read 20 seconds later through getData(true). getData also loads the
 * schedule of online devices and picks the next event with getNextEvent.
 */
package com.obvebex.delta.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvebex.delta.R;
import com.obvebex.delta.connection.soap.parser.SetpointPullParser;
import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.entities.Schedule;
import com.obvebex.delta.entities.Thermostat;
import com.obvebex.delta.tasks.GetScheduleTask;
import com.obvebex.delta.tasks.SetThermostatTask;
import com.obvebex.delta.tasks.SetpointTask;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Controls all UI changes on thermostats screen.
 */
public class ThermostatDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = ThermostatDetailsActivity.class.getSimpleName();
	public static final String DEVICE = "device";

	private Button mRefresh;
	private TextView mTitle;
	private ImageButton mTMinus, mTPlus;
	/**
	 * Resource ids used as case labels in onClick.
	 */
	private static final int TEMPERATURE_MINUS = R.id.thermostat_t_minus;
	private static final int TEMPERATURE_PLUS = R.id.thermostat_t_plus;

	private TextView mCurrentTemp;
	private TextView mSetpoint;
	private TextView mNextSchedule;

	private View mPlotView;
	private View mAddToFavorite;

	private Device device;
	private Thermostat thermostat;
	private DataBaseHelper helper;
	/**
	 * Static, so shared by all instances; sendNewSetpoint replaces it on each click and the
	 * success path replaces it again with a plain Handler for the re-read.
	 */
	private static Handler handler;
	/**
	 * Value shown and sent; set from the server in setComponentsData and changed by 0.5 per click.
	 */
	private float currentSetpoint;

	/**
	 * Reads currentSetpoint when it runs, so after several quick clicks only the last value is
	 * sent.
	 */
	private Runnable setpointRunnable = new Runnable() {

		SetThermostatTask task;

		@Override
		public void run() {
			Log.d(TAG, "Set thermostat schedule");
			task = new SetThermostatTask(ThermostatDetailsActivity.this, device.getDeviceId(), currentSetpoint) {
				@Override
				public void onThermostatSet(boolean state) {
					Log.d(TAG, "Recieved from server result = " + state);
					if (state) {
						Message message = new Message();
						message.obj = state;
						// handleMessage is called directly, so the re-read is scheduled inside
						// this callback instead of being queued.
						handler.handleMessage(message);
					}
				}
			};
			task.execute();
		}
	};

	/**
	 * Re-reads the setpoint as an update, so the response goes through the isUpdate branch of
	 * getData.
	 */
	private Runnable getSetpointState = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "Try to get new setpoint value");
			getData(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = DataBaseHelper.getInstance(this);
		initExtras();
		setContentView(R.layout.thermostat_details_activity_layout);
		initComponents();
		// First load: fills the fields without the update comparison.
		getData(false);
	}

	@Override
	public void onClick(View v) {
		// Cancels a pending send so clicks in a row restart the 3 second delay, and a pending
		// re-read of the setpoint, which would overwrite the clicked value.
		if (handler != null) {
			handler.removeCallbacks(setpointRunnable);
			handler.removeCallbacks(getSetpointState);
		}
		switch (v.getId()) {
		case TEMPERATURE_MINUS:
			// E.g. 20.0 becomes 19.5 after one minus click; the display changes at once while the
			// send waits 3 seconds.
			currentSetpoint = currentSetpoint - 0.5f;
			break;
		case TEMPERATURE_PLUS:
			currentSetpoint = currentSetpoint + 0.5f;
			break;
		}
		setNewSetpoint();
		sendNewSetpoint();
	}

	private void sendNewSetpoint() {
		// A new Handler per click; on a true result its handleMessage drops any pending send and
		// posts the re-read 20 seconds later on a fresh Handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if ((Boolean) msg.obj) {
					Log.d(TAG, "Start check new setpoint value");
					handler.removeCallbacks(setpointRunnable);
					handler = new Handler();
					handler.postDelayed(getSetpointState, 20000);
				}
				super.handleMessage(msg);
			}
		};
		handler.postDelayed(setpointRunnable, 3000);
	}

	private void setNewSetpoint() {
		// #0.0 keeps one decimal, e.g. 21.5 gives 21.5 and 7 gives 7.0.
		NumberFormat formatterSetpoint = new DecimalFormat("#0.0");
		String strSetpoint = formatterSetpoint.format(currentSetpoint);
		mSetpoint.setText(String.format(getString(R.string.thermostat_setpoint_text), strSetpoint));
	}

	/**
	 * Gets extras data sent from parent screen.
	 */
	private void initExtras() {
		if (getIntent().getExtras() != null) {
			// Without extras device stays null.
			device = (Device) getIntent().getExtras().getParcelable(DEVICE);
		}
	}

	/**
	 * Initializes all visible components.
	 */
	private void initComponents() {

		mCurrentTemp = (TextView) findViewById(R.id.thermostat_curret_temp);
		mSetpoint = (TextView) findViewById(R.id.thermostat_setpoint);
		mRefresh = (Button) findViewById(R.id.refresh);
		mRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData(false);
			}
		});
		mTitle = (TextView) findViewById(R.id.plug_title);
		mTitle.setText(device.getName());

		mTMinus = (ImageButton) findViewById(TEMPERATURE_MINUS);
		mTMinus.setOnClickListener(this);
		mTPlus = (ImageButton) findViewById(TEMPERATURE_PLUS);
		mTPlus.setOnClickListener(this);
		// Offline thermostats get disabled plus and minus buttons.
		if (!device.isOnline()) {
			mTPlus.setEnabled(false);
			mTMinus.setEnabled(false);
		}
		mNextSchedule = (TextView) findViewById(R.id.thermostat_next_schedule);

		mPlotView = findViewById(R.id.thermostat_plot);
		mPlotView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ThermostatDetailsActivity.this, ThermostatPlotActivity.class);
				intent.putExtra(DEVICE, device);
				startActivity(intent);
			}
		});
		mAddToFavorite = findViewById(R.id.add_to_favourite);
		// Icon and text show the favourite state at open; the click listener toggles the database
		// entry and swaps both.
		if (helper.isDeviceInFavourites(device)) {
			((ImageView) mAddToFavorite.findViewById(R.id.add_favorite_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ico_add_to_favorites_checked));
			((TextView) mAddToFavorite.findViewById(R.id.add_to_favorite_text)).setText(getString(R.string.favorite_delete_from_favorite));
		}
		mAddToFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!helper.isDeviceInFavourites(device)) {
					helper.addToFavourite(device);
					((ImageView) mAddToFavorite.findViewById(R.id.add_favorite_icon)).setImageDrawable(getResources().getDrawable(
							R.drawable.ico_add_to_favorites_checked));
					((TextView) mAddToFavorite.findViewById(R.id.add_to_favorite_text)).setText(getString(R.string.favorite_delete_from_favorite));
				} else {
					helper.deleteFavouriteDevice(device);
					((ImageView) mAddToFavorite.findViewById(R.id.add_favorite_icon))
							.setImageDrawable(getResources().getDrawable(R.drawable.ico_add_to_favorites));
					((TextView) mAddToFavorite.findViewById(R.id.add_to_favorite_text)).setText(getString(R.string.favorite_add_to_favorite));
				}
			}
		});
	}

	/**
	 * Sets data to visible components
	 * 
	 */
	private void setComponentsData() {
		// Rounds room temperature to one decimal, e.g. 21.46 becomes 214.6, then 215, then 21.5.
		mCurrentTemp.setText(String.format(getString(R.string.thermostat_format_temp), (float) (Math.round(thermostat.getRoomTemperature() * 10)) / 10));
		NumberFormat formatterSetpoint = new DecimalFormat("#0.0");
		String strSetpoint = formatterSetpoint.format(thermostat.getSetpoint().getSetpoint());
		// The server value becomes the base for the next plus or minus clicks.
		currentSetpoint = thermostat.getSetpoint().getSetpoint();
		mSetpoint.setText(String.format(getString(R.string.thermostat_setpoint_text), strSetpoint));
	}

	/**
	 * Sends request to get current setpoint value for thermostat and schedule.
	 */
	private void getData(final boolean isUpdate) {
		// isUpdate is passed to the task and also selects the comparison branch below.
		SetpointTask task = new SetpointTask(this, device.getDeviceId(), isUpdate) {
			@Override
			public void onSetpointResult(String result, boolean state) {
				if (state) {
					if (result != null) {
						SetpointPullParser parser = new SetpointPullParser(result);
						try {
							parser.parse();
							thermostat = parser.getThermostat();
							setComponentsData();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A parse failure leaves thermostat at its previous value, which is null
						// on the first load.
						if (isUpdate && thermostat != null) {
							Log.d(TAG, "Got new setpoint value");
							if (currentSetpoint != thermostat.getSetpoint().getSetpoint()) {
								Log.d(TAG, "values are not the same!");
								Log.i(TAG, "Current setpoitnt = " + currentSetpoint + " new setpoint recieved from server = "
										+ thermostat.getSetpoint().getSetpoint());
								NumberFormat formatterSetpoint = new DecimalFormat("#0.0");
								String strSetpoint = formatterSetpoint.format(thermostat.getSetpoint().getSetpoint());
								currentSetpoint = thermostat.getSetpoint().getSetpoint();
								mSetpoint.setText(String.format(getString(R.string.thermostat_setpoint_text), strSetpoint));
							}
						}
					}
				}
				super.onSetpointResult(result, state);
			}
		};
		task.execute();
		// The schedule is fetched only for online devices; offline ones show the empty-schedule
		// text.
		if (device.isOnline()) {

			new GetScheduleTask(this, device.getDeviceId()) {
				@Override
				public void onSchedule(List<Schedule> schedules) {
					if (schedules != null && schedules.size() > 0) {
						Calendar calendar = Calendar.getInstance();
						NumberFormat mformat = new DecimalFormat("00");

						// Calendar counts Sunday as 1, so this gives Monday 1 through Saturday 6
						// and Sunday 0, which the next check turns into 7, matching the first
						// timestamp digit.
						int currentDay = (calendar.get(Calendar.DAY_OF_WEEK) - 1);

						if (currentDay == 0) {
							currentDay = 7;
						}
						String hh = mformat.format(calendar.get(Calendar.HOUR_OF_DAY));
						String mm = mformat.format(calendar.get(Calendar.MINUTE));

						// Timestamps are day digit, then HH, then mm, e.g. Wednesday 08:05 gives
						// 30805, so numeric comparison orders events across the week.
						String currentTime = currentDay + hh + mm;
						Log.i(TAG, "Current time = " + currentTime);
						Schedule nextEvent = getNextEvent(schedules, currentTime);

						NumberFormat valueFormat = new DecimalFormat("#0.00");
						String strValue = valueFormat.format(nextEvent.getValue());
						int day = Integer.parseInt(nextEvent.getTimestamp().substring(0, 1));
						// An event on today's weekday but earlier than now is a week away; Monday
						// follows Sunday.
						if (currentDay == day && Integer.valueOf(nextEvent.getTimestamp()) > Integer.valueOf(currentTime)) {
							setScheduleText(R.string.thermostat_today_schedule, nextEvent);
						} else if (currentDay % 7 + 1 == day) {
							setScheduleText(R.string.thermostat_tomorrow_schedule, nextEvent);
						} else {
							// Day after tomorrow
							calendar.add(Calendar.DATE, day > currentDay ? day - currentDay : 7 - (currentDay - day));
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM", Locale.US);
							// Hour is digits 1 to 2 and minute the rest, e.g. 30805 gives 08:05.
							String hourStr = nextEvent.getTimestamp().substring(1, 3);
							String minuteStr = nextEvent.getTimestamp().substring(3, nextEvent.getTimestamp().length());
							mNextSchedule.setText(String.format(getString(R.string.thermostat_day_after_schedule), strValue, sdf.format(calendar
									.getTime()), hourStr + ":" + minuteStr));
						}

					}
				}
			}.execute();
		} else {
			mNextSchedule.setText(getString(R.string.empty_next_schedule));
		}

	}

	private void setScheduleText(int textID, Schedule nextEvent) {
		NumberFormat valueFormat = new DecimalFormat("#0.00");
		String timeStamp = nextEvent.getTimestamp();
		String strValue = valueFormat.format(nextEvent.getValue());
		String hourStr = timeStamp.substring(1, 3);
		String minuteStr = timeStamp.substring(3, timeStamp.length());
		String resultValue = String.format(getString(textID), strValue, hourStr + ":" + minuteStr);
		Log.d("result value: ", resultValue);
		mNextSchedule.setText(resultValue);
	}

	/**
	 * Returns the smallest timestamp later than currentTime; when none is later this week, it
	 * wraps to the earliest timestamp. E.g. events 10700 and 51800 at 60900 return 10700.
	 */
	private Schedule getNextEvent(List<Schedule> schedules, String currentTime) {
		Schedule result = null;
		// Needs a non-empty list; the caller checks this before calling.
		Schedule first = schedules.get(0);
		for (Schedule event : schedules) {
			if (result != null && Integer.valueOf(event.getTimestamp()) > Integer.valueOf(currentTime)
					&& Integer.valueOf(event.getTimestamp()) < Integer.valueOf(result.getTimestamp())) {
				result = event;
			} else if (result == null && Integer.valueOf(event.getTimestamp()) > Integer.valueOf(currentTime)) {
				result = event;
			}
			if (Integer.valueOf(first.getTimestamp()) > Integer.valueOf(event.getTimestamp())) {
				first = event;
			}
		}
		if (result != null) {
			first = result;
		}
		return first;
	}
}

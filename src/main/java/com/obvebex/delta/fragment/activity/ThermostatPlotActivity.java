/*
 * Shows a thermostat's history as a plot of two series, measured temperature and setpoint, over a
 * day, week, month or year. onCreate reads the Device from the intent, inflates the layout, wires
 * the buttons and starts one background task per series for today. Each task's callback hands its
 * list of charges to the plot. A period button marks itself selected, restarts both tasks for that
 * period, rewrites the date label and switches the plot type. Refresh reruns the tasks for
 * whichever button is in lastSelectedButton without touching the label. The two legend entries
 * toggle each series on and off.
 */
package com.obvebex.delta.fragment.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvebex.delta.R;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.tasks.GetSetpointHistoryTask;
import com.obvebex.delta.tasks.enums.ThermostatPeriod;
import com.obvebex.delta.tasks.enums.ThermostatValue;
import com.obvebex.delta.utils.SharedPreferencesUtils;
import com.obvebex.delta.views.ThermostatPlotView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ThermostatPlotActivity extends BaseFragmentActivity implements OnClickListener {

	private static final String TAG = ThermostatPlotActivity.class.getSimpleName();

	/**
	 * These alias the period buttons' view ids so that the switch statements below can match a
	 * clicked view's id directly.
	 */
	private static final int DAY = R.id.day;
	private static final int WEEK = R.id.week;
	private static final int MONTH = R.id.month;
	private static final int YEAR = R.id.year;

	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000.
	 */
	private static final long ONE_DAY = 86400000L;
	/**
	 * Seven times ONE_DAY.
	 */
	private static final long ONE_WEEK = 604800000L;

	/**
	 * Intent extra key under which the Parcelable Device is passed in.
	 */
	public static final String DEVICE = "device";

	private ThermostatPlotView mPlot;
	private Button mRefresh;

	private Button dayButton;
	private Button weekButton;
	private Button monthButton;
	private Button yearButton;

	private TextView date;

	/**
	 * Set to the day button during initComponents, so refresh always has an id to switch on.
	 */
	private Button lastSelectedButton;

	private Device device;
	private SharedPreferencesUtils utils;

	private Calendar calendar;
	private int month;

	private String[] monthNames;
	
	/**
	 * These flags mirror what the plot is told to show; both start true and are flipped by
	 * PlotClickListener.
	 */
	private boolean showSetpoint = true;
	private boolean showTemperature = true;
	private int firstDayOfWeek = 0;
	private String locale = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the tasks are started below, because both tasks read
		// device.getDeviceId().
		initExtras();
		setContentView(R.layout.thermostat_plot_activity_layout);

		monthNames = getResources().getStringArray(R.array.full_name_of_month_);

		calendar = Calendar.getInstance();

		initComponents();

		// The initial load matches the day button and DAY plot type that initComponents
		// preselects.
		startTemperatureTask(ThermostatValue.VALUE_TEMPERATURE, ThermostatPeriod.TODAY);
		startSetpointTask(ThermostatValue.VALUE_SETPOINT, ThermostatPeriod.TODAY);
	}

	private void initExtras() {
		if (getIntent().getExtras() != null) {
			device = getIntent().getExtras().getParcelable(DEVICE);
		}
	}

	private void initComponents() {
		mRefresh = (Button) findViewById(R.id.refresh);
		mRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This reloads data for the current period only; the date label and plot type stay
				// as they are.
				startRefresf(lastSelectedButton.getId());
			}
		});

		dayButton = (Button) findViewById(R.id.day);
		dayButton.setOnClickListener(this);

		weekButton = (Button) findViewById(R.id.week);
		weekButton.setOnClickListener(this);

		monthButton = (Button) findViewById(R.id.month);
		monthButton.setOnClickListener(this);

		yearButton = (Button) findViewById(R.id.year);
		yearButton.setOnClickListener(this);
		
		findViewById(R.id.thermostat_plot_setpoint).setOnClickListener(new PlotClickListener());
		findViewById(R.id.thermostat_plot_temperature).setOnClickListener(new PlotClickListener());

		// Marks the day button without firing onClick, so no extra tasks start here.
		setSelectedButton(R.id.day);

		mPlot = (ThermostatPlotView) findViewById(R.id.plot);
		mPlot.setPlotType(ThermostatPlotView.DAY);
		mPlot.setSubType(ThermostatPlotView.VALUE_CELSI);

		date = (TextView) findViewById(R.id.date);
		SimpleDateFormat sdf;
		// Dutch puts the month first ("MMM dd"); every other language gets English month names in
		// "dd MMM" order.
		if (Locale.getDefault().getLanguage().equals("nl")) {
			locale = "nl";
			sdf = new SimpleDateFormat("MMM dd", new Locale(locale));
		} else {
			locale = "en";
			sdf = new SimpleDateFormat("dd MMM", new Locale(locale));
		}
		date.setText(sdf.format(new Date()));
	}

	private void startTemperatureTask(ThermostatValue value, ThermostatPeriod period) {
		// The last constructor argument is true here and false in the setpoint task; it is the
		// only difference besides the value type and the callback.
		new GetSetpointHistoryTask(this, value, period, device.getDeviceId(), true) {
			@Override
			public void onSetpointResult(List<Charge> charges, boolean state) {
				// If the fetch fails or returns null, the plot keeps whatever temperature series
				// it already had.
				if (state && charges != null) {
					mPlot.setTemperature(charges);
					Log.d(TAG, "Temperature size = " + charges.size());
				}
			}
		}.execute();
	}

	private void startSetpointTask(ThermostatValue value, ThermostatPeriod period) {
		new GetSetpointHistoryTask(this, value, period, device.getDeviceId(), false) {
			@Override
			public void onSetpointResult(List<Charge> charges, boolean state) {
				// Each callback replaces only its own series, so the setpoint and temperature
				// lists are set independently.
				if (state && charges != null) {
					mPlot.setSetpoint(charges);
					Log.d(TAG, "Setpoint size = " + charges.size());
				}
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The subtype goes back to Celsius on every period change.
		mPlot.setSubType(ThermostatPlotView.VALUE_CELSI);
		selectButton(v);
		startTask(v.getId());
	}

	/**
	 * The cast assumes only the four period buttons use this listener.
	 */
	private void selectButton(View view) {
		if (lastSelectedButton != null) {
			lastSelectedButton.setSelected(false);
		}
		lastSelectedButton = (Button) view;
		((Button) view).setSelected(true);
	}

	private void setSelectedButton(int id) {
		switch (id) {
		case DAY:
			dayButton.setSelected(true);
			lastSelectedButton = dayButton;
			break;
		case WEEK:
			weekButton.setSelected(true);
			lastSelectedButton = weekButton;
			break;
		case MONTH:
			monthButton.setSelected(true);
			lastSelectedButton = monthButton;
			break;
		case YEAR:
			yearButton.setSelected(true);
			lastSelectedButton = yearButton;
			break;

		default:
			break;
		}
	}

	/**
	 * Refresh follows the same switch as startTask but only starts the two fetches.
	 */
	private void startRefresf(int id) {
		switch (id) {
		case DAY:
			startTemperatureTask(ThermostatValue.VALUE_TEMPERATURE, ThermostatPeriod.TODAY);
			startSetpointTask(ThermostatValue.VALUE_SETPOINT, ThermostatPeriod.TODAY);
			break;
		case WEEK:
			startTemperatureTask(ThermostatValue.VALUE_TEMPERATURE, ThermostatPeriod.LAST_WEEK);
			startSetpointTask(ThermostatValue.VALUE_SETPOINT, ThermostatPeriod.LAST_WEEK);
			break;
		case MONTH:
			startTemperatureTask(ThermostatValue.VALUE_TEMPERATURE, ThermostatPeriod.LAST_MONTH);
			startSetpointTask(ThermostatValue.VALUE_SETPOINT, ThermostatPeriod.LAST_MONTH);
			break;
		case YEAR:
			startTemperatureTask(ThermostatValue.VALUE_TEMPERATURE, ThermostatPeriod.LAST_YEAR);
			startSetpointTask(ThermostatValue.VALUE_SETPOINT, ThermostatPeriod.LAST_YEAR);
			break;
		default:
			break;
		}
	}

	/**
	 * For each period, this starts both fetches, writes the range into the date label and sets the
	 * plot type; the formatter is rebuilt each call so it follows the current default language.
	 */
	private void startTask(int id) {
		SimpleDateFormat sdf;
		if (Locale.getDefault().getLanguage().equals("nl")) {
			locale = "nl";
			sdf = new SimpleDateFormat("MMM dd", new Locale(locale));
		} else {
			locale = "en";
			sdf = new SimpleDateFormat("dd MMM", new Locale(locale));
		}

		switch (id) {
		case DAY:
			startTemperatureTask(ThermostatValue.VALUE_TEMPERATURE, ThermostatPeriod.TODAY);
			startSetpointTask(ThermostatValue.VALUE_SETPOINT, ThermostatPeriod.TODAY);
			date.setText(sdf.format(new Date()));
			mPlot.setPlotType(ThermostatPlotView.DAY);
			break;
		case WEEK:
			startTemperatureTask(ThermostatValue.VALUE_TEMPERATURE, ThermostatPeriod.LAST_WEEK);
			startSetpointTask(ThermostatValue.VALUE_SETPOINT, ThermostatPeriod.LAST_WEEK);
			long currentTime = new Date().getTime();
			// The Calendar day is renumbered Monday = 1 through Sunday = 7. This uses the calendar
			// field, set in onCreate or by the last month click, while currentTime is read fresh.
			long currentDayOfWeek = CalendarUtils.getNormalDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
			// On a Wednesday (3), this steps back 3 days to last Sunday and then one more week,
			// which lands on the Sunday before that.
			long startDate = currentTime - ((currentDayOfWeek) * ONE_DAY) - ONE_WEEK;
			long endDate = startDate + ONE_WEEK;
			// Adding one day to startDate gives the Monday of the previous week, and endDate is
			// last Sunday, so the label covers the last full Monday-to-Sunday week.
			date.setText(sdf.format(new Date(startDate + ONE_DAY)) + " - " + sdf.format(new Date(endDate)));
			mPlot.setPlotType(ThermostatPlotView.WEEK);
			break;
		case MONTH:
			startTemperatureTask(ThermostatValue.VALUE_TEMPERATURE, ThermostatPeriod.LAST_MONTH);
			startSetpointTask(ThermostatValue.VALUE_SETPOINT, ThermostatPeriod.LAST_MONTH);
			// The calendar field is refreshed here only, so later week and year labels use this
			// moment.
			calendar = Calendar.getInstance();
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			int lastDayOfCurrentMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

			// On any day before the month's last, the label spans the previous month and this one.
			// On day 15 of a 31-day March it reads monthNames[1] - monthNames[2]. On day 31 only
			// monthNames[2] appears.
			if ((lastDayOfCurrentMonth - currentDay) > 0) {
				// January (0) wraps to December (11); monthNames needs twelve entries indexed like
				// Calendar.MONTH.
				int previousMonth = calendar.get(Calendar.MONTH) - 1 < 0 ? 11 : calendar.get(Calendar.MONTH) - 1;
				date.setText(monthNames[previousMonth] + " - " + monthNames[calendar.get(Calendar.MONTH)]);
			} else {
				date.setText(monthNames[calendar.get(Calendar.MONTH)]);
			}
			mPlot.setPlotType(ThermostatPlotView.MONTH);
			break;
		case YEAR:
			startTemperatureTask(ThermostatValue.VALUE_TEMPERATURE, ThermostatPeriod.LAST_YEAR);
			startSetpointTask(ThermostatValue.VALUE_SETPOINT, ThermostatPeriod.LAST_YEAR);
			int currentMonth = calendar.get(Calendar.MONTH);

			// Outside December the label spans two years, for example Y-1 - Y. In December it
			// shows only the current year.
			if (currentMonth != Calendar.DECEMBER) {
				date.setText((calendar.get(Calendar.YEAR) - 1) + " - " + calendar.get(Calendar.YEAR));
			} else {
				date.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			}
			mPlot.setPlotType(ThermostatPlotView.YEAR);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each legend entry toggles one series. The icon and title are looked up inside the clicked
	 * view, and the plot is told the new flag.
	 */
	private class PlotClickListener implements OnClickListener {

		@Override
		public void onClick(View v) { 
			switch (v.getId()) {
			case R.id.thermostat_plot_setpoint:
				ImageView setpointIcon = (ImageView) v.findViewById(R.id.thermostat_setpoint_icon);
				TextView setpointTitle = (TextView) v.findViewById(R.id.thermostat_setpoint_title);
				if (showSetpoint) {
					// Hiding a series greys out its icon and title.
					setpointIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.value_unactive));
					setpointTitle.setTextColor(getResources().getColor(R.color.light_gray));
					showSetpoint = false;
					mPlot.setShowSetpoint(showSetpoint);
				} else {
					// When it is shown again, the setpoint uses the value_active drawable and
					// temperature uses temperature_active.
					setpointIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.value_active));
					setpointTitle.setTextColor(getResources().getColor(R.color.dark_gray));
					showSetpoint = true;
					mPlot.setShowSetpoint(showSetpoint);
				}
				break;
			case R.id.thermostat_plot_temperature:
				ImageView temperatureIcon = (ImageView) v.findViewById(R.id.thermostat_temperature_icon);
				TextView temperatureTitle = (TextView) v.findViewById(R.id.thermostat_temperature_title);
				if (showTemperature) {
					temperatureIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.value_unactive));
					temperatureTitle.setTextColor(getResources().getColor(R.color.light_gray));
					showTemperature = false;
					mPlot.setShowTemperature(showTemperature);
				} else {
					temperatureIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.temperature_active));
					temperatureTitle.setTextColor(getResources().getColor(R.color.dark_gray));
					showTemperature = true;
					mPlot.setShowTemperature(showTemperature);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Holds only static helpers, used by startTask to number weekdays from Monday.
	 */
	private static class CalendarUtils {
		
		private static final int MONDAY = 1;
		private static final int TUESDAY = 2;
		private static final int WEDNESDAY = 3;
		private static final int THURSDAY = 4;
		private static final int FRIDAY = 5;
		private static final int SATURDAY = 6;
		private static final int SUNDAY = 7;
		
		/**
		 * Calendar numbers SUNDAY as 1 through SATURDAY as 7. This returns Monday-first numbers
		 * instead, so Calendar.SUNDAY (1) gives 7 and Calendar.MONDAY (2) gives 1.
		 */
		public static int getNormalDayOfWeek(int dayOfWeek) {
			
			// Any value outside Calendar's seven day constants falls through and returns 1.
			int normalDay = MONDAY;
			
			switch (dayOfWeek) {
			case Calendar.MONDAY:
				normalDay = MONDAY;
				break;
			case Calendar.TUESDAY:
				normalDay = TUESDAY;
				break;
			case Calendar.WEDNESDAY:
				normalDay = WEDNESDAY;
				break;
			case Calendar.THURSDAY:
				normalDay = THURSDAY;
				break;
			case Calendar.FRIDAY:
				normalDay = FRIDAY;
				break;
			case Calendar.SATURDAY:
				normalDay = SATURDAY;
				break;
			case Calendar.SUNDAY:
				normalDay = SUNDAY;
				break;

			default:
				break;
			}
			
			return normalDay;
		}
		
		public static int getDaysInMonth(int month) {
			
			int days = 30;
			
			switch (month) {
			case 1:
				days = 28;
				break;
			case 3:
				days = 31;
				break;
			case 5:
				days = 31;
				break;
			case 7:
				days = 31;
				break;
			case 9:
				days = 31;
				break;
			case 11:
				days = 31;
				break;

			default:
				break;
			}
			
			return days;
		}
		
	}

}

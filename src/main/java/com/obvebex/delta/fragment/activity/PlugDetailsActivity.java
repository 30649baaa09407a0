/*
 * Shows one metered device, or the combined total of one metering kind, with today's usage and
 * average, a power switch, a favourites toggle, a link to a chart screen and an optional live
 * usage reading. onCreate reads the intent extras into fields and then builds the views from them,
 * so the later steps depend on type, isTotal and mDevice being set first. Refresh, switch and live
 * usage each start a background task whose reply comes back through a listener method here. Charge
 * replies are summed into value and average and reformatted by setValues, switch replies update
 * the device state shared with the application, and live usage replies drive a short polling loop.
 * The handler, lock and flag fields keep each live usage check to one visible result per tap.
 */
package com.obvebex.delta.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvebex.delta.R;
import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.connection.soap.parser.ChargeErrorPullParser;
import com.obvebex.delta.connection.soap.parser.ChargePullParser;
import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.entities.DeviceEnergy;
import com.obvebex.delta.entities.DeviceType;
import com.obvebex.delta.tasks.GetDeviceEnergyTask;
import com.obvebex.delta.tasks.GetDeviceHistoryPerQuaterTask;
import com.obvebex.delta.tasks.SwitchTask;
import com.obvebex.delta.tasks.callback.CommonListener;
import com.obvebex.delta.tasks.callback.HistoryCallbackListener;
import com.obvebex.delta.tasks.callback.OnPlugStateChangeListener;
import com.obvebex.delta.tasks.callback.PlugStatusListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class PlugDetailsActivity extends BaseFragmentActivity implements View.OnClickListener, CommonListener, OnPlugStateChangeListener, PlugStatusListener, HistoryCallbackListener {

	private static final String      TAG = "PlugDetailsActivity";
	/**
	 * Pattern for the live usage figure, with at most one decimal: a reading of "123.456" is shown
	 * as 123.5.
	 */
	private static final String 	 LIVI_USAGE_VALUE_PATTERN = "###.#";
	
	@Deprecated
	public static final String       PLUG                  = "plug";
	@Deprecated
	public static final String       CHARGE                = "charge";
	/**
	 * Extra keys read in getContent and written again when the chart screen is opened.
	 */
	public static final String       DEVICE                = "device";
	public static final String       DEVICE_TYPE           = "device_type";
	public static final String		 IS_TOTAL              = "is_total";

	private ViewGroup                charts;
	private ViewGroup                mSwichContainer;
	private Button                   mRefresh;
	private TextView                 mUsage;
	private TextView                 mAverage;
	private TextView                 title;
	private TextView 				 consomptionTitle;
	private View 					 mAddToFavourite;
	private SwitchTask               switchTask;
	private ImageView                plugDetailIcon;
	private ToggleButton             state;
	/** Current device */
	private Device                   mDevice;
	/*
	 * value and average first valute coming in 
	 * is hourly bassed value, 
	 * after refreshing it change and send values in kWh  
	 * */
	private float                    value;
	private float                    average;
	/**
	 * Metering kind as a lower-case DeviceType name such as "gas", "water" or "electricity"; any
	 * other value is handled as electricity consumption.
	 */
	private String                   type;
	private DataBaseHelper           helper;
	/**
	 * True when the screen shows a total for a kind rather than one device; titles, icons and the
	 * request ids then come from type instead of mDevice.
	 */
	private boolean                  isTotal;
	/**
	 * Set by a total refresh so that setValues divides the next total result by 1000 once, then
	 * cleared there.
	 */
	private boolean                  isRefresh;
	private View mLiveUsageContainer;
	private TextView mLiveUsageLabel; 
	private View mLiveUsageRefresh;
	private View mLiveUsagePregress;
	private GetDeviceEnergyTask mGetDeviceEnergyTask;
	/**
	 * Runs the 20 second deadline and the one second repolls; all its pending work is dropped in
	 * onDestroy.
	 */
	private Handler mLiveUsageHandler = new Handler();
	/**
	 * Deadline in milliseconds for one live usage check, counted from mExecutedTime.
	 */
	private static final int LIVE_USAGE_DELAY = 20 * 1000;
	/**
	 * Guards mValueChanged so only the first of the early result and the deadline writes the
	 * label.
	 */
	private Object mLock = new Object();
	private boolean mValueChanged = false;
	/**
	 * Baseline reading of the current check; null until a reply without fault arrives, and
	 * replaced by a newer one whose timeStamp differs.
	 */
	private DeviceEnergy mFirstValue = null;
	/**
	 * Wall clock time the current check began, used to decide whether another poll still fits
	 * before the deadline.
	 */
	private long mExecutedTime = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_details_screen_layout);
		helper = DataBaseHelper.getInstance(this);
		final Bundle bundle = getIntent().getExtras();
		// getContent must come before initComponents, which reads type, isTotal and mDevice to
		// choose titles, icons and units.
		getContent(bundle);
		initComponents();

		// getParcelable gives null when the extras carry no device, so the live usage row stays
		// hidden then; it is shown only for an online device that supports live usage.
		if(mDevice != null) {
			if(mDevice.isLiveUsage() && mDevice.isOnline()) {
				mLiveUsageContainer.setVisibility(View.VISIBLE);
			}
		}
	};




	private void initComponents() {
		mUsage = (TextView) findViewById(R.id.current);
		consomptionTitle = (TextView) findViewById(R.id.cons);
		mAverage = (TextView) findViewById(R.id.average);
		title = (TextView) findViewById(R.id.plug_title);
		charts = (ViewGroup) findViewById(R.id.charts);
		mRefresh = (Button) findViewById(R.id.refresh);
		mSwichContainer = (ViewGroup) findViewById(R.id.swich);
		plugDetailIcon = (ImageView) findViewById(R.id.plug_detailt_icon);
		state = (ToggleButton) findViewById(R.id.switch_state);
		mLiveUsageContainer = findViewById(R.id.live_usage_container);
		mLiveUsageLabel = (TextView) findViewById(R.id.live_usage_label);
		mLiveUsageRefresh  = findViewById(R.id.live_usage_refresh);
		mLiveUsagePregress = findViewById(R.id.live_usage_progress);
		mLiveUsageRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLiveUsageRefresh();
			}
		});

		// Totals hide the switch and pick icon and title from type alone; any type other than gas,
		// water or electricity means consumption.
		if (isTotal) {
			mSwichContainer.setVisibility(ViewGroup.GONE);
			if (type.equals(DeviceType.GAS.name().toLowerCase())) {
				plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_gas_on));
				title.setText(getResources().getString(R.string.gas));

			} else if (type.equals(DeviceType.WATER.name().toLowerCase())) {
				plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_water_on));
				title.setText(getResources().getString(R.string.water));
			} else if (type.equals(DeviceType.ELECTRICITY.name().toLowerCase())) {
				plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_generator_on));
				title.setText(getResources().getString(R.string.electricity_prod));
				consomptionTitle.setText(getString(R.string.production_long));
			} else {
				plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_gen_on));
				title.setText(getResources().getString(R.string.electricity_cons));
			}
		} else {
			title.setText(mDevice.getName());
			// A device's switch row is hidden when it is offline or not switchable, though the
			// toggle still mirrors its stored on state.
			if (!(mDevice.isOnline())) {
				mSwichContainer.setVisibility(ViewGroup.GONE);
			}
			state.setChecked(mDevice.isSwitchedOn());
			state.setOnClickListener(this);
			if(!mDevice.isSwitchable()){
				mSwichContainer.setVisibility(ViewGroup.GONE);
			}
			// determening plug image
			if(mDevice.isOnline()) {
				if (mDevice.isSwitchedOn()) {
					if (mDevice.getMeteringType().equals(DeviceType.ELECTRICITY.name().toLowerCase())) {
						if (mDevice.isProducer()) {
							plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_generator_on));
						} else {
							plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_gen_on));
						}
					} else if (mDevice.getMeteringType().equals(DeviceType.GAS.name().toLowerCase())) {
						plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_gas_on));
					} else if (mDevice.getMeteringType().equals(DeviceType.WATER.name().toLowerCase())) {
						plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_water_on));
					} else {
						if(mDevice.isCenterMeter()){
						plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_gen_on));
						}else{
						plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.plug));
						}
					}
				} else {
					if (mDevice.getMeteringType().equals(DeviceType.ELECTRICITY.name().toLowerCase())) {
						if (mDevice.isProducer()) {
							plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_generator_off));
						} else {
							plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_gen_off));
						}
					} else if (mDevice.getMeteringType().equals(DeviceType.GAS.name().toLowerCase())) {
						plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_gas_off));
					} else if (mDevice.getMeteringType().equals(DeviceType.WATER.name().toLowerCase())) {
						plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_water_off));
					} else {
						if(mDevice.isCenterMeter()){
						plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_gen_off));
						}else{
						plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.plug_disable));
						}
					}
				}
			}else {
				if (mDevice.getMeteringType().equals(DeviceType.ELECTRICITY.name().toLowerCase())) {
					if (mDevice.isProducer()) {
						plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_generator_offline));
					} else {
						plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_gen_offline));
					}
				} else if (mDevice.getMeteringType().equals(DeviceType.GAS.name().toLowerCase())) {
					plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_gas_off));
				} else if (mDevice.getMeteringType().equals(DeviceType.WATER.name().toLowerCase())) {
					plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_water_off));
				} else {
					if(mDevice.isCenterMeter()){
					plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_gen_offline));
					}else{
					plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.plug_offline));
					}
				}
			}
		}
		mRefresh.setOnClickListener(this);
		charts.setOnClickListener(this);
		// setValues runs once here with the values from the intent, before any refresh.
		setValues();

		// add to favourite
		mAddToFavourite = findViewById(R.id.add_to_favourite);
		// The favourite button starts from the database state and is hidden for totals, which have
		// no single device to store.
		if (!isTotal) {
			if (helper.isDeviceInFavourites(mDevice)) {
				((ImageView) mAddToFavourite.findViewById(R.id.add_favorite_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ico_add_to_favorites_checked));
				((TextView) mAddToFavourite.findViewById(R.id.add_to_favorite_text)).setText(getString(R.string.favorite_delete_from_favorite));
			}
		} else {
			mAddToFavourite.setVisibility(View.GONE);
		}
		mAddToFavourite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap asks the database again rather than keeping a flag, so the icon and
				// text follow the stored state after every add or delete.
				if (!(helper.isDeviceInFavourites(mDevice))) {
					helper.addToFavourite(mDevice);
					((ImageView) mAddToFavourite.findViewById(R.id.add_favorite_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ico_add_to_favorites_checked));
					((TextView) mAddToFavourite.findViewById(R.id.add_to_favorite_text)).setText(getString(R.string.favorite_delete_from_favorite));
				} else {
					helper.deleteFavouriteDevice(mDevice);
					((ImageView) mAddToFavourite.findViewById(R.id.add_favorite_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ico_add_to_favorites));
					((TextView) mAddToFavourite.findViewById(R.id.add_to_favorite_text)).setText(getString(R.string.favorite_add_to_favorite));
				}
			}
		});
	}

	/**
	 * Sets values with thousands dividentevery hour bassed * 
	 * depends of meter type 
	 * 
	 * */
	private void setValues() {
		// Gas and water are shown in m³ and never scaled; everything else starts as kWh and may be
		// scaled below.
		String meters;
		if(type.equals(DeviceType.GAS.name().toLowerCase())){
			meters = " m³";
		}else if(type.equals(DeviceType.WATER.name().toLowerCase())){
			meters = " m³";
		}else{
			meters = " kWh";
		}
		String averageMeters = meters;
		
		NumberFormat formatter = new DecimalFormat("#0.00");
		if (!(type.equals(DeviceType.GAS.name().toLowerCase()))) {
			if(!(type.equals(DeviceType.WATER.name().toLowerCase()))){
			 // For one device each figure is checked against 10 on its own: 1500 becomes 1.50 kWh,
			 // while 8 stays as 8.00 Wh, and exactly 10 also stays in Wh.
			 if(!isTotal){
				if(value>10){
					this.value = (this.value / 1000);	
				}else{
					meters = " Wh";
				}
				// The average is tested separately and keeps its own unit.
				if(average>10){
					this.average = (this.average / 1000);	
				}else{
					averageMeters = " Wh";
				}
			}
			// Totals are only scaled after a refresh: the intent values are shown as they arrive,
			// and a refreshed total of 2500 becomes 2.50 kWh.
			if(isRefresh) {				
				isRefresh = false;
				if(isTotal) {
					this.value = (this.value / 1000);
					this.average = (this.average / 1000);
				}
			}
			}
		}

		// "#0.00" prints two decimals and at least one integer digit, so 0.5 shows as 0.50.
		String values = formatter.format(this.value);
		mUsage.setText(values + meters);
		mUsage.setTextSize(30);
		String average = formatter.format(this.average);
		mAverage.setText(average + averageMeters);
		mAverage.setTextSize(30);
	}

	//  get content from intent
	private void getContent(final Bundle bundle) {
		// The figures and kind come from literal keys; a missing total flag means a single device.
		mDevice = (Device) bundle.getParcelable(DEVICE);
		value = bundle.getFloat("device_usage_value");
		average = bundle.getFloat("device_value_average");
		type = bundle.getString("type");
		isTotal = bundle.getBoolean(IS_TOTAL, false);
	}

	@Override
	public void onResult(String result, boolean status) {

		// parsing result 
		final ChargePullParser parser = new ChargePullParser(result, type);
		// Charges stay null when parsing throws, so the loop is skipped and both figures are shown
		// as zero.
		List<Charge> charges = null;
		try {
			parser.parse();
			charges = parser.getCharges();
		} catch (final XmlPullParserException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		value = 0;
		average = 0;
		if (charges != null) {
			// Sums every charge in the reply: values "1200" and "300" give 1500, which setValues
			// shows as 1.50 kWh for one device.
			for(Charge charge : charges) {
				value += Float.parseFloat(charge.getValue());
				average += Float.parseFloat(charge.getAverage());
			}
		}
		// setting values inform of 0.00 kWh
		setValues();
	};

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.refresh: {
			// For totals the request carries the ids of all matching devices from the
			// application's device list, each wrapped as <arr:guid>id</arr:guid>; two gas meters
			// with ids A and B give "<arr:guid>A</arr:guid><arr:guid>B</arr:guid>".
			if (isTotal) {			
				isRefresh = true;
				StringBuilder sb = new StringBuilder();
				List<Device> devices = ObvebexApplication.devices;
				if(type.equals("gas")) {
					for(Device device : devices) {
						if(device.getMeteringType().equals(type)){
							sb.append("<arr:guid>")
							.append(device.getDeviceId())
							.append("</arr:guid>");
						}
					}
				}else if(type.equals("water")){
					for(Device device : devices) {
						if(device.getMeteringType().equals(type)) {
							sb.append("<arr:guid>")
							.append(device.getDeviceId())
							.append("</arr:guid>");
						}
					}	
				}else {
					// Consumption totals prefer center meters that are neither gas, water nor
					// producers; only when none exist are the ordinary consuming devices used, so
					// the two sets are never combined.
					if (!type.equals("electricity")) {
						sb = new StringBuilder();
						for(Device device : devices) {
							if(device.isCenterMeter() && !device.getMeteringType().equals("gas") 
									&& !device.getMeteringType().equals("water") 
									&& !device.isProducer()){
								sb.append("<arr:guid>");
								sb.append(device.getDeviceId());
								sb.append("</arr:guid>");
							}
						}
						Log.d(TAG,"1) ids = "+ sb.toString());
						if(sb.toString().equals("")){
							for(Device device : devices) {
								if(!device.getMeteringType().equals("gas") 
										&& !device.getMeteringType().equals("water") 
										&& !device.isProducer() && !device.isCenterMeter()){
									sb.append("<arr:guid>");
									sb.append(device.getDeviceId());
									sb.append("</arr:guid>");
								}
							}
						}
					}else{
						// An electricity total here means production: only center meters of that
						// kind that are producers are included.
						for(Device device : devices){
							if(device.isCenterMeter() && device.getMeteringType().equals(type) && device.isProducer()){
								sb.append("<arr:guid>")
								.append(device.getDeviceId())
								.append("</arr:guid>");;
							}
						}
					}
				}
				// TOTAL_TYPE sends the ids above as one request for all of these devices.
				GetDeviceHistoryPerQuaterTask getTask = new GetDeviceHistoryPerQuaterTask(this, sb.toString(), "Today", this, GetDeviceHistoryPerQuaterTask.TOTAL_TYPE);
				getTask.startTask();
			} else {
				// One device asks for its own history for today; the reply reaches this activity
				// through its listener methods.
				GetDeviceHistoryPerQuaterTask getTask = new GetDeviceHistoryPerQuaterTask(this, mDevice.getDeviceId(), "Today", this);
				getTask.startTask();
			}
		}
		break;

		case R.id.charts: {
			//show chart hour bassed view. 
			final Intent intent = new Intent(PlugDetailsActivity.this, PlotActivity.class);
			final Bundle extras = new Bundle();
			extras.putParcelable(PlugDetailsActivity.DEVICE, mDevice);
			extras.putString(DEVICE_TYPE, type);
			extras.putBoolean(IS_TOTAL, isTotal);
			intent.putExtras(extras);
			startActivity(intent);
		}
		break;

		case R.id.switch_state: {
			// The requested state is the opposite of mDevice's stored state, sent as "true" or
			// "false"; the toggle has already flipped itself when this runs, and onStateChange
			// keeps or undoes that.
			switchTask = new SwitchTask(this, mDevice.getDeviceId(), String.valueOf(!mDevice.isSwitchedOn()), this);
			switchTask.startTask();
			break;
		}

		default: {
			break;
		}
		}
	}

	@Override
	public void onStateChange(String result, boolean status) {
		Log.i(TAG, "Plug id='" + mDevice.getDeviceId() + "' and currnt state = " + mDevice.isSwitchedOn());
		if (status) {
			// On success both the application's copy found by id and the local copy are flipped,
			// so screens reading the shared list see the new state.
			ObvebexApplication.findDeviceById(mDevice.getDeviceId()).setSwitchedOn(!mDevice.isSwitchedOn());
			mDevice.setSwitchedOn(!mDevice.isSwitchedOn());
			// After a switch the icon uses the plug pair whatever the meter kind.
			if( mDevice.isSwitchedOn()) {
				plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.plug));	
			} else {
				plugDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.plug_disable));
			}

		} else {
			Log.i(TAG, String.valueOf(result));
			// Every failed switch leaves the plug as it was, so the toggle is rolled back and the
			// error shown, whether the reply holds a message, none, or no body at all.
			state.setChecked(!state.isChecked());
			Toast.makeText(this, getResources().getString(R.string.switch_error), Toast.LENGTH_LONG).show();
			if (result != null) {
				// The parsed error is only logged; the user sees the generic message above.
				final ChargeErrorPullParser parser = new ChargeErrorPullParser(result);
				try {
					Log.i(TAG, "Switch error: " + parser.parse());
				} catch (final XmlPullParserException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPlugStatus(String result, boolean state) {

	}


	@Override
	public void onResult(String result, boolean state, int type) {
		// A failed request or a reply that cannot be read keeps the values shown.
		if (result == null) {
			return;
		}
		// parsing result 
		final ChargePullParser parser = new ChargePullParser(result, this.type);
		List<Charge> charges = null;
		try {
			parser.parse();
			charges = parser.getCharges();
		} catch (final XmlPullParserException e) {
			e.printStackTrace();
			return;
		} catch (final IOException e) {
			e.printStackTrace();
			return;
		}
		value = 0;
		average = 0;
		if (charges != null) {
			for(Charge charge : charges) {
				value += Float.parseFloat(charge.getValue());
				average += Float.parseFloat(charge.getAverage());
			}
		}
		// setting values inform of 0.00 kWh
		setValues();
	}

	@Override
	protected void onDestroy() {
		// The live usage check and polls go with the screen.
		mLiveUsageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * One tap starts a check: progress replaces the refresh control, which keeps a second tap from
	 * starting a parallel check, the baseline and done flag are cleared, a deadline is posted 20 s
	 * ahead and the first poll is sent.
	 */
	private void onLiveUsageRefresh() {
		// show progress 
		showLiveProgress(true);
		//reset values 
		mFirstValue = null;
		mValueChanged = false;
		// run 20 sec timer that shows the result to the user
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				onLiveUsageCheckResult();
			}
		};

		// The deadline still fires after an early result; mValueChanged then makes it do nothing.
		mLiveUsageHandler.postDelayed(runnable, LIVE_USAGE_DELAY);
		mExecutedTime = System.currentTimeMillis();
		mGetDeviceEnergyTask = generateTask();
		mGetDeviceEnergyTask.execute(mDevice.getDeviceId());
	}
	
	private GetDeviceEnergyTask generateTask() {
		return new GetDeviceEnergyTask((ObvebexApplication)getApplication()) {
			@Override
			protected void onPostExecute(DeviceEnergy result) {
				super.onPostExecute(result);
				// A faulty reply is passed on as null, so it neither sets nor replaces the
				// baseline but polling can still continue.
				if(!result.isFault) {
					onLiveUsageChanged(result);
				} else {
					onLiveUsageChanged(null);
				}
			}
		};
	}
	
	
	
	private void onLiveUsageChanged(DeviceEnergy value) {
		// The first reply without fault becomes the baseline; a later reply with a different
		// timeStamp counts as fresh data and ends the check early.
		if(mFirstValue == null) {
			mFirstValue = value;
		}
		// value changed & executed time doesn't exceeded maximum delay value
		if(mFirstValue != null && value != null && !mFirstValue.timeStamp.equals(value.timeStamp)) {
			Log.d("onLiveUsageChanged", "first: " + mFirstValue.timeStamp + ", second: " + value.timeStamp);
			mFirstValue = value; 
			onLiveUsageCheckResult();
		}
		// calculate if next re-execution of requiest to get live usage is possible 
		else if(mExecutedTime + LIVE_USAGE_DELAY - System.currentTimeMillis() > 2000) {
			// re-executing  
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					generateTask().execute(mDevice.getDeviceId());
				}
			};
			mLiveUsageHandler.postDelayed(runnable, 1000);
		}
	}
	
	private void onLiveUsageCheckResult() {
		// Whichever of the early result and the deadline comes first writes the label and hides
		// progress; the other finds mValueChanged set and returns.
		synchronized(mLock) {
			if(!mValueChanged) {
				mValueChanged = true;
				showLiveProgress(false);
				// With no baseline, because every reply faulted, the empty text is shown instead
				// of a figure.
				if(mFirstValue != null) {
					DecimalFormat valueFormatter = new DecimalFormat(LIVI_USAGE_VALUE_PATTERN);
					mLiveUsageLabel.setText(getString(R.string.live_usage_value, 
							valueFormatter.format(Float.parseFloat(mFirstValue.value))));
				} else {
					mLiveUsageLabel.setText(getString(R.string.live_usage_empty_value));
				}
			}
		}
	}
	
	private void showLiveProgress(boolean value) {
		// Progress and refresh controls are always in opposite states; INVISIBLE keeps their space
		// in the layout.
		int progressVisibility = value ? View.VISIBLE : View.INVISIBLE;
		int refreshVisibility = !value ? View.VISIBLE : View.INVISIBLE;
		mLiveUsageRefresh.setVisibility(refreshVisibility);
		mLiveUsagePregress.setVisibility(progressVisibility);
	}

}

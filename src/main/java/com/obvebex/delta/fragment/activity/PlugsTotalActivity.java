/*
 * Shows today's totals per metering type in a list, built from two history requests made one after
 * the other. initData builds a guid list from gas, water and producing electricity devices, or
 * from every device when there are none. It starts the first request with this activity as the
 * callback. onResult sums each returned type into a TotalHolder row, then builds a guid list of
 * consumption devices and starts a second request handled by ConsomptionListener, which adds the
 * consumption row and only then calls initComponetns. The isGas, isWater, isProduction and
 * isConsumption flags set along the way are handed to the adapter, and device state is saved to
 * and restored from ObvebexApplication.
 */
package com.obvebex.delta.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obvebex.delta.R;
import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.connection.soap.parser.ChargePullParser;
import com.obvebex.delta.connection.soap.parser.TotalChargePullParser;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.tasks.GetDeviceHistoryPerQuaterTask;
import com.obvebex.delta.tasks.callback.HistoryCallbackListener;
import com.obvebex.delta.ui.adpters.TotalPlusgAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Displays Plugs total charge for today.
 * 
 */
public class PlugsTotalActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, HistoryCallbackListener {
	/**
	 * Intent extra key; onItemClick puts true under it along with the clicked row's value, average
	 * and title.
	 */
	public static final String IS_TOTAL = "is_total";
	private ListView mTotalList;
	private Button mRefresh;
	private static final String TAG = "PlugsTotalActivity";

	/*
	 * Start list related fields
	 */
	private Map<String, TotalHolder> totals;
	/**
	 * Rows shown by the adapter, in the order they were added: one per type from the first
	 * response, then the consumption row; initData replaces it with a new list.
	 */
	private List<TotalHolder> totalList;
	/**
	 * Created only in initComponetns, which runs after the second response.
	 */
	private TotalPlusgAdapter adapter;
	/*
	 * End list related fileds
	 */

	// Set if there are any ids to make requests for gas total
	private boolean isGas = false;

	// Set if there are any ids to make requests for water total
	private boolean isWater = false;

	// Set if there are any electricity producer devices
	private boolean isProduction = false;

	/**
	 * Set when consumption devices are requested: every device in the initData fallback, or the
	 * center meters found in onResult.
	 */
	private boolean isConsumption = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugs_total_screen_layout);
		mRefresh = (Button) findViewById(R.id.refresh);
		mRefresh.setOnClickListener(new RefreshButtonClickListener());
		// Restores the shared device state before initData reads ObvebexApplication.devices.
		if (savedInstanceState != null) {
			ObvebexApplication.loadState(savedInstanceState);
		}
		initData();
	}

	/**
	 * Initializes all components of UI.
	 */
	private void initComponetns() {
		mTotalList = (ListView) findViewById(R.id.total_plugs);
		mTotalList.setOnItemClickListener(this);
		// The flags are copied into the adapter here, so they must already be set; this runs from
		// the consumption callback, after both id lists were built.
		adapter = new TotalPlusgAdapter(this, R.layout.total_list_item, totalList, isGas, isWater, isProduction,
				isConsumption);
		mTotalList.setAdapter(adapter);
	}

	/**
	 * Initializes data to be displayed.
	 */
	private void initData() {
		// A fresh list on each call, so a refresh starts without the rows of the previous load.
		totalList = new ArrayList<TotalHolder>();
		StringBuilder sb = new StringBuilder();
		for (Device d : ObvebexApplication.devices) {
			// Gas and water devices are always requested, electricity ones only when they produce;
			// e.g. a gas device and a producing electricity device give two guid elements and set
			// isGas and isProduction.
			if (d.getMeteringType().equals("gas") || d.getMeteringType().equals("water")) {
				if (d.getMeteringType().equals("gas")) {
					isGas = true;
				}
				if (d.getMeteringType().equals("water")) {
					isWater = true;
				}
				sb.append("<arr:guid>").append(d.getDeviceId()).append("</arr:guid>");
			} else if (d.getMeteringType().equals("electricity")) {
				if (d.isProducer()) {
					isProduction = true;
					sb.append("<arr:guid>").append(d.getDeviceId()).append("</arr:guid>");
					Log.d(TAG, "Ids = " + sb.toString());
				}
			}
		}
		// With no gas, water or producer device, every device is requested instead and
		// isConsumption is set.
		if (sb.toString().equals("")) {
			for (Device d : ObvebexApplication.devices) {
				isConsumption = true;
				sb.append("<arr:guid>").append(d.getDeviceId()).append("</arr:guid>");
			}
		}
		Log.d(TAG, "Device ids = " + sb.toString());
		// The response is delivered to onResult of this activity.
		GetDeviceHistoryPerQuaterTask task = new GetDeviceHistoryPerQuaterTask(this, sb.toString(), "Today", this, GetDeviceHistoryPerQuaterTask.TOTAL_TYPE);
		task.startTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ObvebexApplication.saveState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's arrow icon carries a Boolean tag; only rows tagged true open
		// PlugDetailsActivity.
		boolean isProducer = (Boolean) view.findViewById(R.id.icon_arrow).getTag();
		if (isProducer) {
			Intent intent = new Intent(PlugsTotalActivity.this, PlugDetailsActivity.class);
			intent.putExtra(IS_TOTAL, true);
			// position indexes totalList directly, so the list order must match the adapter's
			// rows.
			intent.putExtra("device_usage_value", totalList.get(position).getValue());
			intent.putExtra("device_value_average", totalList.get(position).getAverage());
			intent.putExtra("type", totalList.get(position).getTitle());
			startActivity(intent);
		}
	}

	@Override
	public void onResult(String result, boolean state, int type) {
		// A failed or null response adds no rows and starts no second request, so the adapter is
		// never created.
		if (state) {
			if (result != null) {
				Log.d(TAG, result);
				TotalChargePullParser parser = new TotalChargePullParser(result);
				try {
					parser.parse();
					// Each map entry is one metering type with its charges; values and averages
					// are parsed from strings and summed as floats.
					Iterator<Map.Entry<String, ArrayList<Charge>>> iterator = parser.getData().entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, ArrayList<Charge>> pairs = iterator.next();
						TotalHolder holder = new TotalHolder();
						float value = 0;
						float average = 0;
						for (Charge charge : pairs.getValue()) {
							value += Float.parseFloat(charge.getValue());
							average += Float.parseFloat(charge.getAverage());
						}
						// Electricity sums are divided by 1000, e.g. charge values 1500 and 2500
						// give 4.0; gas and water sums are kept as they are.
						if (pairs.getKey().equals("electricity")) {
							holder.setValue(value / 1000);
							holder.setAverage(average / 1000);
						} else {
							holder.setValue(value);
							holder.setAverage(average);
						}
						holder.setTitle(pairs.getKey());
						totalList.add(holder);
					}
					Log.d(TAG, "Data sizez = " + parser.getData().size());
					StringBuilder sb = new StringBuilder();
					for (Device d : ObvebexApplication.devices) {
						// Consumption ids are center meters that are neither gas, water nor
						// producers.
						if (d.isCenterMeter() && !d.getMeteringType().equals("gas") && !d.getMeteringType().equals("water") && !d.isProducer()) {
							isConsumption = true;
							sb.append("<arr:guid>").append(d.getDeviceId()).append("</arr:guid>");
						}
					}
					Log.d(TAG, "1) ids = " + sb.toString());
					// If any were found, only they are requested; otherwise the next block
					// requests every device that is neither gas, water, producer nor center meter.
					// Both paths hand the response to ConsomptionListener, which builds the list.
					if (!sb.toString().equals("")) {
						GetDeviceHistoryPerQuaterTask task = new GetDeviceHistoryPerQuaterTask(this, sb.toString(), "Today", new ConsomptionListener(), GetDeviceHistoryPerQuaterTask.TOTAL_TYPE);
						task.startTask();
						return;
					}
					if (sb.toString().equals("")) {
						for (Device d : ObvebexApplication.devices) {
							if (d.getMeteringType().equals("gas") || d.getMeteringType().equals("water") || d.isProducer()
									|| d.isCenterMeter()) {
								continue;
							}
							sb.append("<arr:guid>").append(d.getDeviceId()).append("</arr:guid>");
						}
						Log.d(TAG, "2) ids = " + sb.toString());
						GetDeviceHistoryPerQuaterTask task = new GetDeviceHistoryPerQuaterTask(this, sb.toString(), "Today", new ConsomptionListener(), GetDeviceHistoryPerQuaterTask.TOTAL_TYPE);
						task.startTask();
						return;
					}
					TotalHolder holder = new TotalHolder("Electricity (Consumption)", 0);
					totalList.add(holder);
					initComponetns();
					return;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One list row: type title, summed value and summed average, the numbers 0 unless set.
	 */
	public class TotalHolder {
		private String title;
		private float value = 0;
		private float average = 0;

		public TotalHolder() {
		}

		/**
		 * For a row with only a title and value; average stays 0.
		 */
		public TotalHolder(String key, float value) {
			this.title = key;
			this.value = value;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public float getValue() {
			return value;
		}

		public void setValue(float value) {
			this.value = value;
		}

		public float getAverage() {
			return average;
		}

		public void setAverage(float average) {
			this.average = average;
		}
	}

	/**
	 * Handles the consumption request: it appends the last row and only then builds the adapter,
	 * so the list appears once both responses are in, with the rows read so far when this one
	 * failed.
	 */
	private class ConsomptionListener implements HistoryCallbackListener {
		@Override
		public void onResult(String result, boolean state, int type) {
			if (result != null) {
				Log.d(TAG, "Response:" + result);
				ChargePullParser parser = new ChargePullParser(result, "electricity");
				try {
					parser.parse();
					// Summed like the first response and divided by 1000, e.g. values 800 and 200
					// give 1.0.
					float value = 0;
					float average = 0;
					for (Charge c : parser.getCharges()) {
						value += Float.parseFloat(c.getValue());
						average += Float.parseFloat(c.getAverage());
					}
					TotalHolder holder = new TotalHolder();
					holder.setTitle("Electricity (Consumption)");
					holder.setValue(value / 1000);
					holder.setAverage(average / 1000);
					totalList.add(holder);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs even when result is null or parsing failed, so the list is shown once the
			// second request returns.
			initComponetns();
		}
	}

	private final class RefreshButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Repeats both requests with a new id list; the four flags are only ever set to true,
			// so values from earlier loads carry over.
			initData();
		}

	}
}

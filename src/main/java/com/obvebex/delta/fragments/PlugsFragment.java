/*
 * Shows a combined list of thermostats and metered devices and opens a detail screen for the one
 * the user taps. When the view is created, a thermostat request runs first. Its parsed result is
 * kept in the thermostats field, and initComponents then puts it ahead of the shared
 * ObvebexApplication.devices list (sorted by DeviceOrderComparator) and publishes the merged list
 * as ObvebexApplication.allDevices. Tapping a thermostat opens its details at once, while tapping
 * any other device starts a history request whose onResult sums the returned charges and opens the
 * plug details screen. The refresh button logs in again, reloads devices and thermostats, and
 * passes the new list to the existing adapter.
 */
package com.obvebex.delta.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obvebex.delta.R;
import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.connection.soap.parser.ChargePullParser;
import com.obvebex.delta.connection.soap.parser.DevicePullParser;
import com.obvebex.delta.connection.soap.parser.ThermostatPullParser;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.fragment.activity.LoginActivity;
import com.obvebex.delta.fragment.activity.MainFragmentActivity;
import com.obvebex.delta.fragment.activity.PlugDetailsActivity;
import com.obvebex.delta.fragment.activity.PlugsTotalActivity;
import com.obvebex.delta.fragment.activity.ThermostatDetailsActivity;
import com.obvebex.delta.tasks.GetDeviceHistoryPerQuaterTask;
import com.obvebex.delta.tasks.GetThermostatTask;
import com.obvebex.delta.tasks.LoginTask;
import com.obvebex.delta.tasks.callback.CommonListener;
import com.obvebex.delta.tasks.callback.HistoryCallbackListener;
import com.obvebex.delta.ui.adpters.DeviceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class PlugsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, HistoryCallbackListener {

    private static final String TAG = "PlugsFragment";

    private ListView list;
    /**
     * SubsegmentFragment uses this string both as the fragment tag and as the back-stack name when
     * it returns to this screen.
     */
    public static final String PLUGS_FRAGMENT = "plugs_fragment";
    /**
     * Extra key under which the tapped Device is passed to ThermostatDetailsActivity and
     * PlugDetailsActivity.
     */
    public static final String DEVICE = "device";
    public static final String PLUG = "plug";
    /**
     * SubsegmentFragment declares constants with the same names but different strings, so the two
     * fragments put the totals under different extra keys.
     */
    public static final String DEVICE_USAGE_VALUE = "device_usage_value";
    public static final String DEVICE_USAGE_AVERAGE = "device_value_average";
    public static final String DEVICE_TYPE = "type";
    private ViewGroup total;
    private Button mLogout;

    /**
     * Holds the thermostats from the latest parsed thermostat response. While it is null,
     * initComponents lists only ObvebexApplication.devices.
     */
    private List<Device> thermostats;

    /**
     * Remembers the last tapped device so that onResult, which runs later, can attach it to the
     * details screen.
     */
    private Device device;

    /**
     * Set in onAttach. The cast there means the host must be a MainFragmentActivity, or attaching
     * throws ClassCastException.
     */
    private MainFragmentActivity activity;

    /**
     * Stays null until initComponents finds a device list. onResume and the refresh path both use
     * it.
     */
    private DeviceAdapter adapter;

    private View view;
    private Button mRefreshBtn;
    /**
     * Metering type of the tapped device. It is passed to ChargePullParser and forwarded under
     * DEVICE_TYPE.
     */
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.plugs_fragment_layout, null);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainFragmentActivity) activity;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The request is asynchronous, so onResume can build the list first without thermostats.
        // This callback then rebuilds it with the thermostats placed first.
        new GetThermostatTask(getActivity()) {
            @Override
            public void onThermostatsResult(final String data, boolean status) {
                if (status) {
                    // A parse error is only logged and skips initComponents, which leaves whatever
                    // onResume built.
                    if (data != null) {
                        ThermostatPullParser parser = new ThermostatPullParser(data);
                        try {
                            parser.parse();
                            thermostats = parser.getDevice();
                            initComponents(view);

                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On failure the list is still built, using whatever thermostats an earlier
                    // response left in the field.
                    initComponents(view);
                }
                super.onThermostatsResult(data, status);
            };
        }.execute();

        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Runs on every onResume and after each thermostat result, so the views are looked up again
     * and the adapter and listeners are recreated each time.
     */
    private void initComponents(View view) {
        list = (ListView) view.findViewById(R.id.plugs);
        total = (ViewGroup) view.findViewById(R.id.total);
        total.setOnClickListener(this);
        // With no shared device list, no adapter is set and the list stays empty.
        if (ObvebexApplication.devices != null) {
            // The sort happens in place, so the shared list changes order for every other reader
            // too.
            Collections.sort(ObvebexApplication.devices, new DeviceOrderComparator());
            List<Device> devices = new ArrayList<Device>();
            if (thermostats != null) {
                // Thermostats are prepended rather than sorted with the rest, so they always head
                // the list.
                devices.addAll(thermostats);
            }
            devices.addAll(ObvebexApplication.devices);
            // Published so other screens can read the same combined list.
            ObvebexApplication.allDevices = devices;
            // A new adapter wraps the freshly merged list each time this runs.
            adapter = new DeviceAdapter(activity, R.layout.device_list_element, devices, true);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }
        mRefreshBtn = (Button) view.findViewById(R.id.refresh);
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View that) {
                // Refresh logs in again with the stored credentials; the device reload happens in
                // RefreshLoginListener once the login result arrives.
                LoginTask loginTask = new LoginTask(getActivity(), ObvebexApplication.login, ObvebexApplication.password, new RefreshLoginListener(), false);
                loginTask.startTask();
            }
        });
        mLogout = (Button) view.findViewById(R.id.logout);
        mLogout.setOnClickListener(new OnLogoutClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list so that changes to ObvebexApplication.devices made while away show up
        // on return.
        initComponents(getView());
        // No adapter exists when ObvebexApplication.devices was null, hence the guard.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter, so the position already counts the thermostats placed first.
        device = (Device) parent.getItemAtPosition(position);
        type = device.getMeteringType();
        // Thermostats are recognised only by the exact metering-type string and need no history
        // request.
        if (type.equals("thermostat")) {
            Intent intent = new Intent(activity, ThermostatDetailsActivity.class);
            intent.putExtra(DEVICE, device);
            startActivity(intent);
        } else {
            // Any other device first fetches its "Today" history. This fragment is the callback,
            // so the details screen opens only from onResult.
            GetDeviceHistoryPerQuaterTask chargeTask = new GetDeviceHistoryPerQuaterTask(getActivity(), device.getDeviceId(), "Today", this);
            chargeTask.startTask();
        }
    }

    @Override
    public void onClick(View v) {
        // In this class only the total view registers the fragment itself as its click listener,
        // so this always opens the totals screen.
        Intent intent = new Intent(activity, PlugsTotalActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResult(String result, boolean status, int type) {
        // A failed, empty or unreadable response opens nothing.
        if (status && result != null) {
            List<Charge> charges = null;
            // Uses the stored metering type of the tapped device, not the int type parameter of
            // this callback.
            ChargePullParser parser = new ChargePullParser(result, this.type);
            try {
                parser.parse();
                charges = parser.getCharges();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable(DEVICE, device);

            // Both values and averages are summed as parsed floats. For example, values "1.5" and
            // "2.25" give 3.75, and an empty list gives 0 and 0. A non-numeric string throws
            // NumberFormatException out of this callback.
            float value = 0;
            float average = 0;
            for (Charge charge : charges) {
                value += Float.parseFloat(charge.getValue());
                average += Float.parseFloat(charge.getAverage());
            }

            bundle.putFloat(DEVICE_USAGE_VALUE, value);
            bundle.putFloat(DEVICE_USAGE_AVERAGE, average);
            bundle.putString(DEVICE_TYPE, this.type);

            Intent intent = new Intent(getActivity(), PlugDetailsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            return;
        }

    }

    /**
     * Orders devices by type rank (thermostat, plug, electricity, gas, water), then orders
     * electricity devices by getPriority, then breaks ties by name.
     */
    private static class DeviceOrderComparator implements Comparator<Device> {

        private static final int OFFLINE_PRIORITY = 1;
        private static final int PRODUCER_PRIORITY = 3;

        /**
         * Every Device.Type that is compared needs an entry here. For any other type, get returns
         * null and unboxing it in compareTo throws NullPointerException.
         */
        private static final Map<Device.Type, Integer> sOrder;

        static {
            Map<Device.Type, Integer> aMap = new HashMap<Device.Type, Integer>();
            aMap.put(Device.Type.THERMOSTAT, 1);
            aMap.put(Device.Type.PLUG, 2);
            aMap.put(Device.Type.ELECTRICITY, 3);
            aMap.put(Device.Type.GAS, 4);
            aMap.put(Device.Type.WATER, 5);
            sOrder = Collections.unmodifiableMap(aMap);
        }

        @Override
        public int compare(Device one, Device two) {
            int result = 0;
            // Different types are decided by rank alone. Names only break ties within the same
            // type.
            if (one.getType() != two.getType()) {
                result = sOrder.get(one.getType()).compareTo(sOrder.get(two.getType()));
            } else if (one.getType() == Device.Type.ELECTRICITY) {
                // getPriority yields 40 for an online producer, 50 for an offline producer, 70 for
                // an online consumer and 80 for an offline consumer.
                Integer onePriority = getPriority(one);
                Integer twoPriority = getPriority(two);
                result = onePriority.compareTo(twoPriority);
            }
            if (result == 0) {
                // String.compareTo is case-sensitive, so names starting with an uppercase letter
                // sort before lowercase ones.
                result = one.getName().compareTo(two.getName());
            }
            Log.d(TAG, one.getMeteringType() + " compare with " + two.getMeteringType() + ": " + result);
            return result;
        }

        // Lower value sorts first: producers before consumers, online before offline.
        private int getPriority(Device device) {
            return ((device.isProducer() ? 1 : 2) * 30) + ((!device.isOnline() ? 2 : 1) * 10);
        }

    }

    /**
     * Sets ObvebexApplication.launch, opens the login screen and finishes the host activity, so
     * pressing back does not return to it.
     */
    private class OnLogoutClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ObvebexApplication.launch = true;
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }

    }

    /**
     * Handles the refresh login result. It rebuilds the views from the current data, replaces
     * ObvebexApplication.devices with the parsed response, sorts it and fetches the thermostats
     * again.
     */
    private class RefreshLoginListener implements CommonListener {

        @Override
        public void onResult(String result, boolean status) {
            // This runs before the new response is parsed, so the list shown at this point still
            // holds the old devices.
            initComponents(getView());
            // The status flag is not consulted, and any non-null response is parsed as a device
            // list.
            if (result != null) {
                DevicePullParser parser = new DevicePullParser(result);

                try {
                    parser.parse();
                } catch (XmlPullParserException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // getDevice is read even after a logged parse exception.
                List<Device> devices = parser.getDevice();
                DeviceOrderComparator com = new DeviceOrderComparator();

                // The shared list is replaced and sorted here, but the adapter only receives it in
                // the thermostat callback below.
                ObvebexApplication.devices = devices;
                Collections.sort(ObvebexApplication.devices, com);
                new GetThermostatTask(getActivity()) {
                    @Override
                    public void onThermostatsResult(final String data, boolean status) {
                        if (status) {
                            if (data != null) {
                                ThermostatPullParser parser = new ThermostatPullParser(data);
                                try {
                                    parser.parse();
                                    thermostats = parser.getDevice();
                                    // Without parsed thermostats the adapter keeps its previous
                                    // data. The new devices appear only when initComponents next
                                    // runs, for example on onResume.
                                    if(thermostats != null) {
                                        List<Device> devices = new ArrayList<Device>();
                                        devices.addAll(thermostats);
                                        devices.addAll(ObvebexApplication.devices);
                                        ObvebexApplication.allDevices = devices;
                                        // Needs the adapter built by initComponents, which is null
                                        // if ObvebexApplication.devices was null when that ran.
                                        PlugsFragment.this.adapter.setData(devices);
                                    }
                                    
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        super.onThermostatsResult(data, status);
                    };
                }.execute();
            }
        }
    }

}

/*
 * Lists the devices whose metering type matches the type passed in the arguments, and opens the
 * plug details screen for a tapped device once its history has been fetched and summed. onCreate
 * filters ObvebexApplication.devices into mDeviceList, and initComponetns binds that list to the
 * adapter. onItemClick stores the tapped device in mDevice before starting the history request;
 * the onResult callback reads mDevice when the reply arrives. The back button replaces this
 * fragment with a new PlugsFragment instead of popping the back stack.
 */
package com.obvebex.delta.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obvebex.delta.R;
import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.connection.soap.parser.ChargePullParser;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.fragment.activity.PlugDetailsActivity;
import com.obvebex.delta.tasks.GetDeviceHistoryPerQuaterTask;
import com.obvebex.delta.tasks.callback.HistoryCallbackListener;
import com.obvebex.delta.ui.adpters.DeviceSubsegmentAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SubsegmentFragment extends Fragment implements AdapterView.OnItemClickListener, HistoryCallbackListener {

    public static final String TAG = "SubsegmentFragment";

    /**
     * Filled once in onCreate, so later changes to ObvebexApplication.devices do not show here.
     */
    private List<Device> mDeviceList;
    private ListView mDevices;
    private ImageButton mBackBtn;

    private DeviceSubsegmentAdapter adapter;

    /**
     * Read from the DEVICE_TYPE argument. It is used both to filter devices and as the type given
     * to ChargePullParser.
     */
    private String mType;

    private Device mDevice;

    public static final String SUBSEGMENT_FRAGMENT = "subsegment_fragment";
    public static final String DEVICE = "device";
    public static final String DEVICE_USAGE_VALUE = "device_usage";
    public static final String DEVICE_USAGE_AVERAGE = "device_average";
    public static final String DEVICE_TYPE = "type";

    /**
     * Returns an instance with no arguments, while onCreate expects DEVICE_TYPE to have been set
     * through setArguments.
     */
    public static SubsegmentFragment getInstence() {
        return new SubsegmentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDeviceList is created only when arguments are present.
        if (getArguments() != null) {
            mType = getArguments().getString(DEVICE_TYPE);
            mDeviceList = new ArrayList<Device>();
        }

        // An empty type leaves the list empty rather than matching devices whose type is empty.
        if (!mType.equals("")) {
            for (Device device : ObvebexApplication.devices) {
                // Matching is exact and case-sensitive. Devices keep the order of
                // ObvebexApplication.devices, which PlugsFragment sorts.
                if (device.getMeteringType().equals(mType)) {
                    mDeviceList.add(device);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subsegent_fragment_layout, null);

        // Consume all touches so they do not reach the views underneath.
        view.findViewById(R.id.screen).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponetns(view);
    }

    private void initComponetns(View view) {
        mDevices = (ListView) view.findViewById(R.id.subsegment_devices);

        adapter = new DeviceSubsegmentAdapter(getActivity(), R.layout.subsegent_fragment_layout, mDeviceList);
        mDevices.setAdapter(adapter);
        mDevices.setOnItemClickListener(this);
        mBackBtn = (ImageButton) view.findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a fresh PlugsFragment under the PLUGS_FRAGMENT tag and records the
                // transaction on the back stack, so the system back key brings this fragment back.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment fragment = new PlugsFragment();
                transaction.replace(R.id.content, fragment, PlugsFragment.PLUGS_FRAGMENT);
                transaction.addToBackStack(PlugsFragment.PLUGS_FRAGMENT);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDeviceList directly, since the adapter was built from that list.
        mDevice = mDeviceList.get(position);
        GetDeviceHistoryPerQuaterTask task = new GetDeviceHistoryPerQuaterTask(getActivity(), mDevice.getDeviceId(),
                "Today", this);
        task.startTask();
    }

    @Override
    public void onResult(String result, boolean status, int type) {
        // Only the status flag is checked here, and the result goes to the parser as it is.
        if (status) {
            ChargePullParser parser = new ChargePullParser(result, mType);
            List<Charge> charges = null;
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
            bundle.putParcelable(DEVICE, mDevice);
            Log.i(TAG, "charges size = " + charges.size());
            // For example, charges with values "0.5" and "1.0" and averages "0.4" and "0.6" put
            // 1.5 and 1.0 in the bundle. An empty list puts 0 and 0.
            float value = 0;
            float average = 0;
            for (Charge charge : charges) {
                value += Float.parseFloat(charge.getValue());
                average += Float.parseFloat(charge.getAverage());
            }

            bundle.putFloat(DEVICE_USAGE_VALUE, value);
            bundle.putFloat(DEVICE_USAGE_AVERAGE, average);
            // Sends mType, which equals each listed device's metering type because the list was
            // filtered by it.
            bundle.putString(DEVICE_TYPE, mType);

            Intent intent = new Intent(getActivity(), PlugDetailsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            return;
        }

    }

}

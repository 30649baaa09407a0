package com.obvebex.delta.ui.adpters;

import android.content.Context;

import com.obvebex.delta.entities.Device;

import java.util.List;

/**
 * Device rows of one metering type, drawn as DeviceAdapter draws them.
 */
public class DeviceSubsegmentAdapter extends DeviceAdapter {

	public DeviceSubsegmentAdapter(Context context, int textViewResourceId, List<Device> objects) {
		// Passing true is the only difference from a plain DeviceAdapter.
		super(context, textViewResourceId, objects, true);
	}
}

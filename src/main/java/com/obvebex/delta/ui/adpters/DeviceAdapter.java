/*
 * List adapter that draws each device as its name plus an icon. The icon is picked from the
 * device's metering type, its producer and center-meter flags, its online state and its switched
 * state. getView recycles rows through a ViewHolder stored in the view's tag, and setData replaces
 * the whole list and refreshes the view.
 */
package com.obvebex.delta.ui.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvebex.delta.R;
import com.obvebex.delta.entities.Device;

import java.util.List;

public class DeviceAdapter extends ArrayAdapter<Device> {

	private static final String THERMOSTAT = "thermostat";
	private static final String GAS = "gas";
	private static final String WATER = "water";
	/**
	 * Holds the item currently being drawn by getView; it is overwritten on every call.
	 */
	private Device device;

	private class ViewHolder {
		TextView title;
		ImageView image;
	}

	public DeviceAdapter(Context context, int textViewResourceId,
			List<Device> objects, boolean isOnlyTitle) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		device = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflate = LayoutInflater.from(getContext());
			convertView = inflate.inflate(R.layout.device_list_element, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The checks run in order, so a thermostat, gas or water device gets that icon even if it
		// is also a producer or center meter. A producer wins over a center meter, and anything
		// left is drawn as a plug.
		if (getItem(position).getMeteringType().equals(THERMOSTAT)) {
			// Thermostats show only online or offline; their switched state is not used.
			if (device.isOnline()) {
				holder.image.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.ico_thermometr_on));
			} else {
				holder.image.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.ico_thermometr_offline));
			}
		} else if (getItem(position).getMeteringType().equals(GAS)) {
			if (device.isOnline()) {
				if (device.isSwitchedOn()) {
					holder.image.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.ico_gas_on));
				} else {
					holder.image.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.ico_gas_off));
				}
			} else {
				holder.image.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.ico_gas_offline));
			}
		} else if (getItem(position).getMeteringType().equals(WATER)) {
			if (device.isOnline()) {
				if (device.isSwitchedOn()) {
					holder.image.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.ico_water_on));
				} else {
					holder.image.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.ico_water_off));
				}
			} else {
				holder.image.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.ico_water_offline));
			}
		} else if (getItem(position).isProducer()) {
			if (device.isOnline()) {
				if (device.isSwitchedOn()) {
					holder.image.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.ico_generator_on));
				} else {
					holder.image.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.ico_generator_off));
				}
			} else {
				// An offline producer reuses the switched-off generator icon, unlike the other
				// types, which have a separate offline icon.
				holder.image.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.ico_generator_off));
			}
		} else if(device.isCenterMeter()){
			if (device.isOnline()) {
				if (device.isSwitchedOn()) {
					holder.image.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.ico_gen_on));
				} else {
					holder.image.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.ico_gen_off));
				}
			} else {
				holder.image.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.ico_gen_offline));
			}
		} else {
			if (device.isOnline()) {
				if (device.isSwitchedOn()) {
					holder.image.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.plug));
				} else {
					holder.image.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.plug_disable));
				}
			} else {
				holder.image.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.plug_offline));
			}
		}

		holder.title.setText(getItem(position).getName());
		// The Device itself is kept as the title view's tag, so code holding the view can get back
		// to it.
		holder.title.setTag(getItem(position));

		return convertView;
	}

	/**
	 * Looks up the title and icon views once per inflated row, so recycled rows skip findViewById.
	 */
	private ViewHolder initViewHolder(View view) {

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.title = (TextView) view.findViewById(R.id.title);
		viewHolder.image = (ImageView) view.findViewById(R.id.plug_icon);

		return viewHolder;
	}

	/**
	 * Replaces the current items with the given list; an empty list leaves the adapter empty.
	 */
	public void setData(List<Device> plugs) {
		addAll(plugs);
	}

	private void addAll(List<Device> plugs) {
		// Clearing first keeps items from an earlier call from piling up; the list view is told to
		// redraw once all items are added.
		clear();
		for (Device p : plugs) {
			add(p);
		}

		notifyDataSetChanged();
	}

}

/*
 * List adapter for favourite devices that shows each device's name and an icon chosen from its
 * metering type. Unlike the device list, it always uses the "on" icons and ignores online and
 * switched state. Rows are recycled through a ViewHolder stored in the view's tag.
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
import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.entities.Device;

import java.util.List;

public class FavouritesAdapter extends ArrayAdapter<Device> {

	private class ViewHolder {
		TextView title;
		ImageView icon;
	}

	public FavouritesAdapter(Context context, int textViewResourceId,
			List<Device> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Device device = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflate = LayoutInflater.from(getContext());
			convertView = inflate.inflate(R.layout.favourites_list_element,
					null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(device.getName());

		// Types are matched as literal lowercase strings, and any unmatched type falls back to the
		// plain plug icon.
		if (device.getMeteringType().equals("gas")) {
			holder.icon.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.ico_gas_on));
		} else if (device.getMeteringType().equals("water")) {
			holder.icon.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.ico_water_on));
		} else if (device.getMeteringType().equals("electricity")) {
			// For electricity, the flags come from the application's device looked up by id, not
			// from the list item, so that device must be found for this row to draw.
			Device dev = ObvebexApplication.findDeviceById(device.getDeviceId());
			if(dev.isProducer()) {
				holder.icon.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.ico_generator_on));
			} else {
				// This branch is reached only for non-producers, so the center-meter check alone
				// decides between the meter icon and the plug.
				if (!dev.isProducer() && dev.isCenterMeter()) {
					holder.icon.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.ico_gen_on));
				} else {
					holder.icon.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.plug));
				}
			}
		} else if(device.getMeteringType().equals("thermostat")) {
			holder.icon.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.ico_thermometr_on));
		} else {
			holder.icon.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.plug));
		}

		return convertView;
	}

	/**
	 * Finds the icon and title views once per inflated row.
	 */
	private ViewHolder initViewHolder(View view) {

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.icon = (ImageView) view.findViewById(R.id.favourites_plug_icon);
		viewHolder.title = (TextView) view.findViewById(R.id.favourites_title);

		return viewHolder;
	}

}

/*
 * List adapter for the totals screen. Each row is a TotalHolder whose title string decides the
 * icon, the label, the unit and whether the total and arrow are shown. The four flags are fixed at
 * construction and select which rows show their totals. getView recycles rows through a ViewHolder
 * in the view's tag, keeps the current row and unit in fields while drawing, and formats the value
 * to two decimals.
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
import com.obvebex.delta.entities.DeviceType;
import com.obvebex.delta.fragment.activity.PlugsTotalActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class TotalPlusgAdapter extends ArrayAdapter<PlugsTotalActivity.TotalHolder> {

	private PlugsTotalActivity.TotalHolder total;

	/**
	 * Per-type switches from the constructor; a false value hides that row's total and arrow.
	 */
	private boolean isGas;
	private boolean isWater;
	private boolean isProduction;
	private boolean isConsumption;
	/**
	 * Unit suffix set by the branch for the current row and appended after formatting.
	 */
	private String type;

	public class ViewHolder {
		ImageView plugIcon;
		TextView title;
		TextView total;
		ImageView arrowIcon;
	}

	public TotalPlusgAdapter(
			Context context, 
			int textViewResourceId, 
			List<PlugsTotalActivity.TotalHolder> objects,
			boolean isGas, 
			boolean isWater, 
			boolean isProduction,
			boolean isConsumption) {
		super(context, textViewResourceId, objects);

		this.isGas = isGas;
		this.isWater = isWater;
		this.isProduction = isProduction;
		this.isConsumption = isConsumption;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		total = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflate = LayoutInflater.from(getContext());
			convertView = inflate.inflate(R.layout.total_list_item, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Titles are compared with the lowercased DeviceType names, so "electricity" is the
		// production row and "gas" and "water" are their own rows. Any other title is treated as
		// electricity consumption.
		if (total.getTitle().equals(DeviceType.ELECTRICITY.name().toLowerCase())) {
			holder.plugIcon.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.ico_generator_on));
			type = " kWh";

			if (!isProduction) {
				holder.arrowIcon.setVisibility(View.INVISIBLE);
				holder.total.setVisibility(View.INVISIBLE);
			} else {
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.total.setVisibility(View.VISIBLE);
			}

			// The flag is stored as the arrow's tag, so code holding the view can tell whether
			// this row's total is shown.
			holder.arrowIcon.setTag(isProduction);
		} else if (total.getTitle().equals(DeviceType.GAS.name().toLowerCase())) {
			holder.plugIcon.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.ico_gas_on));
			type = " m\u00B3";

			if (!isGas) {
				holder.arrowIcon.setVisibility(View.INVISIBLE);
				holder.total.setVisibility(View.INVISIBLE);
			} else {
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.total.setVisibility(View.VISIBLE);
			}

			holder.arrowIcon.setTag(isGas);
		} else if (total.getTitle().equals(DeviceType.WATER.name().toLowerCase())) {
			holder.plugIcon.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.ico_water_on));
			type = " m\u00B3";

			if (!isWater) {
				holder.arrowIcon.setVisibility(View.INVISIBLE);
				holder.total.setVisibility(View.INVISIBLE);
			} else {
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.total.setVisibility(View.VISIBLE);
			}

			holder.arrowIcon.setTag(isWater);
		}  else {
			holder.plugIcon.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.ico_gen_on));
			type = " kWh";

			if (!isConsumption) {
				holder.arrowIcon.setVisibility(View.INVISIBLE);
				holder.total.setVisibility(View.INVISIBLE);
			} else {
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.total.setVisibility(View.VISIBLE);
			}
			holder.arrowIcon.setTag(isConsumption);
		} 

		// The label uses the same title matching as above, with the consumption string as the
		// fallback.
		if (total.getTitle().equals(DeviceType.ELECTRICITY.name().toLowerCase())) {
			holder.title.setText(getContext().getResources().getString(
					R.string.electricity_prod));
		} else if (total.getTitle().equals(DeviceType.GAS.name().toLowerCase())) {
			holder.title.setText(getContext().getResources().getString(
					R.string.gas));
		} else if (total.getTitle().equals(DeviceType.WATER.name().toLowerCase())) {
			holder.title.setText(getContext().getResources().getString(
					R.string.water));
		} else {
			holder.title.setText(getContext().getResources().getString(
					R.string.electricity_cons));
		}

		// The pattern "#0.00" keeps at least one integer digit and exactly two decimals; for
		// example, 12.3 becomes "12.30" and 0.456 becomes "0.46".
		NumberFormat formatter = new DecimalFormat("#0.00");
		String value;
		
		// Both branches format the value the same way, so every row gets the same two-decimal text
		// whatever the condition.
		if (!total.getTitle().equals(DeviceType.ELECTRICITY.name().toLowerCase())
				&& (total.getTitle().equals(DeviceType.ELECTRICITY.name().toLowerCase()) 
					|| total.getTitle().equals(DeviceType.GAS.name().toLowerCase())
					|| total.getTitle().equals(DeviceType.WATER.name().toLowerCase()))) {
			value = formatter.format(total.getValue());
		} else {
			value = formatter.format(total.getValue());
		}

		// The formatted value fills the total_title string resource, and the unit is appended
		// afterwards; for example, "12.30" is followed by " kWh".
		holder.total.setText(String.format(
				getContext().getResources().getString(R.string.total_title),
						value) + type);

		return convertView;
	}

	private ViewHolder initViewHolder(View view) {

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.plugIcon = (ImageView) view.findViewById(R.id.plug_icon);
		viewHolder.title = (TextView) view.findViewById(R.id.title);
		viewHolder.total = (TextView) view.findViewById(R.id.total);
		viewHolder.arrowIcon = (ImageView) view.findViewById(R.id.icon_arrow);

		return viewHolder;
	}
}

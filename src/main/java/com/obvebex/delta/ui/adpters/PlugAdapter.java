/*
 * List adapter that shows each plug's name with an icon and a text colour taken from its online
 * and on/off status. getView recycles rows through a ViewHolder in the view's tag, and setData
 * swaps in a new plug list.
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
import com.obvebex.delta.entities.Plug;

import java.util.List;

public class PlugAdapter extends ArrayAdapter<Plug> {

	private Context context;

	private class ViewHolder {
		TextView text;
		ImageView plugIcon;
	}

	public PlugAdapter(Context context, List<Plug> plugs) {

		super(context, R.layout.plugs_list_element, plugs);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Plug plug = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.plugs_list_element, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the icon and the text colour, because a recycled row may still carry
		// the other state's look. When the plug is offline, the status flag is not consulted.
		if (plug.isOnline()) {
			// A true isStatus draws the active plug icon; false draws the disabled one.
			if (plug.isStatus()) {
				holder.plugIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.plug));
			} else  {
				holder.plugIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.plug_disable));
			}
			holder.text.setTextColor(context.getResources().getColor(R.color.dark_gray));
		} else {
			holder.plugIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.plug_offline));
			holder.text.setTextColor(context.getResources().getColor(R.color.offline_plug));
		}

		holder.text.setText(plug.getName());
 
		return convertView;
	}

	private ViewHolder initViewHolder(View v) {

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.plugIcon = (ImageView) v.findViewById(R.id.plug_icon);
		viewHolder.text = (TextView) v.findViewById(R.id.title);

		return viewHolder;
	}

	public void setData(List<Plug> plugs) {
		addAll(plugs);
	}

	private void addAll(List<Plug> plugs) {
		// Clears the old items first, so the adapter holds exactly the given plugs before the
		// redraw is requested.
		clear();
		for (Plug p : plugs) {
			add(p);
		}

		notifyDataSetChanged();
	}

}

/*
 * List adapter that shows each stored credential's login, plus a check icon for the checked one.
 * getView reuses row views through a ViewHolder kept in the view's tag. As a side effect, getView
 * records the checked credential's id in checkIndex and its list position in credentialIndex.
 * Callers read these values back through the getters, and the setters let them override the
 * values.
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
import com.obvebex.delta.entities.Credentials;

import java.util.List;

public class AccountAdapter extends ArrayAdapter<Credentials> {

	private ViewHolder holder;
	private Context context;
	private int checkIndex;
	
	private class ViewHolder {
		TextView login;
		ImageView checked;
	}
	
	public AccountAdapter(Context context, List<Credentials> credentials) {
		super(context, R.layout.credential_list_element, credentials);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Credentials credential = getItem(position);
	    
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.credential_list_element, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();
        
        // Rows are recycled, so the icon is hidden explicitly for unchecked items; the stored
        // indices change only when a checked row is drawn, so they hold the last checked row
        // drawn.
        if(credential.isChecked()) {
        	holder.checked.setVisibility(View.VISIBLE);
        	//save index of checked item 
        	checkIndex = credential.getId();
        	credentialIndex = position;
        } else {
        	holder.checked.setVisibility(View.INVISIBLE);
        }
        
        holder.login.setText(credential.getLogin());
        
		return convertView;
	}
	
	private ViewHolder initViewHolder(View v) {
		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.login = (TextView)v.findViewById(R.id.login);
		viewHolder.checked = (ImageView)v.findViewById(R.id.checked);
		
		return viewHolder;
	}
	
	/**
	 * Returns the id of the last checked credential drawn, not its position in the list.
	 */
	public int getCheckedIndex() {
		return checkIndex;
	}
	
	public void setChecedIndex(int index) {
		checkIndex = index;
	}
	
	private int credentialIndex;
	
	public int getCredentialIndex() {
        return credentialIndex;
    }
	
	public void setCredentialIndex(int credentialIndex) {
        this.credentialIndex = credentialIndex;
    }
}

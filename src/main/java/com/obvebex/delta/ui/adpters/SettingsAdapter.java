/*
 * ArrayAdapter over the language names using the platform single-choice row, so each row view is a
 * CheckedTextView. getView checks the row whose position equals the stored index.
 */
package com.obvebex.delta.ui.adpters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * Lists the languages; the saved one, given by its list position, is shown checked.
 */
public class SettingsAdapter extends ArrayAdapter<String> {

	/**
	 * Starts at 0, so the first language shows as checked until setLanguage is called.
	 */
	private int language;

	public SettingsAdapter(Context context, String[] languages) {
		super(context, android.R.layout.simple_list_item_single_choice, languages);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
		view.setChecked(position == language);
		return view;
	}

	/**
	 * Only stores the index; rows already on screen change only when getView runs for them again.
	 */
	public void setLanguage(int language) {
		this.language = language;
	}
}

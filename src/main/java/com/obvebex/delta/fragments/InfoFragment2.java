/*
 * Shows static info and help texts from string resources in four TextViews, each converted from
 * HTML markup into styled text. The info link, help link and help description get a link movement
 * method, so links in them respond to taps; the help title does not.
 */
package com.obvebex.delta.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvebex.delta.R;

public class InfoFragment2 extends Fragment {
    
    private TextView mInfoText;
    
    private TextView mHelpText;
    
    private TextView mHelpDescrText;
    
    private TextView mHelpDescrTitle;
    
    private View view;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.info_fragment_layout2, null);
        initComponents(view);
        return view;
    }
    
    private void initComponents(View view) {
        mInfoText = (TextView) view.findViewById(R.id.info_link);
        // Html.fromHtml turns the resource's markup into styled text with link spans, which
        // LinkMovementMethod then makes respond to taps.
        mInfoText.setText(Html.fromHtml(getActivity().getResources().getString(R.string.info_link)));
        mInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        
        mHelpText = (TextView) view.findViewById(R.id.help_link);
        mHelpText.setText(Html.fromHtml(getActivity().getResources().getString(R.string.help_link)));
        mHelpText.setMovementMethod(LinkMovementMethod.getInstance());
        
        mHelpDescrTitle = (TextView) view.findViewById(R.id.help_title_text);
        mHelpDescrTitle.setText(Html.fromHtml(getString(R.string.info_help_title)));
        
        mHelpDescrText = (TextView) view.findViewById(R.id.info_help_text);
        mHelpDescrText.setText(Html.fromHtml(getString(R.string.help_fragment_text)));
        mHelpDescrText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
}

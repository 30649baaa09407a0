/*
 * Shows the signed-in user name, a list of selectable languages and a logout button. Picking a
 * language saves its row position through SharedPreferencesUtils, marks it in the adapter, and
 * restarts the host activity with its own launching intent. Logout sets ObvebexApplication.launch
 * and returns to the login screen.
 */
package com.obvebex.delta.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.delta.R;
import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.fragment.activity.LoginActivity;
import com.obvebex.delta.ui.adpters.SettingsAdapter;
import com.obvebex.delta.utils.SharedPreferencesUtils;

public class SettingsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView mListView;

    private View view;
    private Button mLogoutBtn;
    private TextView mUserName;
    private SharedPreferencesUtils utils;

    private SettingsAdapter adapter;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_fragment_layout, null);
        // Must be created before initComponents, which reads the saved language from it.
        utils = new SharedPreferencesUtils(getActivity());
        initComponents(view);
        return view;
    }

    private void initComponents(View view) {
        mListView = (ListView) view.findViewById(R.id.language);
        // The saved language is a row position into this array, so the array order decides what
        // each stored value means.
        String[] lang = getActivity().getResources().getStringArray(R.array.language);
        adapter = new SettingsAdapter(getActivity(), lang);
        adapter.setLanguage(utils.getLanguage());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mLogoutBtn = (Button) view.findViewById(R.id.logout_btn);
        mLogoutBtn.setOnClickListener(this);
        mUserName = (TextView) view.findViewById(R.id.username);
        mUserName.setText(ObvebexApplication.login);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // In this class only the logout button registers this fragment as its click listener, so
        // any click here logs out.
        ObvebexApplication.launch = true;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The language is stored as the tapped row index.
        utils.saveLanguage(position);
        adapter.setLanguage(position);
        adapter.notifyDataSetChanged();
        // The activity's own launching intent is reused with the no-animation flag, so finishing
        // and starting it reopens the same screen without a transition.
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(intent);
    }

}

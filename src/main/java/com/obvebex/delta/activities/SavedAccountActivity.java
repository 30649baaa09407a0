/*
 * Lists the saved credentials from the database and lets the user pick, delete or add an account.
 * A row tap stores that login in shared preferences, records the new selection in the database,
 * moves the check mark in the list and returns to LoginActivity. A long press hides the row's
 * check mark and shows a delete button bound to that row. The add-account view and the back key
 * both start LoginActivity and finish this activity, after setting the static flags on
 * ObvebexApplication.
 */
package com.obvebex.delta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvebex.delta.R;
import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.entities.Credentials;
import com.obvebex.delta.fragment.activity.LoginActivity;
import com.obvebex.delta.ui.adpters.AccountAdapter;
import com.obvebex.delta.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class SavedAccountActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    private ViewGroup createAccount;
    private ListView listView;
    private DataBaseHelper helper;
    /**
     * Same list object handed to the adapter, so a click position indexes straight into it.
     */
    private ArrayList<Credentials> credentials;
    private AccountAdapter adapter;
    private SharedPreferencesUtils utils;
    private static final String TAG = "SavedAccountActivity";
    /**
     * Delete button and check-mark image from the last long-pressed row, kept so the next tap or
     * long press can put that row back as it was.
     */
    private Button lastDeleteButton;
    private ImageView lastSelectedCredentials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_account_screen_layout);
        initComponents();
        helper = DataBaseHelper.getInstance(this);

        Calendar calendar = Calendar.getInstance();
        Log.i(TAG, "Fisrt day of week = " + calendar.getFirstDayOfWeek());

    }

    private void initComponents() {
        createAccount = (ViewGroup) findViewById(R.id.add_new_acc);
        createAccount.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.accounts);
        // Must run after listView is found, because it attaches the adapter and both item
        // listeners to it.
        initAdapter();
    }

    private void initAdapter() {
        helper = DataBaseHelper.getInstance(this);
        credentials = helper.getAllCredentials();
        adapter = new AccountAdapter(this, credentials);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows from the in-memory list only; the database is not read again here.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Credentials credential = credentials.get(position);
        // Undo any pending long press: hide its delete button and show the check mark that it hid.
        if (lastDeleteButton!=null) {
            lastDeleteButton.setVisibility(View.GONE);
        }
        if (lastSelectedCredentials!=null) {
            if (lastSelectedCredentials.getVisibility()==View.GONE) {
                lastSelectedCredentials.setVisibility(View.VISIBLE);
            }
        }
        SharedPreferencesUtils utils = new SharedPreferencesUtils(this);
        utils.saveCredntials(credential.getLogin(), credential.getPassword());
        // Receives the old checked index before setChecedIndex below replaces it with the new id,
        // so this call must come first.
        helper.updateSelectedCredentials(adapter.getCheckedIndex(),credential.getId());
        adapter.setChecedIndex(credential.getId());
        // Clears the old row's flag only when its index still fits the list, for example after
        // rows were deleted.
        if(adapter.getCredentialIndex()<credentials.size()){
            credentials.get(adapter.getCredentialIndex()).setChecked("false");
        }
        credentials.get(position).setChecked("true");
        adapter.notifyDataSetChanged();
        // From here the screen always closes through onBackPressed, which opens LoginActivity.
        ObvebexApplication.launch = true;
        utils.deletePreLogin();
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Flags are set before LoginActivity starts, and finish() drops this screen from the back
        // stack.
        ObvebexApplication.createNewAccount = true;
        ObvebexApplication.launch = false;
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            final int position, long id) {
        if (lastDeleteButton!=null) {
            lastDeleteButton.setVisibility(View.GONE);
        }
        
        final Button delete = (Button) view.findViewById(R.id.delete_btn);
        final ImageView selected = (ImageView) view.findViewById(R.id.checked);
        // Remembered so a later tap or long press can restore this row.
        lastDeleteButton = delete;
        lastSelectedCredentials = selected;
        if (selected.getVisibility()==View.VISIBLE) {
            selected.setVisibility(View.GONE);
        }
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the removed credential is the current one, the stored login and password are
                // overwritten with empty strings.
                Credentials credential = credentials.get(position);
                if (credential.isChecked()) {
                    utils = new SharedPreferencesUtils(SavedAccountActivity.this);
                    utils.saveCredntials("", "");
                }
                helper.deleteCredential(credential.getId());
                adapter.remove(credential);
                credentials.remove(credential);
                adapter.notifyDataSetChanged();
                lastDeleteButton.setVisibility(View.GONE);

            }
        });
        // The long press is handled, so lifting the finger does not also click the row.
        return true;
    }

    @Override
    public void onBackPressed() {
        // createNewAccount ends up true only when the database holds no credentials.
        if (helper.getAllCredentials().size()==0) {
            ObvebexApplication.createNewAccount = true;
        } else {
            ObvebexApplication.createNewAccount = false;
        }
        
        super.onBackPressed();
        Intent intent=new Intent(this,LoginActivity.class);
        
        startActivity(intent);
        finish();
    }

}

/*
 * Runs the login screen, where the user types a login and password, may tick remember, or opens
 * the saved-accounts screen. onCreate loads preferences and the credentials database, then
 * initComponents prefills the fields from the static ObvebexApplication flags and saved data. The
 * login button starts a LoginTask that reports back through onResult, which parses the device list
 * from the response. On success onResult stores the credentials in statics, preferences and the
 * database and opens MainFragmentActivity; on failure it shows a toast. Editing the login clears
 * the password and sets createNewAccount, which onResult reads to decide whether to add or update
 * a stored account.
 */
package com.obvebex.delta.fragment.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvebex.delta.R;
import com.obvebex.delta.activities.SavedAccountActivity;
import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.connection.soap.parser.DevicePullParser;
import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.entities.Credentials;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.tasks.LoginTask;
import com.obvebex.delta.tasks.callback.CommonListener;
import com.obvebex.delta.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Login activity where user can use own login and password,
 * create new account with new login or select existing one and login
 * using saved credentials
 *
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, CommonListener {
    private static final boolean DEBUG = true;
    private EditText mLoginInput;
    private EditText mPasswordInput;
    private ImageView mSelectAccout;
    private CheckBox mRememberPassword;
    private Button   mLoginBtn;
    public static final String PLUGS   = "plugs";

    private DataBaseHelper helper;
    private SharedPreferencesUtils utils;
    /**
     * Stays false in this class, so every edit of the login text clears the password.
     */
    private boolean clearPassword = false;
    private LoginTask loginTask;

    private static final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_screen_layout);

        utils = new SharedPreferencesUtils(this);
        helper = DataBaseHelper.getInstance(this);
        initComponents();
    }

    /**
     * Method init compoments of screen.
     */
    private void initComponents(){
        mLoginInput = (EditText) findViewById(R.id.login);
        mLoginInput.addTextChangedListener(new InnerTextWatcher());
        mPasswordInput = (EditText) findViewById(R.id.password);
        mPasswordInput.setTypeface(Typeface.DEFAULT);
        mPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
        mRememberPassword = (CheckBox) findViewById(R.id.remember);
        mSelectAccout = (ImageView) findViewById(R.id.select_account);
        mSelectAccout.setOnClickListener(this);

        // launch selects the prefill path: a saved pre-login restores only the login, while saved
        // credentials restore the login, plus the password when that login's database row is
        // checked.
        if (ObvebexApplication.launch) {
            if (utils.isPreLoginSaved()) {
                // setText fires InnerTextWatcher, which empties the password, unticks remember and
                // sets createNewAccount.
                mLoginInput.setText(utils.getPreLogin());
                helper.updateSelectedCredentials();
                if (helper.getAllCredentials() != null &&
                        helper.getAllCredentials().size() > 0) {
                    mSelectAccout.setVisibility(View.VISIBLE);
                }
            } else if (utils.isCredentialsSaved()) {
                // Index 0 is the login and 1 the password, in the order saveCredntials receives
                // them.
                String[] credentials = utils.getCredentials();
                mLoginInput.setText(credentials[0]);
                Credentials cred = helper.selectCredentialsByLogin(credentials[0]);
                if (cred.isChecked()) {
                    // Set after the login text so the watcher's clearing, fired by the line above,
                    // does not wipe it.
                    mPasswordInput.setText(credentials[1]);
                    // Remember is ticked for a non-empty login, then unticked again if the stored
                    // password is empty; a login "a" with password "" ends unticked.
                    if (!credentials[0].equals("")) {
                        mRememberPassword.setChecked(true);
                    }
                    if (credentials[1].equals("")) {
                        mRememberPassword.setChecked(false);
                    }
                }

                // Reset here because the setText on the login field above made the watcher set it
                // to true.
                ObvebexApplication.createNewAccount = false;
                mSelectAccout.setVisibility(View.VISIBLE);
            }
        } else {
            // On a later visit the fields stay empty and only the account picker's visibility is
            // decided.
            if (utils.isCredentialsSaved() && helper.getAllCredentials() != null &&
                    helper.getAllCredentials().size() > 0) {
                mSelectAccout.setVisibility(View.VISIBLE);
            }
        }
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        mLoginBtn.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // This activity is both the context and the CommonListener that receives onResult.
                loginTask = new LoginTask(this,
                        mLoginInput.getText().toString(),
                        mPasswordInput.getText().toString(),
                        this, false);
                loginTask.startTask();
                break;
            case R.id.select_account:
                // a login without saved credentials is kept as pre-login
                Credentials cred = helper.selectCredentialsByLogin(mLoginInput.getText().toString());
                // An id of 0 marks that no stored row exists for this login.
                if (cred.getId() == 0) {
                    utils.savePreLogin(mLoginInput.getText().toString());
                    helper.updateSelectedCredentials();
                }
                if (ObvebexApplication.createNewAccount) {
                    ObvebexApplication.createNewAccount = false;
                }
                Intent intent = new Intent(this, SavedAccountActivity.class);
                startActivity(intent);
                // finish removes this screen, so going back from the saved-accounts screen does
                // not return to this instance.
                finish();
                break;
        }
    }

    @Override
    public void onResult(String result, boolean status) {
        Log.i(TAG, result);
        DevicePullParser deviceParser = new DevicePullParser(result);
        try {
            // Parse errors are only printed; execution still reads the device list below.
            deviceParser.parse();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ArrayList<Device> devices = deviceParser.getDevice();
        if(status){
            // Login and password go to static fields and preferences before the remember branch,
            // which may save them again or replace the saved password with an empty one.
            ObvebexApplication.login = mLoginInput.getText().toString();
            ObvebexApplication.password = mPasswordInput.getText().toString();
            utils.saveCredntials(mLoginInput.getText().toString(), mPasswordInput.getText().toString());

            if (mRememberPassword.isChecked()) {

                // createNewAccount true means the login field was edited: a login with no row (id
                // 0) gets a new row, otherwise the existing row is reused with "true" passed to
                // updateCredentials.
                if (ObvebexApplication.createNewAccount) {
                    ObvebexApplication.createNewAccount = false;
                    Credentials cred = helper.selectCredentialsByLogin(ObvebexApplication.login);
                    if (cred.getId() == 0) {

                        saveCredentials();

                    } else {
                        helper.updateSelectedCredentials();
                        helper.updateCredentials(cred, "true");
                    }

                } else {
                    //compare passwords from DB and from edit text
                    if (ObvebexApplication.password != null) {
                        // An existing account whose stored password differs from the typed one
                        // gets the typed password in the database and preferences.
                        if (!helper.selectCredentialsByLogin(ObvebexApplication.login).
                                getPassword().equals(ObvebexApplication.password)) {
                            helper.updateCredentals(helper.selectCredentialsByLogin(ObvebexApplication.login),
                                    ObvebexApplication.password);
                            utils.saveCredntials(mLoginInput.getText().toString(), mPasswordInput.getText().toString());
                        }
                    }
                }
            } else {
                // Without remember, preferences keep only the login with an empty password.
                utils.saveCredntials(mLoginInput.getText().toString(), "");
                Credentials cred = helper.selectCredentialsByLogin(mLoginInput.getText().toString());

                // A returned object with an empty login is treated as no match; it is filled with
                // the typed login and an empty password and added.
                if (cred != null && cred.getLogin().equals("")) {
                    cred.setLogin(mLoginInput.getText().toString());
                    cred.setPassword("");
                    helper.addNewCredentials(cred);
                }
            }

            // The parsed devices are handed over through a static field before
            // MainFragmentActivity starts.
            ObvebexApplication.devices = devices;
            Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
            startActivity(intent);
            finish();
        } else {
            // new Handler() binds to the Looper of the thread calling onResult, so the toast runs
            // on that thread after this call returns.
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this,
                            getResources().getString(R.string.auth_error),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Method save credentials create object in db
     */
    private void saveCredentials() {
        // Called only for a new account whose login has no row yet; stores the typed login and
        // password with checked set to "true".
        Credentials credentials = new Credentials();
        credentials.setLogin(mLoginInput.getText().toString());
        credentials.setPassword(mPasswordInput.getText().toString());
        credentials.setChecked("true");
        helper.addNewCredentials(credentials);
    }

    @Override
    public void onBackPressed() {
        // Besides the default back handling, drops any saved pre-login and sets launch so the next
        // visit takes the prefill path in initComponents.
        super.onBackPressed();
        utils.deletePreLogin();
        ObvebexApplication.launch = true;
    }

    /**
     * Any change to the login text, including the setText calls in initComponents, clears the
     * password and the remember box and marks the entry as a new account.
     */
    private class InnerTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!clearPassword) {
                mPasswordInput.setText("");
                mRememberPassword.setChecked(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            ObvebexApplication.createNewAccount = true;
        }


    }
}

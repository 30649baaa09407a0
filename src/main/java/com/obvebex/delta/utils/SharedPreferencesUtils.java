/*
 * Keeps the saved login and password, a selected language index and a pre-entered login in one
 * private SharedPreferences file. Every constructor call rebinds the shared static handle, so an
 * instance must be built before any other method is used. Each save or remove ends in commit, so
 * the change is written to disk before the call returns.
 */
package com.obvebex.delta.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    public static final String SHARED_PREFERENCES = "obvebex";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String LANGUAGE = "languag";
    public static final String PRE_ENTER_LOGIN = "pre_saved";

    /**
     * Static, so every instance reads and writes through the handle set by the most recent
     * constructor call.
     */
    private static SharedPreferences sharedPreferences;
    private static final int DEFAULT_LANGUAGE = 0;

    public SharedPreferencesUtils(Context context) {
        initSharedPreferences(context);
    }

    private void initSharedPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveCredntials(String login, String password) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(LOGIN, login);
        prefsEditor.putString(PASSWORD, password);
        prefsEditor.commit();
    }

    /**
     * Only the login key is checked, so a stored password without a login counts as not saved.
     */
    public boolean isCredentialsSaved() {
        return sharedPreferences.contains(LOGIN);
    }

    public String[] getCredentials() {
        // Index 0 is the login and index 1 the password; a missing key comes back as an empty
        // string.
        return new String[]{sharedPreferences.getString(LOGIN, ""), sharedPreferences.getString(PASSWORD, "")};
    }

    public void logout() {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        // With no login stored nothing is removed, so a lone password entry stays in place.
        if (isCredentialsSaved()) {
            prefsEditor.remove(LOGIN);
            prefsEditor.remove(PASSWORD);
            prefsEditor.commit();
        }
    }

    public void saveLanguage(int language) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putInt(LANGUAGE, language);
        prefsEditor.commit();
    }

    public boolean isLanguageSelected() {
        return sharedPreferences.contains(LANGUAGE);
    }

    public int getLanguage() {
        // Returns DEFAULT_LANGUAGE (0) when nothing was saved; use isLanguageSelected to tell that
        // apart from a saved 0.
        return sharedPreferences.getInt(LANGUAGE, DEFAULT_LANGUAGE);
    }

    public void savePreLogin(String login) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(PRE_ENTER_LOGIN, login);
        prefsEditor.commit();
    }

    public String getPreLogin() {
        return sharedPreferences.getString(PRE_ENTER_LOGIN, "");
    }

    public boolean isPreLoginSaved() {
        return sharedPreferences.contains(PRE_ENTER_LOGIN);
    }

    public void deletePreLogin() {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.remove(PRE_ENTER_LOGIN);
        prefsEditor.commit();
    }
}

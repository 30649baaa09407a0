package com.obvebex.delta.fragment.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens that host support fragments and dialogs.
 */
public class BaseFragmentActivity extends FragmentActivity {
}

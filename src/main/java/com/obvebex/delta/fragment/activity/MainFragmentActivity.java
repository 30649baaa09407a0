package com.obvebex.delta.fragment.activity;

import android.os.Bundle;

import com.obvebex.delta.R;

/**
 * Main screen after login: the tab bar (TabFragment) and the content container its tabs fill.
 */
public class MainFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything on this screen comes from the layout; the activity adds no logic of its own.
        setContentView(R.layout.fragment_screen_layout);
    }
}

/*
 * Shows a three-tab bar for plugs, favorites and info, and swaps the matching screen into
 * R.id.content of the hosting activity when a tab is tapped. onCreateView and onClick both use the
 * same pair of calls. setSelectedTab restyles the bar by resetting the previously highlighted tab
 * and highlighting the new one, then setFragment commits a fresh fragment. The selected index
 * lives in lastSelectedIndex and is saved in the instance state, so a recreated view reopens the
 * same tab. The helpers read resources through getActivity(), so they only work while the fragment
 * is attached.
 */
package com.obvebex.delta.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvebex.delta.R;

public class TabFragment extends Fragment implements View.OnClickListener {

    /**
     * Title view ids a tab may contain. findTabTextView probes them in this order and takes the
     * first one present.
     */
    private static final int[] TAB_ITEM_TITLES = new int[]{R.id.network_text, R.id.favorite_text, R.id.info_text};

    /**
     * Indexes start at 1 so that 0, the value passed when there is no saved state, can be mapped
     * to the plugs tab in initTabs.
     */
    public static final int PLUGS_INDEX = 1;
    public static final int FAVORITE_INDEX = 2;
    public static final int INFO_INDEX = 3;

    private ViewGroup info;
    private ViewGroup help;
    private ViewGroup plugs;
    private ViewGroup settings;
    /**
     * The tab currently drawn as active. It is null until the first selection, which lets
     * disableLastSelect skip the reset on first use.
     */
    private ViewGroup lastSelectedTab;

    private View view;

    private static final String HELP = "help_fragment";
    private static final String PLUGS = "plugs_fragment";
    private static final String INFO = "info_fragment";

    /**
     * Tag of the fragment committed last. It starts empty, so the first lookup in setFragment
     * finds nothing and takes the add path.
     */
    private String lastFragmentName = "";

    private static final String LAST_SELECTED_TAB = "last_selected_tab";
    private int lastSelectedIndex;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.tab_fragment_layout, null);

        // A saved index restores the previous tab. getInt yields 0 when the key is absent, and
        // initTabs treats 0 like plugs.
        if (savedInstanceState != null) {
            int lastSelectedTabIndex = savedInstanceState.getInt(LAST_SELECTED_TAB);

            initTabs(view, lastSelectedTabIndex);
        } else {
            initTabs(view, 0);
        }

        return view;
    }

    private void initTabs(View view, int selectedIndex) {
        // initialize tabs
        plugs = (ViewGroup) view.findViewById(R.id.plugs);
        // Each tab container sends its taps to onClick, which switches on these same view ids.
        plugs.setOnClickListener(this);

        info = (ViewGroup) view.findViewById(R.id.info);
        info.setOnClickListener(this);

        help = (ViewGroup) view.findViewById(R.id.help);
        help.setOnClickListener(this);

        // Example: a saved index of 3 highlights the info tab and opens InfoFragment, while 0 and
        // 1 both open PlugsFragment. Any other value leaves no tab selected and no content
        // fragment.
        switch (selectedIndex) {
            case 0:
                setSelectedTab(PLUGS_INDEX);
                setFragment(new PlugsFragment(), PLUGS);
                break;
            case PLUGS_INDEX:
                setSelectedTab(PLUGS_INDEX);
                setFragment(new PlugsFragment(), PLUGS);
                break;
            case FAVORITE_INDEX:
                setSelectedTab(FAVORITE_INDEX);
                // The favorites tab is registered under the HELP tag, which matches its help view
                // id.
                setFragment(new FavoriteFragment(), HELP);
                break;
            case INFO_INDEX:
                setSelectedTab(INFO_INDEX);
                setFragment(new InfoFragment(), INFO);
                break;
            default:
                break;
        }
    }

    /**
     * Each tap builds a new fragment instance, even when the tapped tab is already selected.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info:
                setSelectedTab(INFO_INDEX);
                setFragment(new InfoFragment(), INFO);
                break;
            case R.id.help:
                setSelectedTab(FAVORITE_INDEX);
                setFragment(new FavoriteFragment(), HELP);
                break;
            case R.id.plugs:
                setSelectedTab(PLUGS_INDEX);
                setFragment(new PlugsFragment(), PLUGS);
                break;
            default:
                break;
        }
    }

    /**
     * Resetting first keeps at most one tab highlighted. The index is stored before the switch, so
     * onSaveInstanceState records the latest request.
     */
    private void setSelectedTab(int selectedTab) {
        disableLastSelect();
        lastSelectedIndex = selectedTab;
        ImageView image;

        switch (selectedTab) {
            case PLUGS_INDEX:
                lastSelectedTab = plugs;
                image = (ImageView) lastSelectedTab.findViewById(R.id.tab_image);
                image.setImageResource(R.drawable.plugs_active);
                break;
            case FAVORITE_INDEX:
                lastSelectedTab = help;
                image = (ImageView) lastSelectedTab.findViewById(R.id.tab_image);
                image.setImageResource(R.drawable.ico_tabbar_favorites);
                break;
            case INFO_INDEX:
                lastSelectedTab = info;
                image = (ImageView) lastSelectedTab.findViewById(R.id.tab_image);
                image.setImageResource(R.drawable.info_active);
                break;
        }

        // The active text colour and background apply to whichever container lastSelectedTab now
        // holds.
        TextView text = findTabTextView(lastSelectedTab);
        text.setTextColor(getActivity().getResources().getColor(android.R.color.white));
        lastSelectedTab.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_tabbar_active));
    }

    /**
     * Restores the normal icon, text colour and background, choosing the tab by its view id. Each
     * icon here is the inactive counterpart of the one setSelectedTab sets.
     */
    private void disableLastSelect() {
        if (lastSelectedTab != null) {
            ImageView image = (ImageView) lastSelectedTab.findViewById(R.id.tab_image);
            TextView text = findTabTextView(lastSelectedTab);

            switch (lastSelectedTab.getId()) {
                case R.id.plugs:
                    image.setImageResource(R.drawable.plugs);
                    break;
                case R.id.help:
                    image.setImageResource(R.drawable.ico_tabbar_favorites_normal);
                    break;
                case R.id.info:
                    image.setImageResource(R.drawable.info);
                    break;
            }

            text.setTextColor(getActivity().getResources().getColor(R.color.tab_normal));
            lastSelectedTab.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_tabbar_normal));
        }
    }

    /**
     * Returns the first title view found inside the tab. A tab with none of the listed ids throws
     * instead of returning null.
     */
    private TextView findTabTextView(ViewGroup tabItem) {
        for (int id : TAB_ITEM_TITLES) {
            View view = tabItem.findViewById(id);

            if (view != null)
                return (TextView) view;
        }

        throw new RuntimeException("tab title view not found!");
    }

    /**
     * Uses the activity's fragment manager, not the child manager, so the content container and
     * its back stack belong to the activity.
     */
    private void setFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The previous tag decides the path. If nothing is found under it, including the first
        // call with an empty tag, the fragment is added with a back-stack entry named after its
        // tag. Otherwise it replaces the current content with an unnamed entry.
        Fragment lastFragment = fragmentManager.findFragmentByTag(lastFragmentName);
        if (lastFragment == null) {
            fragmentTransaction.add(R.id.content, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
        } else {
            fragmentTransaction.replace(R.id.content, fragment, tag);
            fragmentTransaction.addToBackStack(null);
        }
        // Committed history is popped from its first entry, inclusive, so earlier tab switches do
        // not pile up on the back stack.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // get first entry
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
        // Stored after commit so the next call looks up the fragment just committed.
        lastFragmentName = tag;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(LAST_SELECTED_TAB, lastSelectedIndex);
    }
}

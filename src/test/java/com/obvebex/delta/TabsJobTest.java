/*
 * Clicks each tab of the main screen in turn and checks which fragment fills the content
 * container. The selected tab's label must be white and the other two must keep tab_normal. The
 * favourites fragment is reached by clicking help and the device list by clicking plugs.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obvebex.delta.fragment.activity.MainFragmentActivity;
import com.obvebex.delta.fragments.FavoriteFragment;
import com.obvebex.delta.fragments.InfoFragment;
import com.obvebex.delta.fragments.PlugsFragment;

import org.junit.Test;

public class TabsJobTest extends JobTest {

    private static void assertTab(MainFragmentActivity main, Class<? extends Fragment> shown, int selectedText) throws Exception {
        // The click may return before the fragment transaction has run, so the check waits for the
        // expected fragment.
        waitFor(() -> shown.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content)));
        int tabNormal = main.getResources().getColor(R.color.tab_normal);
        for (int text : new int[]{R.id.network_text, R.id.favorite_text, R.id.info_text}) {
            // Exactly one of the three labels, the selected one, must be white.
            assertEquals(text == selectedText ? Color.WHITE : tabNormal, ((TextView) main.findViewById(text)).getCurrentTextColor());
        }
    }

    @Test
    public void eachTabShowsItsFragmentAndIsHighlighted() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        assertTab(main, PlugsFragment.class, R.id.network_text);

        click(main, R.id.help);
        assertTab(main, FavoriteFragment.class, R.id.favorite_text);

        click(main, R.id.info);
        assertTab(main, InfoFragment.class, R.id.info_text);

        click(main, R.id.plugs);
        assertTab(main, PlugsFragment.class, R.id.network_text);
    }
}

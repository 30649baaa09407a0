/*
 * Drives the plug detail screen, reached either by logging in and tapping a device row or by
 * starting the activity directly with a device and usage extras. Tests check how usage and average
 * values are formatted, and that the switch changes the plug's state both at the service and in
 * the app's device list. They also check that a refused or failed switch reverts the toggle, the
 * live usage readout, and adding and removing a favourite. Several tests stop the service partway
 * to check what the screen keeps or shows with no reply.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.connection.soap.parser.StatusPullParser;
import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.fragment.activity.MainFragmentActivity;
import com.obvebex.delta.fragment.activity.PlugDetailsActivity;
import com.obvebex.delta.fragments.PlugsFragment;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class PlugDetailsJobTest extends JobTest {

    /**
     * The Fridge's device id, used to query the service and the application's device list
     * directly.
     */
    private static final String FRIDGE = "6a1f0c2e-0101-4d1a-9b1e-5c0e2a7d1101";

    /** The fridge uses 10 Wh in every quarter hour: today's usage so far, as the screen shows it. */
    private static String fridgeToday() {
        // The current quarter counts as used: the number of quarters is seconds since midnight /
        // 900 + 1. At 00:10 that is 1 quarter, 10 Wh, shown as "10.00 Wh". At 10:00 it is 36000 /
        // 900 + 1 = 41 quarters, 410 Wh, shown as "0.41 kWh". Only the first quarter stays in Wh.
        int quarters = LocalTime.now().toSecondOfDay() / 900 + 1;
        return quarters == 1 ? "10.00 Wh" : String.format("%.2f kWh", quarters * 10 / 1000.0);
    }

    private PlugDetailsActivity fridge() throws Exception {
        // The solo account is used because its device list contains the Fridge row.
        MainFragmentActivity main = mainScreen("solo", "solo123");
        tapRow((ListView) main.findViewById(R.id.plugs), "Fridge");
        return next(main, PlugDetailsActivity.class);
    }

    /**
     * Asks the service for the plug's status directly, bypassing the screen, and parses the reply
     * into on or off.
     */
    private boolean switchedOn(PlugDetailsActivity details, String id) throws Exception {
        String body = IOUtils.toString(ConnectionManager.getStatus(details, id).getEntity().getContent(), "UTF-8");
        return new StatusPullParser(body).parse();
    }

    private static int icon(PlugDetailsActivity details) {
        // Returns the resource the icon's drawable was created from; the switch tests wait on it
        // to see the new state applied.
        return shadowOf(((ImageView) details.findViewById(R.id.plug_detailt_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingADeviceShowsTodaysUsageAndAverageAndRefreshReloadsThem() throws Exception {
        final PlugDetailsActivity details = fridge();
        assertEquals("Fridge", text(details, R.id.plug_title));
        String today = fridgeToday();
        assertEquals(today, text(details, R.id.current));
        assertEquals(today, text(details, R.id.average));

        ((android.widget.TextView) details.findViewById(R.id.current)).setText("");
        click(details, R.id.refresh);
        waitFor(() -> text(details, R.id.current).length() > 0);
        assertEquals(fridgeToday(), text(details, R.id.current));

        // With the service gone, a refresh keeps the values shown.
        service.stop();
        service = null;
        click(details, R.id.refresh);
        waitForRequest(details);
        // After the failed refresh, the value shown must still be today's usage.
        assertEquals(fridgeToday(), text(details, R.id.current));
    }

    @Test
    public void usageAndAverageOnEitherSideOfTenWhEachKeepTheirOwnUnit() throws Exception {
        mainScreen(LOGIN, PASSWORD);
        Device lamp = ObvebexApplication.findDeviceById("6a1f0c2e-0002-4d1a-9b1e-5c0e2a7d1002");
        // 56 Wh is shown as "0.06 kWh" (56 / 1000 to two places) and 8 as "8.00 Wh". 0 is shown as
        // "0.00 Wh" and 650 as "0.65 kWh". In each pair, usage and average choose their units
        // independently.
        float[][] usageAndAverage = { { 56, 8 }, { 0, 650 } };
        String[][] shown = { { "0.06 kWh", "8.00 Wh" }, { "0.00 Wh", "0.65 kWh" } };
        for (int i = 0; i < shown.length; i++) {
            // Starting the activity directly skips the list and its request, so the screen shows
            // exactly the values passed, with an empty type.
            Intent intent = new Intent().putExtra(PlugDetailsActivity.DEVICE, lamp).putExtra("type", "")
                    .putExtra(PlugsFragment.DEVICE_USAGE_VALUE, usageAndAverage[i][0])
                    .putExtra(PlugsFragment.DEVICE_USAGE_AVERAGE, usageAndAverage[i][1]);
            PlugDetailsActivity details = start(PlugDetailsActivity.class, intent);
            assertEquals(shown[i][0], text(details, R.id.current));
            assertEquals(shown[i][1], text(details, R.id.average));
        }
    }

    @Test
    public void theSwitchTurnsThePlugOffAndOnAtTheService() throws Exception {
        final PlugDetailsActivity details = fridge();
        final ToggleButton toggle = (ToggleButton) details.findViewById(R.id.switch_state);
        // The Fridge starts switched on, so the first click switches it off.
        assertTrue(toggle.isChecked());

        assertTrue(toggle.performClick());
        // The switch request runs in the background, so the test waits for the icon to change.
        // After that, both the service and the cached Device must report off.
        waitFor(() -> icon(details) == R.drawable.plug_disable);
        assertFalse(switchedOn(details, FRIDGE));
        assertFalse(ObvebexApplication.findDeviceById(FRIDGE).isSwitchedOn());

        assertTrue(toggle.performClick());
        waitFor(() -> icon(details) == R.drawable.plug);
        assertTrue(switchedOn(details, FRIDGE));
        assertTrue(toggle.isChecked());
    }

    @Test
    public void aRefusedSwitchRevertsTheToggleWithTheSwitchError() throws Exception {
        mainScreen(LOGIN, PASSWORD);
        // The garden pump went offline after the list was loaded: the screen still offers the switch.
        Device pump = ObvebexApplication.findDeviceById("6a1f0c2e-0003-4d1a-9b1e-5c0e2a7d1003");
        pump.setOnline(true);
        Intent intent = new Intent().putExtra(PlugDetailsActivity.DEVICE, pump).putExtra("type", "");
        final PlugDetailsActivity details = start(PlugDetailsActivity.class, intent);
        ToggleButton toggle = (ToggleButton) details.findViewById(R.id.switch_state);

        assertTrue(toggle.performClick());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(details.getString(R.string.switch_error), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        // After the refusal, the service reports the pump off.
        assertFalse(switchedOn(details, pump.getDeviceId()));

        // With the service gone the switch fails with no reply at all, and reverts the same way.
        service.stop();
        service = null;
        // Resetting the toasts makes the wait below wait for a new toast instead of returning on
        // the one from the first attempt.
        ShadowToast.reset();
        assertTrue(toggle.performClick());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(details.getString(R.string.switch_error), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
    }

    @Test
    public void liveUsageShowsTheCurrentValue() throws Exception {
        final PlugDetailsActivity details = fridge();
        assertEquals(View.VISIBLE, details.findViewById(R.id.live_usage_container).getVisibility());
        click(details, R.id.live_usage_refresh);
        assertEquals(View.VISIBLE, details.findViewById(R.id.live_usage_progress).getVisibility());
        // Each poll also advances the looper clock by 250 ms, so callbacks the live-usage refresh
        // delays can run. The wait ends when the refresh button is visible again.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return details.findViewById(R.id.live_usage_refresh).getVisibility() == View.VISIBLE;
        });
        // The label must show 40 formatted through live_usage_value.
        assertEquals(details.getString(R.string.live_usage_value, "40"), text(details, R.id.live_usage_label));
    }

    @Test
    public void liveUsageWithTheServiceGoneEndsWithNoValue() throws Exception {
        PlugDetailsActivity details = fridge();
        service.stop();
        service = null;
        List<Runnable> background = new ArrayList<Runnable>();
        // The live-usage task is queued instead of run, then run by hand against the stopped
        // service.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        click(details, R.id.live_usage_refresh);
        background.remove(0).run();
        // The looper clock is advanced 21 seconds, so callbacks the screen delays up to then have
        // run before the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(details.getString(R.string.live_usage_empty_value), text(details, R.id.live_usage_label));
    }

    @Test
    public void addToAndDeleteFromFavourites() throws Exception {
        PlugDetailsActivity details = fridge();
        // The helper comes from getInstance, whose singleton JobTest cleared, so it starts with no
        // favourites from earlier tests.
        DataBaseHelper helper = DataBaseHelper.getInstance(details);
        Device fridge = ObvebexApplication.findDeviceById(FRIDGE);

        // The same button toggles. The first click adds the Fridge and relabels the button to
        // delete; the second removes it and relabels it to add.
        click(details, R.id.add_to_favourite);
        assertTrue(helper.isDeviceInFavourites(fridge));
        assertEquals(details.getString(R.string.favorite_delete_from_favorite), text(details, R.id.add_to_favorite_text));

        click(details, R.id.add_to_favourite);
        assertFalse(helper.isDeviceInFavourites(fridge));
        assertEquals(details.getString(R.string.favorite_add_to_favorite), text(details, R.id.add_to_favorite_text));
    }
}

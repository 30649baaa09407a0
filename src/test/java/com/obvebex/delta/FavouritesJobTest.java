/*
 * Tests the favourites tab through JobTest helpers. The helper writes four devices into the
 * database as favourites for the logged-in account, then opens the tab with the help button. The
 * tests check the default name order and the popup's sort by type and back to name. They also
 * check which details screen a tap opens, that a failed usage read starts nothing, that favourites
 * are kept per account, and long-press delete.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.fragment.activity.MainFragmentActivity;
import com.obvebex.delta.fragment.activity.PlugDetailsActivity;
import com.obvebex.delta.fragment.activity.ThermostatDetailsActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FavouritesJobTest extends JobTest {

    private ListView favourites(MainFragmentActivity main) throws Exception {
        // Favourites go straight into the database for the current login; the tab reads them when
        // it opens.
        DataBaseHelper helper = DataBaseHelper.getInstance(main);
        for (Device device : ObvebexApplication.allDevices) {
            if (Arrays.asList("Water meter", "Living room", "Desk lamp", "Gas meter").contains(device.getName())) {
                helper.addToFavourite(device);
            }
        }
        // The help button opens the favourites tab; the wait lasts until its list view exists.
        click(main, R.id.help);
        waitFor(() -> main.findViewById(R.id.favourites_list) != null);
        return (ListView) main.findViewById(R.id.favourites_list);
    }

    @Test
    public void theTabListsFavouritesAndThePopupSortsThemByNameOrType() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        ListView list = favourites(main);
        // The default order is alphabetical by name.
        assertEquals(Arrays.asList("Desk lamp", "Gas meter", "Living room", "Water meter"), titles(list));

        click(main, R.id.favourites_sort);
        // The sort button shows a popup, taken from the shadow application as the latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup items = (ViewGroup) popup.getContentView();
        // Item 1 puts the thermostat first, with the others left in name order here, and tapping
        // it closes the popup.
        assertTrue(items.getChildAt(1).performClick());
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("Living room", "Desk lamp", "Gas meter", "Water meter"), titles(list));

        click(main, R.id.favourites_sort);
        // Reuses the items view from the first showing, so the same popup is shown again; item 0
        // restores name order.
        assertTrue(items.getChildAt(0).performClick());
        assertEquals(Arrays.asList("Desk lamp", "Gas meter", "Living room", "Water meter"), titles(list));
    }

    @Test
    public void aTapOpensTheDetailsOfAThermostatOrADevice() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        ListView list = favourites(main);
        tapRow(list, "Living room");
        // A thermostat opens ThermostatDetailsActivity; any other device opens
        // PlugDetailsActivity.
        assertEquals("Living room", text(next(main, ThermostatDetailsActivity.class), R.id.plug_title));

        tapRow(list, "Gas meter");
        PlugDetailsActivity details = next(main, PlugDetailsActivity.class);
        assertEquals("Gas meter", text(details, R.id.plug_title));
        // The gas meter's current usage is shown in cubic metres.
        assertTrue(text(details, R.id.current).endsWith(" m³"));
    }

    @Test
    public void aTapWhoseUsageCannotBeReadOpensNothing() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        ListView list = favourites(main);
        serveUnreadable();
        tapRow(list, "Gas meter");
        waitForRequest(main);
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void eachAccountAddsAndDeletesOnlyItsOwnFavourites() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        DataBaseHelper helper = DataBaseHelper.getInstance(main);
        Device lamp = ObvebexApplication.findDeviceById("6a1f0c2e-0002-4d1a-9b1e-5c0e2a7d1002");
        // The database reads the static login at call time, so changing it switches the account
        // the favourite is stored under.
        ObvebexApplication.login = "solo";
        helper.addToFavourite(lamp);

        ObvebexApplication.login = LOGIN;
        // The lamp saved under "solo" is not a favourite for LOGIN.
        assertFalse(helper.isDeviceInFavourites(lamp));
        helper.addToFavourite(lamp);
        // Deleting under LOGIN removes only LOGIN's row; the check below shows that "solo" still
        // has the lamp.
        helper.deleteFavouriteDevice(lamp);
        assertFalse(helper.isDeviceInFavourites(lamp));
        ObvebexApplication.login = "solo";
        assertTrue(helper.isDeviceInFavourites(lamp));
    }

    @Test
    public void longPressShowsDeleteWhichRemovesTheFavourite() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        ListView list = favourites(main);
        // Index 1 is Gas meter in name order. A long press only reveals its delete button and
        // opens no screen.
        View row = longPress(list, 1);
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertTrue(row.findViewById(R.id.favourites_delete_btn).performClick());

        // After the delete, Gas meter is gone from the list and from the stored favourites.
        assertEquals(Arrays.asList("Desk lamp", "Living room", "Water meter"), titles(list));
        assertEquals(3, DataBaseHelper.getInstance(main).getAllFavourites().size());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}

/*
 * Tests the main screen's device list through JobTest helpers. It checks that each row's icon
 * matches its device type and state, that refresh reloads the list after a plug is switched
 * directly at the service, that a tap whose usage cannot be read starts no activity, and that
 * logout returns to login.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.fragment.activity.LoginActivity;
import com.obvebex.delta.fragment.activity.MainFragmentActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class DeviceListJobTest extends JobTest {

    /**
     * Builds the row for the title's index through the adapter and reads the drawable resource id
     * recorded by the Robolectric shadow.
     */
    private static int icon(ListView list, String title) {
        View row = list.getAdapter().getView(titles(list).indexOf(title), null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.plug_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachRowShowsTheIconOfItsTypeAndState() throws Exception {
        ListView list = (ListView) mainScreen(LOGIN, PASSWORD).findViewById(R.id.plugs);
        // Thermostats show on or offline icons, plugs show on, off or offline icons, and the
        // generator and each meter type have their own icons.
        assertEquals(R.drawable.ico_thermometr_on, icon(list, "Living room"));
        assertEquals(R.drawable.ico_thermometr_offline, icon(list, "Attic"));
        assertEquals(R.drawable.plug, icon(list, "Washing machine"));
        assertEquals(R.drawable.plug_disable, icon(list, "Desk lamp"));
        assertEquals(R.drawable.plug_offline, icon(list, "Garden pump"));
        assertEquals(R.drawable.ico_generator_on, icon(list, "Solar panels"));
        assertEquals(R.drawable.ico_gen_on, icon(list, "Main meter"));
        assertEquals(R.drawable.ico_gas_on, icon(list, "Gas meter"));
        assertEquals(R.drawable.ico_water_on, icon(list, "Water meter"));
    }

    @Test
    public void refreshReloadsDevicesAndThermostats() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        final ListView list = (ListView) main.findViewById(R.id.plugs);
        final List<Device> before = ObvebexApplication.allDevices;
        Device lamp = ObvebexApplication.findDeviceById("6a1f0c2e-0002-4d1a-9b1e-5c0e2a7d1002");
        // Switches the desk lamp on at the service directly, bypassing the list. A null response,
        // meaning the service was unreachable, fails here with an exception.
        assertTrue(ConnectionManager.switchPlug(main, lamp.getDeviceId(), "true").getStatusLine().getStatusCode() == 200);

        click(main, R.id.refresh);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for a new device list object with all 9 rows and a thermostat in the first
                // row.
                return ObvebexApplication.allDevices != before && list.getAdapter().getCount() == 9
                        && "thermostat".equals(((Device) list.getAdapter().getItem(0)).getMeteringType());
            }
        });
        // After the refresh, the lamp's icon changes from plug_disable to the switched-on plug.
        assertEquals(R.drawable.plug, icon((ListView) main.findViewById(R.id.plugs), "Desk lamp"));
    }

    @Test
    public void aTapWhoseUsageCannotBeReadOpensNothing() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        serveUnreadable();
        tapRow((ListView) main.findViewById(R.id.plugs), "Main meter");
        waitForRequest(main);
        // No activity intent was queued after the failed usage read.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        click(main, R.id.logout);
        next(main, LoginActivity.class);
        // Logout also finishes the main screen.
        assertTrue(main.isFinishing());
    }
}

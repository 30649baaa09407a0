package com.obvebex.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.obvebex.delta.fragment.activity.LoginActivity;
import com.obvebex.delta.fragment.activity.MainFragmentActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginJobTest extends JobTest {

    @Test
    public void rightPasswordOpensTheDeviceListWithThermostatsFirstThenTheComparatorsOrder() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        assertEquals(Arrays.asList("Living room", "Attic", "Desk lamp", "Garden pump", "Washing machine",
                "Solar panels", "Main meter", "Gas meter", "Water meter"), titles((ListView) main.findViewById(R.id.plugs)));
    }

    @Test
    public void wrongPasswordShowsTheAuthErrorAndStays() throws Exception {
        final LoginActivity login = loginScreen();
        typeLogin(login, LOGIN, "wrong");
        click(login, R.id.login_btn);

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(login.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unreachableServiceShowsTheNetworkDialog() throws Exception {
        service.stop();
        service = null;
        final FragmentActivity login = loginScreen();
        typeLogin(login, LOGIN, PASSWORD);
        click(login, R.id.login_btn);

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.getSupportFragmentManager().findFragmentByTag("network_error_dialog") != null;
            }
        });
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("network_error_dialog"));
    }
}

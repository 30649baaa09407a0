/*
 * Covers the login screen against the running service. A correct password must reach the device
 * list in a fixed order. A wrong one must show a toast and start no activity. The last test covers
 * the dialogs shown while a request runs and when the service cannot be reached. That test swaps
 * the AsyncTask executor for a list, so it can inspect the screen between the start of the request
 * and its end.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.obvebex.delta.fragment.activity.LoginActivity;
import com.obvebex.delta.fragment.activity.MainFragmentActivity;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class LoginJobTest extends JobTest {

    @Test
    public void rightPasswordOpensTheDeviceListWithThermostatsFirstThenTheComparatorsOrder() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        // Nine titles in exactly this order: the two thermostats, then the plugs and meters as the
        // app sorts them.
        assertEquals(Arrays.asList("Living room", "Attic", "Desk lamp", "Garden pump", "Washing machine",
                "Solar panels", "Main meter", "Gas meter", "Water meter"), titles((ListView) main.findViewById(R.id.plugs)));
    }

    @Test
    public void wrongPasswordShowsTheAuthErrorAndStays() throws Exception {
        final LoginActivity login = loginScreen();
        typeLogin(login, LOGIN, "wrong");
        click(login, R.id.login_btn);

        // The reply to a wrong password is handled in the background, so the test first waits for
        // any toast and then checks its text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(login.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        // No activity may have been started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theProgressDialogShowsWhileARequestRunsAndAnUnreachableServiceShowsTheNetworkDialog() throws Exception {
        // The service is stopped before the click, so the request cannot connect.
        service.stop();
        service = null;
        final List<Runnable> background = new ArrayList<Runnable>();
        // Background work is queued in this list instead of being run, so the progress dialog can
        // be checked while the request has not yet run.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                background.add(command);
            }
        });
        FragmentActivity login = loginScreen();
        typeLogin(login, LOGIN, PASSWORD);
        click(login, R.id.login_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("progress_dialog"));

        // This runs the single queued task, which fails to connect. Idling then delivers its
        // result, which must remove the progress dialog and add the network error dialog. An empty
        // queue fails here with an index error.
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(login.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("network_error_dialog"));
    }
}

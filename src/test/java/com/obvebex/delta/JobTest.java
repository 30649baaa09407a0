package com.obvebex.delta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.fragment.activity.LoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import energystub.EnergyService;

/**
 * Runs the app's screens in Robolectric against the stand-in energy service from stubs/, started
 * on the address that the app's service_url setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static final String LOGIN = "demo";
    protected static final String PASSWORD = "demo123";

    protected EnergyService service;

    @Before
    public void startService() throws Exception {
        service = new EnergyService(new File(EnergyService.DEFAULT_DATA)).start(EnergyService.DEFAULT_PORT);
        ObvebexApplication.launch = true;
        ObvebexApplication.createNewAccount = true;
        ObvebexApplication.devices = null;
        ObvebexApplication.allDevices = null;
        ObvebexApplication.login = null;
        ObvebexApplication.password = null;
        Field instance = DataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.stop();
        }
    }

    /** Idles the main looper until the condition holds, while the tasks' threads answer. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The next activity that the given one started, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        final Activity a = from;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    protected static LoginActivity loginScreen() {
        return start(LoginActivity.class, new Intent());
    }

    protected static void typeLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }
}

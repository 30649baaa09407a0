/*
 * Sets up each test with a newly started energy service on its default port, and resets the
 * application's static login and device state and the database helper singleton; after each test,
 * whichever server is running is stopped. Subclasses drive real activities through helpers that
 * type, click, tap rows and long-press. waitFor runs the main looper in a polling loop until a
 * condition holds or 20 seconds pass. next turns the intent an activity started into a running
 * activity, so tests follow the same chain of screens a user does: loginScreen, mainScreen, then
 * detail screens.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.fragment.activity.LoginActivity;
import com.obvebex.delta.fragment.activity.MainFragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    /**
     * The tests expect these credentials to log in successfully against the data the service
     * loads; LoginJobTest checks the device list they open.
     */
    protected static final String LOGIN = "demo";
    protected static final String PASSWORD = "demo123";

    /**
     * Set to null by any test that stops the service itself, so stopService only stops a service
     * that is still running.
     */
    protected EnergyService service;
    /**
     * Set only by serveUnreadable, which replaces the service with this server; stopService shuts
     * it down.
     */
    private HttpServer unreadable;

    @Before
    public void startService() throws Exception {
        // A new service object is built and started on the fixed port for every test. stopService
        // must stop it again, or the next test's start would find the port taken.
        service = new EnergyService(new File(EnergyService.DEFAULT_DATA)).start(EnergyService.DEFAULT_PORT);
        // The application keeps login, password and device lists in static fields. These are set
        // to fixed values so no test inherits them from an earlier one.
        ObvebexApplication.launch = true;
        ObvebexApplication.createNewAccount = true;
        ObvebexApplication.devices = null;
        ObvebexApplication.allDevices = null;
        ObvebexApplication.login = null;
        ObvebexApplication.password = null;
        // The helper's static instance field is set to null by reflection, so the next getInstance
        // cannot return a helper an earlier test created.
        Field instance = DataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.stop();
        }
        if (unreadable != null) {
            unreadable.stop(0);
        }
    }

    /** Replaces the stand-in with a server that answers every request with a 200 whose body is cut off. */
    protected void serveUnreadable() throws Exception {
        // The service is stopped first to free the port for the new server. Clearing the field
        // keeps stopService from stopping it a second time.
        service.stop();
        service = null;
        // The server binds the loopback address on the same port the service used. A backlog of 0
        // means the system default.
        unreadable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), EnergyService.DEFAULT_PORT), 0);
        unreadable.createContext("/", exchange -> {
            // The envelope, body and value elements are opened but never closed. The HTTP reply is
            // complete, with a content length that matches the bytes sent, yet its XML ends before
            // the document does.
            byte[] body = "<Envelope><Body><Value>1".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        unreadable.start();
    }

    /** Idles until the progress dialog of the request just started has gone again. */
    protected static void waitForRequest(final FragmentActivity activity) throws Exception {
        // This idle runs the work the click posted, which shows the progress dialog; the wait then
        // polls until no fragment with that tag remains.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);
    }

    /** Idles the main looper until the condition holds, while the tasks' threads answer. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time because the tasks' threads run in real time, not on
        // the looper's clock. A condition that never holds fails with "timed out waiting" instead
        // of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is tested only after an idle, so results that background threads
            // posted to the main looper have been delivered. The 20 ms sleep gives those threads
            // time to answer before the next try; an exception from the condition fails the test
            // at once.
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible, so its
        // views are attached and shown when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The next activity that the given one started, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // The anonymous Callable reads the activity through this final local.
        final Activity a = from;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        // The wait above only peeked; getNextStartedActivity takes the intent off the queue, so
        // the next call to next sees the following one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the started class's name as the message when a different activity was
        // started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        // The started activity gets its own copy of the extras, as it does on a device.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position is rewound to 0 so createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are read back with the target class's loader, so app classes placed in the
        // extras can be unmarshalled.
        copy.setExtrasClassLoader(type.getClassLoader());
        return start(type, copy);
    }

    protected static LoginActivity loginScreen() {
        return start(LoginActivity.class, new Intent());
    }

    protected static void typeLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }

    /**
     * performClick returns false when no click listener is set, so a view that ignores clicks
     * fails the test. A missing id fails with a null view.
     */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /** Logs in through LoginActivity and returns the main screen once its device list is shown. */
    protected static MainFragmentActivity mainScreen(String user, String password) throws Exception {
        LoginActivity login = loginScreen();
        typeLogin(login, user, password);
        click(login, R.id.login_btn);
        MainFragmentActivity main = next(login, MainFragmentActivity.class);
        // The test treats a non-null adapter as the sign that the device list is shown, so
        // mainScreen returns only after that.
        final ListView list = (ListView) main.findViewById(R.id.plugs);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return main;
    }

    /** Taps the row of the list that shows the given title. */
    protected static void tapRow(ListView list, String title) {
        // Each row is built from the adapter with no recycled view, so rows off screen are
        // searched too. The first matching row is clicked, with its position passed as both
        // position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(titleOf(row))) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Presses and holds the shown row at the position, past the long-press timeout, and lifts on the same spot. */
    protected static View longPress(ListView list, int position) {
        // getChildAt takes an index among the shown children, so the adapter position is shifted
        // by the first visible one. A row off screen gives null and fails at getLeft.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Both events carry the same down time, which makes them one gesture. The looper clock is
        // advanced past the tap and long-press timeouts plus 100 ms, so the long-press callback
        // runs before the finger lifts.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // This idle runs whatever the long press and the lift posted, before the row is returned
        // to the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    protected static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles come from freshly built rows in adapter order, including rows not on screen.
            titles.add(titleOf(list.getAdapter().getView(i, null, list)).toString());
        }
        return titles;
    }

    /**
     * The lookup tries title, then favourites_title, then login, so one helper serves lists whose
     * rows use different ids. A row with none of them fails at getText.
     */
    private static CharSequence titleOf(View row) {
        View title = row.findViewById(R.id.title);
        if (title == null) {
            title = row.findViewById(R.id.favourites_title);
        }
        if (title == null) {
            title = row.findViewById(R.id.login);
        }
        return ((TextView) title).getText();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Draws the view as the screen would, so that a fault in its drawing shows. */
    protected static Canvas draw(View view) {
        // The view is measured and laid out at exactly 720 by 900 pixels and drawn into a bitmap
        // of the same size. Tests can then check drawn coordinates against a 720-pixel width, as
        // the thermostat chart test does.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 900);
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 900, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }
}

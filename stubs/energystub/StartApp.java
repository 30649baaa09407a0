package energystub;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.delta.fragment.activity.LoginActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Host stand-in that starts the app: the stand-in energy service on the port that the app's
 * service_url names, then LoginActivity, the launcher, in Robolectric, and prints what each screen
 * shows. With -Dlogin=... -Dpassword=... it also logs in and prints the main screen.
 *
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlogin=demo -Dpassword=demo123]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        EnergyService service = new EnergyService(new File(EnergyService.DEFAULT_DATA)).start(EnergyService.DEFAULT_PORT);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
            print("LoginActivity", login.getWindow().getDecorView());
            String user = System.getProperty("login");
            if (user == null) {
                return;
            }
            ((TextView) login.findViewById(com.obvebex.delta.R.id.login)).setText(user);
            ((TextView) login.findViewById(com.obvebex.delta.R.id.password)).setText(System.getProperty("password", ""));
            login.findViewById(com.obvebex.delta.R.id.login_btn).performClick();
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                next = Shadows.shadowOf(login).getNextStartedActivity();
                Thread.sleep(20);
            }
            if (next == null) {
                System.out.println("Login did not open the main screen");
                return;
            }
            android.app.Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), next).setup().get();
            for (int i = 0; i < 100; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print(main.getClass().getSimpleName(), main.getWindow().getDecorView());
        } finally {
            service.stop();
        }
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        print(root, "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
    }
}

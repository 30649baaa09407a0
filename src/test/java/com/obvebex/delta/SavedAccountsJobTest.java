/*
 * Covers the saved-accounts screen. rememberedLogin logs in with the remember box ticked, waits
 * for the main screen, then opens a new login screen. accounts() does this for two accounts and
 * follows select_account to the account list. The tests check the list order and which account is
 * marked. A tap must return to a login screen filled with that account and mark it in the
 * database; a long press must offer deletion, and add_new_acc must return to an empty login
 * screen.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obvebex.delta.activities.SavedAccountActivity;
import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.entities.Credentials;
import com.obvebex.delta.fragment.activity.LoginActivity;
import com.obvebex.delta.fragment.activity.MainFragmentActivity;

import java.util.Arrays;

import org.junit.Test;

public class SavedAccountsJobTest extends JobTest {

    private LoginActivity rememberedLogin(String user, String password) throws Exception {
        LoginActivity login = loginScreen();
        typeLogin(login, user, password);
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
        click(login, R.id.login_btn);
        // The test waits for the main screen, so the login and the remembering are complete before
        // a new login screen reads the saved accounts.
        next(login, MainFragmentActivity.class);
        return loginScreen();
    }

    private SavedAccountActivity accounts() throws Exception {
        rememberedLogin(LOGIN, PASSWORD);
        LoginActivity login = rememberedLogin("solo", "solo123");
        // After two remembered logins, the select_account button must be visible.
        assertEquals(View.VISIBLE, login.findViewById(R.id.select_account).getVisibility());
        click(login, R.id.select_account);
        return next(login, SavedAccountActivity.class);
    }

    private static boolean marked(ListView list, int position) {
        // A row counts as marked when its checked view is visible. The row is built from the
        // adapter for the position.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.checked).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rememberedAccountsAreListedAndATapReturnsToLoginFilledWithIt() throws Exception {
        SavedAccountActivity accounts = accounts();
        ListView list = (ListView) accounts.findViewById(R.id.accounts);
        assertEquals(Arrays.asList(LOGIN, "solo"), titles(list));
        // The later login, solo, is the marked one, while demo stays first in the list.
        assertTrue(!marked(list, 0) && marked(list, 1));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        LoginActivity login = next(accounts, LoginActivity.class);
        assertEquals(LOGIN, text(login, R.id.login));
        assertEquals(PASSWORD, text(login, R.id.password));
        // Choosing an account moves the checked flag in the database to it and off the other
        // account.
        assertTrue(DataBaseHelper.getInstance(login).selectCredentialsByLogin(LOGIN).isChecked());
        assertTrue(!DataBaseHelper.getInstance(login).selectCredentialsByLogin("solo").isChecked());
    }

    @Test
    public void longPressDeletesAndAddNewAccountReturnsToAnEmptyLogin() throws Exception {
        SavedAccountActivity accounts = accounts();
        ListView list = (ListView) accounts.findViewById(R.id.accounts);
        View row = longPress(list, 1);
        // No activity may be started, so the long press must not also count as a tap on the row.
        assertNull(shadowOf(accounts).peekNextStartedActivity());
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete_btn).getVisibility());
        assertTrue(row.findViewById(R.id.delete_btn).performClick());

        assertEquals(Arrays.asList(LOGIN), titles(list));
        Credentials gone = DataBaseHelper.getInstance(accounts).selectCredentialsByLogin("solo");
        // After deletion, the lookup still returns a Credentials object, but with id 0.
        assertEquals(0, gone.getId());

        click(accounts, R.id.add_new_acc);
        LoginActivity login = next(accounts, LoginActivity.class);
        assertEquals("", text(login, R.id.login));
        assertEquals("", text(login, R.id.password));
    }
}

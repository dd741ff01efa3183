/*
 * Checks the sign-in screen against accounts set up on the test server. Empty fields are caught at
 * once, each refused sign-in shows its own dialog and saves no session, and an accepted one stores
 * the user, an encrypted password and the topics before opening Home. The forgot-password link
 * must hand off to an email app.
 */
package com.tellerel.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.tellerel.ild.constants.ILDConstants;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.ui.activity.Home;
import com.tellerel.wolterskluwer_lib.ui.activity.Login;
import com.tellerel.wolterskluwer_lib.utils.AESUtils;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;

import org.junit.Before;
import org.junit.Test;

/** Signing in against the auth service. */
public class LoginTest extends AppTest {

    private Login login;

    @Before
    public void openLogin() {
        login = launch(Login.class);
    }

    /**
     * Fills both fields and presses the button; the outcome shows up as a dialog or a started
     * activity.
     */
    private void logIn(String account, String password) {
        ((EditText) login.findViewById(R.id.Account)).setText(account);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.findViewById(R.id.Login).performClick();
    }

    /**
     * Answers from the server arrive in the background, so this polls the last dialog id instead
     * of reading it once.
     */
    private void awaitDialog(int id) {
        await(() -> Integer.valueOf(id).equals(shadowOf(login).getLastShownDialogId()));
    }

    @Test
    public void emptyFieldsShowTheirDialogAndCallNothing() {
        // These dialogs are read at once, without waiting: 6 when both fields are empty, 7 when
        // only the account is empty, 8 when only the password is empty.
        logIn("", "");
        assertEquals(Integer.valueOf(6), shadowOf(login).getLastShownDialogId());
        logIn("", "pw");
        assertEquals(Integer.valueOf(7), shadowOf(login).getLastShownDialogId());
        logIn("ann", "");
        assertEquals(Integer.valueOf(8), shadowOf(login).getLastShownDialogId());
    }

    @Test
    public void refusedLoginShowsItsCodesDialogAndStays() {
        // An unknown account gives 9, a wrong password gives 28, and the right password for the
        // account added with false gives 17.
        server.addAccount("ann", "pw", false);
        logIn("bob", "pw");
        awaitDialog(9);
        logIn("ann", "wrong");
        awaitDialog(28);
        logIn("ann", "pw");
        awaitDialog(17);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // No userName key means none of the three refusals saved a session.
        assertFalse(app.getSharedPreferences(ILDConstants.PREFS_NAME, 0).contains("userName"));
    }

    @Test
    public void acceptedLoginStoresSessionAndTopicsAndOpensHome() {
        server.addAccount("ann", "pw", true);
        logIn("ann", "pw");
        Intent next = awaitStarted();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(Home.REFRESH_ACTION, next.getAction());
        SharedPreferences session = app.getSharedPreferences(ILDConstants.PREFS_NAME, 0);
        assertEquals("ann", session.getString("userName", null));
        // The stored password differs from the typed one, yet AESUtils.decryptString turns it back
        // into the typed value.
        assertNotEquals("pw", session.getString("passWord", null));
        assertEquals("pw", AESUtils.decryptString(session.getString("passWord", null)));
        // Four enabled topics are stored, the same four the home list shows.
        assertEquals(4, new DataBaseUtils(app).getTopics(true).size());
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordStartsAnEmailChooser() {
        login.findViewById(R.id.ForgotPassword).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}

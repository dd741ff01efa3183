/*
 * Checks where SplashScreen sends the user, based on the session stored in the PREFS_NAME
 * preferences with the password encrypted by AESUtils. With no stored user it goes to Login. A
 * stored user while offline goes to Home with hasNet false. An accepted account loads the topics
 * and opens Home with REFRESH_ACTION, and a refused one clears the session and returns to Login.
 */
package com.tellerel.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;

import com.tellerel.ild.constants.ILDConstants;
import com.tellerel.wolterskluwer_lib.ui.activity.Home;
import com.tellerel.wolterskluwer_lib.ui.activity.Login;
import com.tellerel.wolterskluwer_lib.utils.AESUtils;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher decides between Login and Home. */
public class StartTest extends AppTest {

    private SharedPreferences session() {
        return app.getSharedPreferences(ILDConstants.PREFS_NAME, 0);
    }

    private Intent start() {
        // Runs SplashScreen through setup and returns the intent of the activity it starts.
        Robolectric.buildActivity(SplashScreen.class).setup();
        return awaitStarted();
    }

    @Test
    public void noSessionGoesToLogin() {
        assertEquals(Login.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void sessionWithoutNetworkGoesToHomeOffline() {
        session().edit().putString("userName", "ann").putString("passWord", AESUtils.encryptString("pw")).commit();
        goOffline();
        Intent next = start();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("hasNet", true));
    }

    @Test
    public void acceptedSessionLoadsTopicsAndRefreshesHome() {
        server.addAccount("ann", "pw", true);
        session().edit().putString("userName", "ann").putString("passWord", AESUtils.encryptString("pw")).commit();
        Intent next = start();
        assertEquals(Home.REFRESH_ACTION, next.getAction());
        // After an accepted login, four topics are stored and apiVersion is saved as 1.
        assertEquals(4, new DataBaseUtils(app).getTopics(true).size());
        assertEquals("1", session().getString("apiVersion", null));
    }

    @Test
    public void refusedSessionIsRemoved() {
        // The account exists but with another password, so the stored password is refused and
        // userName is removed.
        server.addAccount("ann", "other", true);
        session().edit().putString("userName", "ann").putString("passWord", AESUtils.encryptString("pw")).commit();
        assertEquals(Login.class.getName(), start().getComponent().getClassName());
        assertFalse(session().contains("userName"));
    }
}

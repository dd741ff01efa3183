/*
 * Base for the library's screens on ActionBarSherlock: it sets the action bar title from a
 * resource or a string, shows short toasts, and keeps the screen width in a static that Edit_View
 * reads for its swipe check. The common menu is inflated only when the screen has an action bar. A
 * chosen item maps to one of five screens, which is started on top of the current one; any other
 * item goes to the superclass.
 */
package com.tellerel.wolterskluwer_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.ui.activity.Home;
import com.tellerel.wolterskluwer_lib.ui.activity.Notes;
import com.tellerel.wolterskluwer_lib.ui.activity.Options;
import com.tellerel.wolterskluwer_lib.ui.activity.Popular;
import com.tellerel.wolterskluwer_lib.ui.activity.Search;

/**
 * The base of every screen: its action bar title and the common menu, which each screen trims.
 */
public class BaseActivity extends SherlockActivity {

    /**
     * Stays 0 until initScreenDensity runs, and then Edit_View's threshold of a third of the width
     * is 0, so any sideways movement of a row counts as a swipe.
     */
    private static int screenWidth;

    public void initActionBar(int titleResId) {
        getSupportActionBar().setTitle(titleResId);
    }

    public void initActionBar(String title) {
        getSupportActionBar().setTitle(title);
    }

    public static void showToast(Context context, int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the screen's width for the views that measure gestures against it.
     */
    public static void initScreenDensity(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Screens without a title bar (Login, SplashScreen) come before the sign-in and offer no menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSupportActionBar() == null) {
            return false;
        }
        getSupportMenuInflater().inflate(R.menu.common_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen = null;
        int id = item.getItemId();
        if (id == R.id.home_menu) {
            screen = Home.class;
        } else if (id == R.id.popular_menu) {
            screen = Popular.class;
        } else if (id == R.id.saved_menu) {
            screen = Notes.class;
        } else if (id == R.id.searching_menu) {
            screen = Search.class;
        } else if (id == R.id.more_menu) {
            screen = Options.class;
        }
        if (screen == null) {
            return super.onOptionsItemSelected(item);
        }
        // The current screen is not finished, so it stays below the new one, and choosing the same
        // screen again starts another instance of it.
        startActivity(new Intent(this, screen));
        return true;
    }
}

/*
 * Checks behaviour that several screens share, run under Robolectric: which options-menu items
 * each screen builds and where each item leads, that the search key opens Search from each listed
 * screen, the rows of Options, and the database factory and AES helpers called directly. Each test
 * launches its screens with the inherited launch helper. It then reads the application shadow's
 * queue of started activities, so each navigation check takes the next intent in the order the
 * clicks queued them.
 */
package com.tellerel.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.ui.activity.EditSettings;
import com.tellerel.wolterskluwer_lib.ui.activity.Home;
import com.tellerel.wolterskluwer_lib.ui.activity.Legal;
import com.tellerel.wolterskluwer_lib.ui.activity.Login;
import com.tellerel.wolterskluwer_lib.ui.activity.Notes;
import com.tellerel.wolterskluwer_lib.ui.activity.Options;
import com.tellerel.wolterskluwer_lib.ui.activity.PDFViewer;
import com.tellerel.wolterskluwer_lib.ui.activity.Popular;
import com.tellerel.wolterskluwer_lib.ui.activity.Search;
import com.tellerel.wolterskluwer_lib.ui.activity.WebViewActivity;
import com.tellerel.wolterskluwer_lib.utils.AESUtils;
import com.tellerel.wolterskluwer_lib.utils.DataBaseFactory;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.IDataBaseUtils;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The common menu and search key, Options, and the library calls. */
public class CommonTest extends AppTest {

    /** The menu items a screen offers, as its window would build them. */
    private static List<Integer> menuOf(Activity activity) {
        // RoboMenu is an in-memory Menu; calling onCreatePanelMenu with the options-panel feature
        // runs the activity's own menu building the way its window would.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Ids are collected in menu order, so a caller comparing lists checks the order of the
        // items as well as which items are present.
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    private String started() {
        // Pops the oldest queued started intent, so each call consumes one; if nothing was started
        // the null result makes getComponent throw.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void commonMenuOpensEachScreenWhichDropsItsOwnItem() {
        // Legal is the base screen here because it offers all five common items.
        Legal legal = launch(Legal.class);
        int[] items = {R.id.home_menu, R.id.popular_menu, R.id.saved_menu, R.id.searching_menu, R.id.more_menu};
        Class<?>[] screens = {Home.class, Popular.class, Notes.class, Search.class, Options.class};
        // The five items must appear exactly in this order, with no others.
        assertEquals(Arrays.asList(items[0], items[1], items[2], items[3], items[4]), menuOf(legal));
        // items and screens are parallel arrays, so index i of one pairs with index i of the
        // other; for example more_menu at index 4 must start Options.
        for (int i = 0; i < items.length; i++) {
            shadowOf(legal).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), started());
        }
        // Each screen that is itself a menu destination must leave out its own item.
        assertFalse(menuOf(launch(Home.class)).contains(R.id.home_menu));
        assertFalse(menuOf(launch(Notes.class)).contains(R.id.saved_menu));
        assertFalse(menuOf(launch(Search.class)).contains(R.id.searching_menu));
        assertFalse(menuOf(launch(Options.class)).contains(R.id.more_menu));
        // Before the sign-in there is no way past it.
        assertTrue(menuOf(launch(Login.class)).isEmpty());
    }

    @Test
    public void searchKeyOpensSearchFromEachScreen() {
        Class<?>[] screens = {Home.class, Popular.class, Notes.class, EditSettings.class, Options.class,
                Legal.class, PDFViewer.class, WebViewActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = launch(new Intent(app, screen));
            // Drops whatever the launch itself queued, so started() reads only what
            // onSearchRequested starts.
            shadowOf(app).clearNextStartedActivities();
            activity.onSearchRequested();
            // The simple name is the failure message, so a failure names the screen that broke.
            assertEquals(screen.getSimpleName(), Search.class.getName(), started());
        }
    }

    @Test
    public void optionsOpenFeedbackLegalAndThePageAndShowTheVersion() {
        Options options = launch(Options.class);
        ListView rows = (ListView) options.findViewById(R.id.ContentList);
        // Row 0 starts a chooser, and the email intent is wrapped in its EXTRA_INTENT, so the
        // recipient is read from the inner intent.
        rows.performItemClick(null, 0, 0);
        Intent feedback = ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("contact@publisher.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        rows.performItemClick(null, 1, 0);
        // The started intent is launched so the Legal text can be read; only two of its strings
        // are checked, not the full text.
        Legal legal = launch(shadowOf(app).getNextStartedActivity());
        String text = ((TextView) legal.findViewById(R.id.Content)).getText().toString();
        assertTrue(text.contains(legal.getString(R.string.legal01)) && text.contains(legal.getString(R.string.legal03)));

        rows.performItemClick(null, 2, 0);
        Activity page = launch(shadowOf(app).getNextStartedActivity());
        // The WebView is read as the first child of the activity's content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());

        // Row 3's view is built through the adapter to read its version label; clicking that row
        // must start nothing, so the queue stays empty.
        View version = rows.getAdapter().getView(3, null, rows);
        assertEquals("1.0", ((TextView) version.findViewById(R.id.textView1)).getText().toString());
        rows.performItemClick(null, 3, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dataBaseFactoryGivesTheStoreTheScreensUse() {
        // The factory's store, a second DataBaseUtils and the Notes screen must all see the same
        // rows: one favourite inserted here gives Notes one row, and a keyword inserted through a
        // separate instance is counted by the factory's store.
        IDataBaseUtils store = new DataBaseFactory(app).getDataBaseUtil();
        assertTrue(store instanceof DataBaseUtils);
        store.insertFavoriteArticle("5001", "Budget passes", "2026-12-08 09:13:00", "<p>a</p>");
        assertEquals(1, ((ListView) launch(Notes.class).findViewById(R.id.ContentList)).getCount());
        new DataBaseUtils(app).insertSearchKeyWord("court");
        Cursor keywords = store.getSearchKeyWords();
        assertEquals(1, keywords.getCount());
        keywords.close();
    }

    @Test
    public void aesDecryptUndoesEncrypt() {
        // Non-ASCII letters and a colon check that the round trip keeps characters beyond plain
        // ASCII.
        String secret = "pässwörd:42";
        String sealed = AESUtils.encryptString(secret);
        // This only shows that the output differs from the input; it says nothing of the output's
        // format.
        assertNotEquals(secret, sealed);
        assertEquals(secret, AESUtils.decryptString(sealed));
    }
}

/*
 * Tests the home list built from the enabled topics and its taps to Details, to a topic's full
 * list and to the settings screen, plus CategoryList's own story list, the dialog for a topic
 * without stories, pull-to-refresh and the one-time welcome dialog. Every test signs in first.
 * click adds one to the index to step over the leading refresh row at adapter position 0, so
 * click(i) and row(i) refer to the same item.
 */
package com.tellerel.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.ild.constants.ILDConstants;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.modelclass.HomeListItem;
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.modelclass.Topic;
import com.tellerel.wolterskluwer_lib.ui.activity.CategoryList;
import com.tellerel.wolterskluwer_lib.ui.activity.Details;
import com.tellerel.wolterskluwer_lib.ui.activity.EditSettings;
import com.tellerel.wolterskluwer_lib.ui.activity.Home;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The home list, its loader, and a topic's story list. */
public class HomeTest extends AppTest {

    private Home home;
    private ListView list;

    @Before
    public void signedIn() {
        signIn();
    }

    private void showHome() {
        home = super.openHome();
        list = homeList(home);
    }

    private HomeListItem row(int index) {
        return homeRow(home, index);
    }

    private void click(int index) {
        list.performItemClick(null, index + 1, 0);
    }

    @Test
    public void homeListsEachTopicAndOpensStoriesMoreAndEdit() {
        showHome();
        // Four enabled topics, each a header, three stories and More.
        assertEquals(21, list.getCount());
        // Rows 0 to 4 are Top Story's header, three stories and More, so Business's header is row
        // 5.
        assertEquals("Top Story", row(0).topicName);
        assertEquals("More", row(4).more);
        assertEquals("Business", row(5).topicName);

        // Row 2 is the topic's second story: Details gets index 1 and a pool holding only that
        // topic's three stories.
        click(2);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra(Details.INDEX_EXTRA, -1));
        assertEquals(3, Details.detailPool.size());
        assertEquals(row(2).storyID, Details.detailPool.get(1).StoryID);

        // Row 9 is Business's More (header at 5, stories at 6 to 8); it opens CategoryList with
        // that topic's id and name.
        click(9);
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(CategoryList.class.getName(), more.getComponent().getClassName());
        assertEquals("104", more.getStringExtra("topicID"));
        assertEquals("Business", more.getStringExtra("topic"));

        shadowOf(home).clickMenuItem(R.id.edit_menu);
        assertEquals(EditSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryListShowsTheTopicsStoriesAndOpensOne() {
        CategoryList category = launch(new Intent(app, CategoryList.class).putExtra("topicID", "102")
                .putExtra("topic", "Courts").putExtra("isFromHP", true));
        ListView stories = (ListView) category.findViewById(R.id.ContentList);
        // Stories arrive in the background, so the adapter may be null at first; it is checked
        // before counting its eight stories.
        await(() -> stories.getAdapter() != null && stories.getAdapter().getCount() == 8);
        assertEquals("Courts", ((TextView) category.findViewById(R.id.sub_title)).getText().toString());
        // Position 5 opens Details at index 5, with all eight stories as the pool in the list's
        // order.
        stories.performItemClick(null, 5, 0);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(5, details.getIntExtra(Details.INDEX_EXTRA, -1));
        assertEquals(8, Details.detailPool.size());
        assertEquals(((StoryModel) stories.getAdapter().getItem(5)).storyID, Details.detailPool.get(5).StoryID);
    }

    @Test
    public void categoryListLeftAtOnceStillStoresTheStories() {
        // With the latch held, the screen is set up and paused before its background work can
        // finish; once released, that work must still store all eight stories of topic 102.
        CountDownLatch hold = holdTasks();
        Robolectric.buildActivity(CategoryList.class, new Intent(app, CategoryList.class)
                .putExtra("topicID", "102").putExtra("topic", "Courts")).setup().pause();
        hold.countDown();
        await(() -> {
            // Each poll opens and closes its own cursor, so none stays open while waiting.
            Cursor stored = new DataBaseUtils(app).getArticles("102");
            int count = stored.getCount();
            stored.close();
            return count == 8;
        });
    }

    @Test
    public void topicWithoutStoriesIsNamedInDialog30() {
        DataBaseUtils dbUtil = new DataBaseUtils(app);
        List<Topic> topics = dbUtil.getTopicssettings();
        for (Topic topic : topics) {
            // Turns Archive on and leaves every other topic as it was.
            topic.isEnable = topic.isEnable || topic.topicName.equals("Archive");
        }
        dbUtil.refreshTopicTable(topics);
        showHome();
        // The home load runs in the background, so dialog 30 is awaited; the empty topic's name is
        // stored in brackets under the topicname key.
        await(() -> Integer.valueOf(30).equals(shadowOf(home).getLastShownDialogId()));
        assertEquals("[Archive]", app.getSharedPreferences(ILDConstants.PREFS_NAME, 0).getString("topicname", null));
    }

    @Test
    public void pullingTheListDownReloadsIt() {
        showHome();
        pull(list);
        // Peeking leaves the intent queued, so runService can then handle it.
        Intent reload = shadowOf(app).peekNextStartedService();
        assertEquals(Home.UPDATE_ACTION, reload.getAction());
        runService();
        assertEquals(21, list.getCount());

        // Offline, a pull shows dialog 1, and the refresh row goes back to its pull-to-refresh
        // text.
        goOffline();
        pull(list);
        assertEquals(Integer.valueOf(1), shadowOf(home).getLastShownDialogId());
        assertEquals(home.getString(R.string.pull_to_refresh),
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    @Test
    public void welcomeDialogShowsOnlyOnce() {
        showHome();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The first Home is closed after its welcome is dismissed; the latest dialog of the
        // reopened Home must not be showing, so no new welcome appeared.
        home.finish();
        showHome();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

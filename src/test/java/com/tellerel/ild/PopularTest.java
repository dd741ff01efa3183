/*
 * Drives the Popular activity against the server's rankings, which are built from the pageviews
 * that Details reports. Before each test it signs in, opens Home, fetches page 0 of topic 102 and
 * reads some of those stories, giving story 0 three views, story 1 two, and stories 2 and 3 one
 * each. read rebuilds Details.detailPool from the fetched list before each launch, then waits
 * until the server has counted a new pageview, so each report is in before the next one. Other
 * tests cover pull-to-refresh, loads that finish after the activity pauses or is destroyed, and
 * offline lists read from the database.
 */
package com.tellerel.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.GlobalCache;
import com.tellerel.wolterskluwer_lib.modelclass.DetailModel;
import com.tellerel.wolterskluwer_lib.modelclass.HomeListItem;
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.ui.activity.CategoryList;
import com.tellerel.wolterskluwer_lib.ui.activity.Details;
import com.tellerel.wolterskluwer_lib.ui.activity.Home;
import com.tellerel.wolterskluwer_lib.ui.activity.Popular;
import com.tellerel.wolterskluwer_lib.utils.ServerUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The popular lists, ranked from the stories read. */
public class PopularTest extends AppTest {

    private Home home;
    private List<StoryModel> courts;

    @Before
    public void readSomeStories() {
        signIn();
        home = openHome();
        // The indexes passed to read refer to positions in this fetched list.
        courts = ServerUtils.getStoriesForCategory("102", 0);
        // Indexes 0,0,0,1,1,2,3 give stories 0 to 3 read counts of 3, 2, 1 and 1.
        read(0, 0, 0, 1, 1, 2, 3);
    }

    /** Opens each of these Courts stories in Details, which reports a pageview; returns the last. */
    private Details read(int... indexes) {
        Details details = null;
        for (int index : indexes) {
            // A new pool is built for each launch, so a pool that another screen has replaced
            // never decides which story the index opens.
            ArrayList<DetailModel> pool = new ArrayList<DetailModel>();
            for (StoryModel story : courts) {
                pool.add(new DetailModel(story.topicID, story.storyID, story.storyTitle, story.pubDate, story.storyDesc));
            }
            Details.detailPool = pool;
            // Taken before the launch, so a count above it shows that this launch's pageview has
            // arrived.
            int before = server.pageViewCount();
            details = launch(new Intent(app, Details.class).putExtra(Details.INDEX_EXTRA, index));
            await(() -> server.pageViewCount() > before);
        }
        return details;
    }

    /**
     * Opens Popular from Home's menu, launches the intent that was started, and waits until the
     * list reaches the given row count, header and More rows included.
     */
    private Popular openPopular(int rows) {
        shadowOf(home).clickMenuItem(R.id.popular_menu);
        Popular popular = launch(awaitStarted());
        await(() -> list(popular).getCount() == rows);
        return popular;
    }

    private static ListView list(Popular popular) {
        return (ListView) popular.findViewById(R.id.pull_to_refresh_listview);
    }

    private static HomeListItem row(Popular popular, int index) {
        // Adds 1 to skip adapter position 0, so index 0 is the first list item.
        return (HomeListItem) list(popular).getItemAtPosition(index + 1);
    }

    @Test
    public void popularListsTheMostReadAndSharedAndOpensStoriesAndMore() {
        // The e-mail is reported after the pageview of the story it opens.
        int reports = server.pageViewCount() + 1;
        // reports is the count after read(0) adds its view. The e-mail menu then sends its own
        // report, which pushes the count past reports.
        shadowOf(read(0)).clickMenuItem(R.id.email_menu);
        await(() -> server.pageViewCount() > reports);
        // Without shares the lists fill 11 rows, as pullingFetchesTheListsAgain shows. The one
        // e-mail adds 3 more rows. Each read list shows three stories and then a More row, as rows
        // 1 to 4 show. Story 0 leads with four reads, and the e-mailed story 0 tops the shared
        // list.
        Popular popular = openPopular(11 + 3);
        assertEquals("Last 24 Hours", row(popular, 0).topicName);
        assertEquals(courts.get(0).storyID, row(popular, 1).storyID);
        assertEquals(courts.get(1).storyID, row(popular, 2).storyID);
        assertEquals("More", row(popular, 4).more);
        assertEquals("Read This Week", row(popular, 5).topicName);
        assertEquals("Shared This Week", row(popular, 10).topicName);
        assertEquals(courts.get(0).storyID, row(popular, 11).storyID);

        // Adapter position 3 is row 2, which is story 1. Details receives index 1 in a pool of
        // only the three stories shown in that list.
        list(popular).performItemClick(null, 3, 0);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(1, details.getIntExtra(Details.INDEX_EXTRA, -1));
        assertEquals(3, Details.detailPool.size());
        assertEquals(courts.get(1).storyID, Details.detailPool.get(1).StoryID);

        // Position 5 is row 4, the More row of Last 24 Hours. It starts CategoryList with topicID
        // 3001 and that list's title, and the category then loads all four stories read.
        list(popular).performItemClick(null, 5, 0);
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals("3001", more.getStringExtra("topicID"));
        assertEquals("Last 24 Hours", more.getStringExtra("topic"));
        CategoryList category = launch(more);
        ListView stories = (ListView) category.findViewById(R.id.ContentList);
        await(() -> stories.getAdapter() != null && stories.getAdapter().getCount() == 4);
    }

    @Test
    public void pullingFetchesTheListsAgain() {
        // The list is opened before the new reads, so only the pull can show story 4. Its four
        // views beat story 0's three and move it to row 1.
        Popular popular = openPopular(11);
        read(4, 4, 4, 4);
        pull(list(popular));
        await(() -> list(popular).getCount() == 11 && courts.get(4).storyID.equals(row(popular, 1).storyID));
    }

    /** Waits until the AsyncTasks queued so far have run and delivered their results. */
    private static void drainTasks() {
        // A marker queued on the serial executor that AsyncTask.execute uses runs after the tasks
        // queued before it, so its countdown shows their background work is done. settle then lets
        // their results be delivered.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        await(() -> done.getCount() == 0);
        settle();
    }

    @Test
    public void leavingWhileTheListsLoadStillStoresThem() {
        // The activity is set up and destroyed while the tasks are held, and the latch is released
        // only afterwards. The loads therefore finish with no live activity, and their results
        // must still reach GlobalCache.PopularPool.
        CountDownLatch hold = holdTasks();
        Robolectric.buildActivity(Popular.class).setup().pause().stop().destroy();
        hold.countDown();
        drainTasks();
        assertEquals(courts.get(0).storyID, GlobalCache.PopularPool[0].get(0).storyID);
        assertNotNull(GlobalCache.PopularPool[1]);
    }

    @Test
    public void resumingWhileTheListsLoadShowsEachListOnce() {
        CountDownLatch hold = holdTasks();
        // Pausing and resuming before the loads finish must not add the lists twice, so the list
        // still has 11 rows once the tasks are released.
        ActivityController<Popular> controller = Robolectric.buildActivity(Popular.class).setup();
        controller.pause().resume();
        hold.countDown();
        drainTasks();
        assertEquals(11, list(controller.get()).getCount());
    }

    @Test
    public void offlineTheListsComeFromTheDatabase() {
        // One online visit comes first. Then, offline, Popular shows dialog 1 and still fills its
        // rows, with story 0 first.
        openPopular(11).finish();
        goOffline();
        Popular offline = launch(Popular.class);
        await(() -> list(offline).getCount() > 1);
        assertEquals(Integer.valueOf(1), shadowOf(offline).getLastShownDialogId());
        assertNotNull(row(offline, 0).topicName);
        assertEquals(courts.get(0).storyID, row(offline, 1).storyID);
    }
}

/*
 * Exercises the story reader: paging through the stories it is handed, the read counter and the
 * server's page-view count, favourites, zoom, email, taps on links in the story text, highlighting
 * of search words, and the separate PDFViewer. Details takes its stories from the static
 * Details.detailPool, plus an optional index extra. Each test that launches it therefore fills the
 * pool first, either from ServerUtils or by tapping a row of the home list. The shown story is the
 * gallery's selected view, so the helpers read through it, and tests call settle after each change
 * before reading again.
 */
package com.tellerel.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.modelclass.DetailModel;
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.ui.activity.Details;
import com.tellerel.wolterskluwer_lib.ui.activity.Home;
import com.tellerel.wolterskluwer_lib.ui.activity.Notes;
import com.tellerel.wolterskluwer_lib.ui.activity.PDFViewer;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.ServerUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Reading a story. Native graphics, so that text has real layout for the link taps. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest extends AppTest {

    /**
     * Set by each test's opening step; the helpers below read it, so they must not run before a
     * launch.
     */
    private Details details;

    private Gallery gallery() {
        return (Gallery) details.findViewById(R.id.CustomGallery);
    }

    private TextView shown(int id) {
        // Looks the id up inside the gallery's selected page, so the text is that of the story now
        // shown and not of a neighbouring page.
        return (TextView) gallery().getSelectedView().findViewById(id);
    }

    private int readCount(String storyID) {
        Cursor cursor = new DataBaseUtils(app).getReadingcount(storyID);
        // A story that was never read has no row; moveToFirst then fails and the count is taken as
        // 0 instead of reading an empty cursor.
        int count = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("readCount")) : 0;
        cursor.close();
        return count;
    }

    /** Opens the Top Story topic's stories as CategoryList hands them to Details. */
    private void openTopStories(int index) {
        ArrayList<DetailModel> pool = new ArrayList<DetailModel>();
        // Each story of topic 101, page 0, is copied field by field into the DetailModel form that
        // the pool holds.
        for (StoryModel story : ServerUtils.getStoriesForCategory("101", 0)) {
            pool.add(new DetailModel(story.topicID, story.storyID, story.storyTitle, story.pubDate, story.storyDesc));
        }
        // The pool is assigned before the launch so the new activity finds it; INDEX_EXTRA picks
        // the story shown first.
        Details.detailPool = pool;
        details = launch(new Intent(app, Details.class).putExtra(Details.INDEX_EXTRA, index));
        settle();
    }

    /** Opens Details from a story of the home list, as a tap on it does. */
    private Home openFromHome(int row) {
        signIn();
        Home home = openHome();
        // Position row + 1 steps over the list's leading refresh row, so home row 2 is clicked at
        // position 3.
        homeList(home).performItemClick(null, row + 1, 0);
        details = launch(shadowOf(app).getNextStartedActivity());
        return home;
    }

    @Test
    public void pagesThroughThePoolAndRecordsEachView() {
        Home home = openFromHome(2);
        // Robolectric's spinner reports a selection once more than a device does, so counts
        // are compared as they grow.
        String second = homeRow(home, 2).storyID;
        // Both counts change in the background, so this waits until the server's page-view count
        // matches the stored read count and that count is above zero.
        await(() -> server.pageViewCount() == readCount(second) && readCount(second) > 0);
        int read = readCount(second);
        assertEquals(homeRow(home, 2).storyTitle, shown(R.id.NewsTitle).getText().toString());

        // Next and then prev come back to the same story; the revisit must raise the stored count
        // above the baseline, and the server must then record at least one more view than that
        // count.
        details.findViewById(R.id.next).performClick();
        settle();
        assertEquals(homeRow(home, 3).storyTitle, shown(R.id.NewsTitle).getText().toString());
        details.findViewById(R.id.prev).performClick();
        settle();
        assertEquals(homeRow(home, 2).storyTitle, shown(R.id.NewsTitle).getText().toString());
        assertTrue(readCount(second) > read);
        await(() -> server.pageViewCount() >= readCount(second) + 1);
    }

    @Test
    public void favouriteShowsInNotesAndOnTheHomeListUntilRemoved() {
        openFromHome(1);
        // Home row 1 is the topic's first story, so it sits at index 0 of the pool.
        String story = Details.detailPool.get(0).StoryID;

        shadowOf(details).clickMenuItem(R.id.favor_menu);
        assertTrue(homeIsFavorite(story));
        Notes notes = launch(Notes.class);
        assertEquals(1, ((ListView) notes.findViewById(R.id.ContentList)).getCount());

        // A second press on a story that is already a favourite asks for confirmation, and removal
        // only follows the positive button.
        shadowOf(details).clickMenuItem(R.id.favor_menu);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(homeIsFavorite(story));
        assertFalse(new DataBaseUtils(app).isFavorite(story));
    }

    private boolean homeIsFavorite(String storyID) {
        DataBaseUtils dbUtil = new DataBaseUtils(app);
        Cursor cursor = dbUtil.getHomeListCursor();
        boolean favorite = false;
        while (cursor.moveToNext()) {
            // The row at the cursor is read twice; the |= keeps favorite true once any row for
            // this story is marked.
            favorite |= storyID.equals(dbUtil.getHomeList(cursor).storyID) && dbUtil.getHomeList(cursor).isFavorite;
        }
        cursor.close();
        return favorite;
    }

    @Test
    public void zoomChangesTheTextSize() {
        openTopStories(0);
        float size = shown(R.id.NewsContent).getTextSize();
        // zoom_out is expected to enlarge the text and zoom_in to shrink it, so after one zoom_out
        // it takes two zoom_in presses to drop below the starting size.
        shadowOf(details).clickMenuItem(R.id.zoom_out);
        settle();
        assertTrue(shown(R.id.NewsContent).getTextSize() > size);
        shadowOf(details).clickMenuItem(R.id.zoom_in);
        shadowOf(details).clickMenuItem(R.id.zoom_in);
        settle();
        assertTrue(shown(R.id.NewsContent).getTextSize() < size);
    }

    @Test
    public void emailCarriesTheTitleAndTheNote() {
        signIn();
        // The pool is cleared and rebuilt with one story, and the launch passes no index extra.
        Details.detailPool = null;
        ArrayList<DetailModel> pool = new ArrayList<DetailModel>();
        pool.add(new DetailModel("101", "5001", "Budget passes", "2026-12-08 09:13:00", "<p>Text</p>"));
        // The note is stored under the same story id, 5001, as the pooled story, so the email can
        // include it.
        new DataBaseUtils(app).insertNotes("5001", "Budget passes", "2026-12-08 09:13:00", "<p>Text</p>", "Ask the clerk");
        Details.detailPool = pool;
        details = launch(new Intent(app, Details.class));
        shadowOf(details).clickMenuItem(R.id.email_menu);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text is read as a CharSequence from the intent wrapped inside the chooser.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Budget passes") && text.contains("Ask the clerk"));
    }

    /** Taps the link of the shown story, as a finger lifted over it would. */
    private void tapLink(String suffix) {
        TextView content = shown(R.id.NewsContent);
        Spanned text = (Spanned) content.getText();
        int start = -1;
        // If several links match, the last one wins; if none match, start stays -1 and the assert
        // fails.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (span.getURL().endsWith(suffix)) {
                start = text.getSpanStart(span);
            }
        }
        assertTrue(start >= 0);
        // Turns the link's first character offset into view coordinates: the layout's x and line
        // top plus the total padding, moved 2 pixels inward so the touch lands on the glyph.
        int line = content.getLayout().getLineForOffset(start);
        float x = content.getLayout().getPrimaryHorizontal(start) + content.getTotalPaddingLeft() + 2;
        float y = content.getLayout().getLineTop(line) + content.getTotalPaddingTop() + 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up 10 ms later at the same point make a single tap on the link.
        content.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        content.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pdfLinkIsDownloadedOnceAndOpenedInAViewer() throws Exception {
        // Story 2 of the Top Story pool holds the PDF link.
        openTopStories(2);
        tapLink(".pdf");
        Intent chooser = awaitStarted();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        File pdf = new File(view.getData().getPath());
        // The saved file must start with the PDF signature and lie under external storage.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        assertTrue(pdf.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));

        // Overwriting the file marks it; since the mark is still there after a second tap, the
        // file on disk was reused rather than downloaded again.
        Files.write(pdf.toPath(), "kept".getBytes());
        tapLink(".pdf");
        awaitStarted();
        assertEquals("kept", new String(Files.readAllBytes(pdf.toPath())));
    }

    @Test
    public void failedPdfDownloadLeavesNoFileBehind() {
        Details.detailPool = new ArrayList<DetailModel>();
        // The link points at the test server's address, taken from the ild.serverUrl system
        // property, under a path for a missing file.
        Details.detailPool.add(new DetailModel("101", "5001", "Budget passes", "2026-12-08 09:13:00",
                "<p>See <a href=\"" + System.getProperty("ild.serverUrl") + "docs/missing.pdf\">the opinion</a>.</p>"));
        details = launch(new Intent(app, Details.class));
        settle();
        tapLink(".pdf");
        // Waits until dialog 29 is no longer showing; by then no activity may have started and no
        // file may be left for the link.
        await(() -> !shadowOf(details).getDialogById(29).isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ILD/missing.pdf").exists());
    }

    @Test
    public void searchWordsAreHighlightedInTheStory() {
        Details.detailPool = new ArrayList<DetailModel>();
        Details.detailPool.add(new DetailModel("102", "5002", "Court hears appeal", "2026-12-01 10:26:00", "<p>The appeal is heard.</p>"));
        ArrayList<String> words = new ArrayList<String>();
        words.add("appeal");
        details = launch(new Intent(app, Details.class).putStringArrayListExtra("searchkey", words));
        settle();
        for (int id : new int[] {R.id.NewsTitle, R.id.NewsContent}) {
            Spanned text = (Spanned) shown(id).getText();
            // Only the first highlight span of each text is checked; it must cover exactly the
            // search word.
            BackgroundColorSpan mark = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
            assertEquals("appeal", text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark)).toString());
        }
        // Highlighting only adds spans, so the title's plain characters stay unchanged.
        assertEquals("Court hears appeal", shown(R.id.NewsTitle).getText().toString());
    }

    @Test
    public void otherLinkOpensInPDFViewer() {
        // Story 3 links to an HTML page; the tap must start PDFViewer with that link's URL and
        // nothing else.
        openTopStories(3);
        tapLink(".html");
        Intent viewer = awaitStarted();
        assertEquals(PDFViewer.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("url").endsWith("/content/docs/summary.html"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pdfViewerLoadsWebAddressesOnly() {
        // The address is only compared as the URL handed to the WebView.
        String pdf = "http://127.0.0.1:1/content/docs/opinion.pdf";
        String viewer = shadowOf(viewer(pdf)).getLastLoadedUrl();
        // A PDF address is wrapped into an https URL that ends with the encoded address, an https
        // page is loaded as given, and a file URL loads nothing.
        assertTrue(viewer, viewer.startsWith("https://") && viewer.endsWith(Uri.encode(pdf)));
        String page = "https://127.0.0.1:1/content/docs/summary.html";
        assertEquals(page, shadowOf(viewer(page)).getLastLoadedUrl());
        assertNull(shadowOf(viewer("file:///sdcard/opinion.pdf")).getLastLoadedUrl());
    }

    private WebView viewer(String url) {
        return (WebView) launch(new Intent(app, PDFViewer.class).putExtra("url", url)).findViewById(R.id.Site);
    }
}

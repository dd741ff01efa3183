/*
 * Tests the Search screen and SearchResult against the server's keyword and date search, where
 * results come 25 to a page with a Next button for more. Each test starts from a freshly launched
 * Search and its list of saved keywords. searchFor and searchByDate fill in the fields and press
 * the matching button; a search with hits starts SearchResult, which the test then launches
 * itself. A keyword is saved only when it finds stories, and edit mode removes a saved keyword for
 * good.
 */
package com.tellerel.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.ui.activity.Details;
import com.tellerel.wolterskluwer_lib.ui.activity.Search;
import com.tellerel.wolterskluwer_lib.ui.activity.SearchResult;

import org.junit.Before;
import org.junit.Test;

/** Keyword search, saved keywords and the pages of results. */
public class SearchTest extends AppTest {

    private Search search;
    private ListView keywords;

    /**
     * Also called inside tests to relaunch Search and re-read the keyword list, for example to see
     * what was stored.
     */
    @Before
    public void openSearch() {
        search = launch(Search.class);
        keywords = (ListView) search.findViewById(R.id.ContentList);
    }

    private void searchFor(String keyword) {
        ((EditText) search.findViewById(R.id.SearchContent)).setText(keyword);
        search.findViewById(R.id.SearchButton).performClick();
    }

    private static ListView results(SearchResult result) {
        return (ListView) result.findViewById(R.id.ContentList);
    }

    /**
     * Builds the row view through the adapter and returns its title as a CharSequence, so any
     * highlight spans are kept.
     */
    private static CharSequence resultTitle(SearchResult result, int index) {
        View row = results(result).getAdapter().getView(index, null, results(result));
        return ((TextView) row.findViewById(R.id.ListTitle)).getText();
    }

    @Test
    public void keywordWithHitsIsListedHighlightedAndSaved() {
        searchFor("appeal");
        SearchResult result = launch(awaitStarted());
        // Two hits plus one more row. With no further page, the Next button is gone.
        assertEquals(2 + 1, results(result).getCount());
        assertEquals(View.GONE, result.findViewById(R.id.button).getVisibility());
        Spanned title = (Spanned) resultTitle(result, 0);
        // The first background span covers the keyword. It is compared in lower case because the
        // title's own case may differ.
        BackgroundColorSpan mark = title.getSpans(0, title.length(), BackgroundColorSpan.class)[0];
        assertEquals("appeal", title.subSequence(title.getSpanStart(mark), title.getSpanEnd(mark)).toString().toLowerCase());
        // The keyword is saved after the search has answered, hence the wait.
        await(() -> keywords.getCount() == 1);

        // Position 1 opens Details at index 1, in a pool of just the two hits.
        results(result).performItemClick(null, 1, 0);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra(Details.INDEX_EXTRA, -1));
        assertEquals(2, Details.detailPool.size());

        // Tapping a saved keyword runs its search again and starts SearchResult.
        keywords.performItemClick(null, 0, 0);
        assertEquals(SearchResult.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void keywordWithoutHitsShowsDialog5AndIsNotSaved() {
        searchFor("zebra");
        // With no hits the search shows dialog 5, saves nothing and starts no activity. The wait
        // is needed because the answer arrives later.
        await(() -> Integer.valueOf(5).equals(shadowOf(search).getLastShownDialogId()));
        assertEquals(0, keywords.getCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineTheButtonsShowDialog1() {
        // Offline, each button shows dialog 1 with no wait. Search is relaunched in between, so
        // the second dialog is the date button's own.
        goOffline();
        searchFor("appeal");
        assertEquals(Integer.valueOf(1), shadowOf(search).getLastShownDialogId());
        openSearch();
        searchByDate("2026-11-01", "");
        assertEquals(Integer.valueOf(1), shadowOf(search).getLastShownDialogId());
    }

    @Test
    public void editModeDeletesASavedKeyword() {
        // A keyword must be saved first, which needs a search with hits.
        searchFor("appeal");
        awaitStarted();
        await(() -> keywords.getCount() == 1);
        // The minus button shows the delete control, and delete removes the keyword with no
        // confirmation. Relaunching Search shows that the removal was stored.
        shadowOf(search).clickMenuItem(R.id.edit_menu);
        View row = keywords.getAdapter().getView(0, null, keywords);
        row.findViewById(R.id.minus).performClick();
        row.findViewById(R.id.delete).performClick();
        assertEquals(0, keywords.getCount());
        search.finish();
        openSearch();
        assertEquals(0, keywords.getCount());
    }

    @Test
    public void moreThan25HitsPageWithNext() {
        // newsroom matches 30 stories. The first page lists 25, and Next loads the last 5 and then
        // hides itself.
        searchFor("newsroom");
        SearchResult result = launch(awaitStarted());
        assertEquals(25 + 1, results(result).getCount());
        View next = result.findViewById(R.id.button);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        await(() -> results(result).getCount() == 30 + 1);
        assertEquals(View.GONE, next.getVisibility());
    }

    /**
     * Either field may be left empty. Which combinations are accepted is checked in
     * dateSearchChecksTheDatesAndPagesByDate.
     */
    private void searchByDate(String start, String end) {
        ((EditText) search.findViewById(R.id.StartDate)).setText(start);
        ((EditText) search.findViewById(R.id.EndDate)).setText(end);
        search.findViewById(R.id.DateSearchButton).performClick();
    }

    @Test
    public void dateSearchChecksTheDatesAndPagesByDate() {
        // An empty start date gives dialog 33, and a start after the end gives dialog 34. Neither
        // case starts SearchResult.
        searchByDate("", "2026-12-31");
        assertEquals(Integer.valueOf(33), shadowOf(search).getLastShownDialogId());
        searchByDate("2026-12-31", "2026-11-01");
        assertEquals(Integer.valueOf(34), shadowOf(search).getLastShownDialogId());
        assertNull(shadowOf(app).getNextStartedActivity());

        searchByDate("2026-11-01", "2026-12-31");
        SearchResult result = launch(awaitStarted());
        // Date results carry the title Search by Date and page like keyword results, but have no
        // highlight spans.
        assertEquals("Search by Date", result.getSupportActionBar().getTitle().toString());
        assertEquals(25 + 1, results(result).getCount());
        result.findViewById(R.id.button).performClick();
        await(() -> results(result).getCount() == 30 + 1);
        Spanned title = (Spanned) resultTitle(result, 0);
        assertEquals(0, title.getSpans(0, title.length(), BackgroundColorSpan.class).length);

        // With the end date left empty, the search runs from the start date onward and finds two
        // stories.
        searchByDate("2026-12-14", "");
        assertEquals(2 + 1, results(launch(awaitStarted())).getCount());
    }
}

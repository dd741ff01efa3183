package com.tellerel.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.ui.activity.Details;
import com.tellerel.wolterskluwer_lib.ui.activity.Search;
import com.tellerel.wolterskluwer_lib.ui.activity.SearchResult;
import com.tellerel.wolterskluwer_lib.utils.ServerUtils;

import org.junit.Before;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 10 and 11: keyword search, saved keywords and the pages of results. */
public class SearchTest extends AppTest {

    private Search search;
    private ListView keywords;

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

    private static CharSequence resultTitle(SearchResult result, int index) {
        View row = results(result).getAdapter().getView(index, null, results(result));
        return ((TextView) row.findViewById(R.id.ListTitle)).getText();
    }

    @Test
    public void keywordWithHitsIsListedHighlightedAndSaved() {
        searchFor("appeal");
        SearchResult result = launch(awaitStarted());
        assertEquals(2 + 1, results(result).getCount());
        assertEquals(View.GONE, result.findViewById(R.id.button).getVisibility());
        Spanned title = (Spanned) resultTitle(result, 0);
        BackgroundColorSpan mark = title.getSpans(0, title.length(), BackgroundColorSpan.class)[0];
        assertEquals("appeal", title.subSequence(title.getSpanStart(mark), title.getSpanEnd(mark)).toString().toLowerCase());
        await(() -> keywords.getCount() == 1);

        results(result).performItemClick(null, 1, 0);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra(Details.INDEX_EXTRA, -1));
        assertEquals(2, Details.detailPool.size());

        keywords.performItemClick(null, 0, 0);
        assertEquals(SearchResult.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void keywordWithoutHitsShowsDialog5AndIsNotSaved() {
        searchFor("zebra");
        await(() -> Integer.valueOf(5).equals(shadowOf(search).getLastShownDialogId()));
        assertEquals(0, keywords.getCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineTheButtonShowsDialog1() {
        goOffline();
        searchFor("appeal");
        assertEquals(Integer.valueOf(1), shadowOf(search).getLastShownDialogId());
    }

    @Test
    public void editModeDeletesASavedKeyword() {
        searchFor("appeal");
        awaitStarted();
        await(() -> keywords.getCount() == 1);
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
        searchFor("newsroom");
        SearchResult result = launch(awaitStarted());
        assertEquals(25 + 1, results(result).getCount());
        View next = result.findViewById(R.id.button);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        await(() -> results(result).getCount() == 30 + 1);
        assertEquals(View.GONE, next.getVisibility());
    }

    @Test
    public void dateSearchPagesByDate() {
        List<StoryModel> first = ServerUtils.getSearchResultByDate("2026-11-01", "2026-12-31", 0);
        assertEquals(25, first.size());
        SearchResult result = launch(new Intent(app, SearchResult.class)
                .putExtra(SearchResult.STORY_MODELS_EXTRA, (Serializable) first)
                .putExtra(SearchResult.SEARCH_ITEM_EXTRA, new SearchResult.SearchItem(
                        new ArrayList<String>(Arrays.asList("2026-11-01", "2026-12-31")), true)));
        result.findViewById(R.id.button).performClick();
        await(() -> results(result).getCount() == 30 + 1);
        assertFalse(resultTitle(result, 0) instanceof Spanned && ((Spanned) resultTitle(result, 0))
                .getSpans(0, 1, BackgroundColorSpan.class).length > 0);
        assertEquals(2, ServerUtils.getSearchResultByDate("2026-12-14", "", 0).size());
    }
}

/*
 * Shows the stories a search produced, pages through more of them and opens one in Details. The
 * list passed in the intent is written to a search-results table through DataBaseUtils, and a
 * CursorAdapter reads rows back from there; each further page is fetched by LoadNextPage and
 * appended to the same table. A SearchItem from the intent tells whether the search was by keyword
 * or by date and carries the words to highlight or the dates to query again. setStoryModels
 * refreshes the list and decides from the row count whether the footer's next button shows.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.GlobalConstants;
import com.tellerel.wolterskluwer_lib.modelclass.DetailModel;
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.DialogUtils;
import com.tellerel.wolterskluwer_lib.utils.ServerUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResult extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Page size used by hasNextButton: a full last page means more may follow.
	 */
	private static final int MAX_RESULT_COUNT = 25;

	private DataBaseUtils db;
	private ListView mList;
	private ProgressBar mProgress;
	private SearchResultAdapter adapter;
	private SearchItem searchItem;
	private TextView mNoInfo;

	private View nextButton;
	/**
	 * Zero-based index of the last page loaded; raised only when LoadNextPage gets a non-null
	 * result.
	 */
	private int page = 0;

	public static final String STORY_MODELS_EXTRA = "com.tellerel.wolterskluwer_lib.ui.activity.SearchResult.STORY_MODELS_EXTRA";
	public static final String SEARCH_ITEM_EXTRA = "com.tellerel.wolterskluwer_lib.ui.activity.SearchResult.SEARCH_ITEM_EXTRA";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActionBar(R.string.search_result);
		setContentView(R.layout.commonlist);
		mProgress = (ProgressBar) findViewById(R.id.Progress);
		mList = (ListView) findViewById(R.id.ContentList);

		getIntent();

		mNoInfo = (TextView) findViewById(R.id.NoInfo);

		LinearLayout nextButtonLayout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.next_button, mList, false);
		nextButton = nextButtonLayout.findViewById(R.id.button);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNextPage();
			}
		});

		// The footer is added before setAdapter, which ListView on older Android versions
		// requires.
		mList.addFooterView(nextButtonLayout);

		db = new DataBaseUtils(getApplication());
		// Clears rows from any earlier search so the adapter starts on an empty table.
		db.deleteAllSearchResults();

		adapter = new SearchResultAdapter(db.getAllSearchResults());
		mList.setAdapter(adapter);
		loadStoryModels();
	}

	private void loadStoryModels() {
		if (getIntent() != null
				&& getIntent().hasExtra(
						SearchResult.SEARCH_ITEM_EXTRA)) {
			searchItem = (SearchItem) getIntent().getSerializableExtra(
					SearchResult.SEARCH_ITEM_EXTRA);
		}
		// A date search gets the filter title; a keyword search or a missing SearchItem gets the
		// result title.
		if (searchItem != null && searchItem.isDate()) {
			initActionBar(R.string.filter_title_text);
		} else {
			initActionBar(R.string.search_result);
		}

		if (getIntent() != null
				&& getIntent().hasExtra(STORY_MODELS_EXTRA)) {
			List<StoryModel> storyModels = (List<StoryModel>) getIntent()
					.getSerializableExtra(STORY_MODELS_EXTRA);
			db.insertSearchResults(storyModels);

		} else {
			// Without the stories extra the table is emptied, and setStoryModels then shows the
			// no-articles text.
			db.deleteAllSearchResults();
		}

		setStoryModels();
	}

	private void setStoryModels() {
		Cursor results = db.getAllSearchResults();
		int size = results.getCount();
		// Only the count is needed here; the adapter gets its own cursor below.
		results.close();

		if (hasNextButton()) {
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.GONE);
		}

		if (size > 0) {
			// Taps are handled only when rows exist; with none, the empty message shows instead.
			mList.setOnItemClickListener(this);
		} else {
			mNoInfo.setText(R.string.you_do_not_have_any_articles_date);
			mNoInfo.setVisibility(View.VISIBLE);
		}

		// changeCursor also closes the previous cursor.
		adapter.changeCursor(db.getAllSearchResults());
	}

	private void loadNextPage() {
		new LoadNextPage().execute(searchItem);
	}

	private boolean hasNextButton() {
		Cursor results = db.getAllSearchResults();
		int count = results.getCount();
		results.close();
		if (count == 0) {
			return false;
		}
		// Example: on page 0, exactly 25 rows shows the button and 24 hides it; after one more
		// page it takes 50.
		return (count == (page + 1) * MAX_RESULT_COUNT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
		if (parent == mList) {
			// Every row is copied into a DetailModel in cursor order, so pos from the list matches
			// the index Details receives.
			ArrayList<DetailModel> source = new ArrayList<DetailModel>();
			Cursor cursor = db.getAllSearchResults();
			cursor.moveToFirst();

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					StoryModel result = db.getSearchResultStoryModel(cursor);
					DetailModel dModel = new DetailModel(result.topicID,
							result.storyID, result.storyTitle, result.pubDate,
							result.storyDesc);
					source.add(dModel);
					cursor.moveToNext();
				}
				cursor.close();
			}
			// Details reads the list from this static field, not from the intent; only the index
			// and source go as extras.
			Details.detailPool = source;
			Intent intent = new Intent(this, Details.class);
			intent.putExtra(Details.INDEX_EXTRA, pos);
			intent.putExtra(Details.SOURCE_EXTRA, GlobalConstants.NONE_ABOVE);
			startActivity(intent);
		}
	}

	private class SearchResultAdapter extends CursorAdapter {

		public SearchResultAdapter(Cursor cursor) {
			// autoRequery is false; the list updates only through changeCursor in setStoryModels.
			super(getApplication(), cursor, false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.list_item, parent, false);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			StoryModel sm = db.getSearchResultStoryModel(cursor);

			TextView title = (TextView) view.findViewById(R.id.ListTitle);
			// The HTML title is rendered first; highlighting then works on its plain text, so
			// markup is neither matched nor kept.
			title.setText(Html.fromHtml(sm.storyTitle));

			// Highlighting applies to keyword searches only, since date params are not words to
			// find.
			if (!searchItem.isDate() && searchItem.getParams() != null
					&& searchItem.getParams().size() > 0) {
				title.setText(highlight(searchItem.getParams(), title.getText()
						.toString()));
			}
		}

	}

	/**
	 * Returns the text with a background span over each case-insensitive match, or null when words
	 * is empty.
	 */
	public static CharSequence highlight(List<String> words,
			String originalText) {
		CharSequence sequence = null;
		SpannableString spannable = null;
		for (String word : words) {
			// Matching runs on lowercased copies; spans are placed at the same indexes in the
			// original text.
			String lowerText = originalText.toLowerCase();
			word = word.toLowerCase();

			// an empty word matches everywhere and would never advance
			if (word.length() == 0) {
				continue;
			}

			// find all instances of word in text
			int wordIndex = lowerText.indexOf(word);

			// check if word is found
			if (wordIndex >= 0) {
				// instantiate spannable if this is the first
				// instance of word
				if (sequence == null) {
					// One SpannableString collects the spans of every word.
					sequence = spannable = new SpannableString(originalText);
				}

				// iterate over each instance of word in contained
				// text
				while (wordIndex >= 0) {
					// highlight each instance of word
					int spanStart = Math.min(wordIndex, lowerText.length());
					int spanEnd = Math.min(
							wordIndex + word.length(),
							lowerText.length());
					spannable.setSpan(new BackgroundColorSpan(Color.rgb(255,
							255, 51)), spanStart, spanEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The next search starts at the end of this match, so matches do not overlap:
					// aa in aaaa gives spans at 0 and 2.
					wordIndex = lowerText.indexOf(word, spanEnd);
				}
			} else if (wordIndex < 0) {
				if (sequence == null) {
					sequence = originalText;
				}
				break;
			}
		}
		return sequence;
	}

	private class LoadNextPage extends
			AsyncTask<SearchItem, Void, List<StoryModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
			// Disabled while a page loads so a second tap cannot start another fetch;
			// onPostExecute enables it again.
			nextButton.setEnabled(false);
		}

		@Override
		protected List<StoryModel> doInBackground(SearchItem... searchItems) {
			SearchItem searchItem = searchItems[0];
			// Requests the page after the last one loaded; page is raised only on success, so a
			// failed load can be retried for the same page.
			int newPage = page + 1;
			List<StoryModel> newStoryModels;
			if (searchItem.isDate()) {
				// A date SearchItem must carry start and end; a keyword one needs at least the
				// query at index 0.
				if (searchItem.getParams().size() < 2) {
					throw new UnsupportedOperationException(
							"Params less than 2");
				}
				newStoryModels = ServerUtils.getSearchResultByDate(
						searchItem.getParams().get(0), searchItem.getParams()
								.get(1), newPage);
			} else {
				if (searchItem.getParams().size() < 1) {
					throw new UnsupportedOperationException(
							"Params less than 1");
				}
				newStoryModels = ServerUtils.getSearchResult(
						searchItem.getParams().get(0), newPage);
			}
			if (newStoryModels != null) {
				page = newPage;
			}
			return newStoryModels;

		}

		@Override
		protected void onPostExecute(List<StoryModel> newStoryModels) {
			super.onPostExecute(newStoryModels);
			mProgress.setVisibility(View.GONE);
			nextButton.setEnabled(true);
			// Null is reported as a network failure; otherwise the page is appended to the table
			// and setStoryModels recounts, so a short page hides the button.
			if (newStoryModels == null) {
				showDialog(DialogUtils.NO_NETWORK_DIALOG);
			} else {
				db.insertSearchResults(newStoryModels);
				setStoryModels();
			}
		}

	}

	/**
	 * Passed from Search inside the intent, hence Serializable. params holds the start and end
	 * dates when isDate is true, otherwise the words to highlight, whose first entry is also the
	 * paging query.
	 */
	public static class SearchItem implements Serializable {
		private ArrayList<String> params;
		private boolean isDate;

		public SearchItem(ArrayList<String> params, boolean isDate) {
			this.params = params;
			this.isDate = isDate;
		}

		public ArrayList<String> getParams() {
			return params;
		}

		public boolean isDate() {
			return isDate;
		}
	}

}

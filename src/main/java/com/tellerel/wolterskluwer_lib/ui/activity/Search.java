/*
 * Lets the user search stories by keyword or by a start and end date, and keeps a list of past
 * keywords that can be run again or deleted. Saved keywords are read from DataBaseUtils in
 * onResume into keySet, and showDelete holds each row's delete toggle at the same index. The
 * search button, the keyboard search action, a tapped keyword and the date button can each start a
 * SearchTask, which queries ServerUtils off the main thread. When the search returns stories,
 * onPostExecute records a keyword search and opens SearchResult with the stories and a SearchItem.
 * An edit mode, switched from the options menu, turns the rows into delete controls.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.DialogUtils;
import com.tellerel.wolterskluwer_lib.utils.NetworkConnectionUtils;
import com.tellerel.wolterskluwer_lib.utils.ServerUtils;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Search extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private EditText mSearchContent;
	private ImageButton mSearch;
	private ImageButton mClear;
	private ListView mList;
	/**
	 * Last keyword typed or tapped, set just before a SearchTask starts.
	 */
	private String keywordSearch;
	private boolean isEdit;
	/**
	 * Saved keywords shown in the list, in database order plus any added this session; adapters
	 * are built on this same list, so it must change together with showDelete.
	 */
	private List<String> keySet;
	/**
	 * One entry per row of keySet telling whether its delete area is shown in edit mode; each add
	 * or remove on keySet is matched here so the indexes stay aligned.
	 */
	private List<Boolean> showDelete;
	/**
	 * True while in edit mode; the menu title and SearchAdapter's row layout both depend on it.
	 */
	private boolean isDone;
	private ProgressBar mProgress;
	private boolean isInFront = false;
	private EditText mStartDate;
	private EditText mEndDate;

	// Database utils object
	private DataBaseUtils dbUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.string.search);
		setContentView(R.layout.search);

		mList = (ListView) findViewById(R.id.ContentList);
		mList.setOnItemClickListener(this);
		mSearchContent = (EditText) findViewById(R.id.SearchContent);
		mSearch = (ImageButton) findViewById(R.id.SearchButton);
		// Moved to the top of its parent's drawing order, as are mClear and mProgress below.
		mSearch.bringToFront();
		mSearch.setOnClickListener(this);
		// Search starts disabled and clear hidden because the field starts empty; the TextWatcher
		// below updates both on every edit.
		mSearch.setEnabled(false);
		mClear = (ImageButton) findViewById(R.id.ClearButton);
		mClear.bringToFront();
		mClear.setOnClickListener(this);
		mClear.setVisibility(View.GONE);
		mProgress=(ProgressBar)findViewById(R.id.Progress);
		mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress));
		mProgress.setVisibility(View.GONE);
		mProgress.bringToFront();
		isDone = false;
		mStartDate = (EditText) findViewById(R.id.StartDate);
		mEndDate = (EditText) findViewById(R.id.EndDate);
		findViewById(R.id.DateSearchButton).setOnClickListener(this);

		mSearchContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text disables search and hides clear; any character enables search and
				// shows clear.
				if (mSearchContent.getText().toString().compareTo("") == 0) {
					mSearch.setEnabled(false);
					mClear.setVisibility(View.GONE);
				} else {
					mSearch.setEnabled(true);
					mClear.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The keyboard search action skips the network check made in onClick. Offline,
		// doInBackground returns null, so NO_RESULT_DIALOG is shown here instead of
		// NO_NETWORK_DIALOG.
		mSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					ret = true;
					keywordSearch = mSearchContent.getText().toString();

					InputMethodManager imm = ((InputMethodManager) Search.this
							.getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(
							mSearchContent.getWindowToken(), 0);

					// Execute background task
					new SearchTask().execute(keywordSearch);
				}
				return ret;
			}
		});
		
		// Kept open until onDestroy; onResume and SearchAdapter's delete button both use it.
		dbUtils = new DataBaseUtils(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded on each resume, so keywords stored by a finished search appear and every delete
		// toggle is reset to hidden.
		Cursor resultSet = dbUtils.getSearchKeyWords();

		keySet = new ArrayList<String>();
		showDelete = new ArrayList<Boolean>();
		if (resultSet.moveToFirst()) {
			while (!resultSet.isAfterLast()) {
				String keyword = resultSet.getString(resultSet
						.getColumnIndex("keyword"));

				keySet.add(keyword);
				showDelete.add(false);
				resultSet.moveToNext();
			}
		}
		// The cursor is closed once copied; the adapter works from keySet alone.
		resultSet.close();
		mList.setAdapter(new SearchAdapter(keySet));
		// Rebuilds the menu so the edit item is removed when the list is empty.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	@Override
	public void onClick(View v) {

		// The three checks are independent; only the one matching the clicked view acts.
		if (v == mClear) {
			mSearchContent.setText("");
		}

		if (v == mSearch) {
			keywordSearch = mSearchContent.getText().toString();

			if (!NetworkConnectionUtils.isNetworkAvailable(this)) {
				showDialog(DialogUtils.NO_NETWORK_DIALOG);
			} else {
				
				new SearchTask().execute(keywordSearch);
			}
		}

		if (v.getId() == R.id.DateSearchButton) {
			searchByDate();
		}
	}

	/**
	 * A date search needs a start date (DATE_DIALOG); the end date may be left empty but not come
	 * before the start date (DATE_DIALOG_VALIDATION). Both are entered as yyyy-MM-dd.
	 */
	private void searchByDate() {
		// Worked cases: a valid start with an empty end searches open-ended; an end equal to the
		// start passes because before() is false for equal dates; an end that does not parse, or
		// falls before the start, shows the validation dialog.
		String start = mStartDate.getText().toString().trim();
		String end = mEndDate.getText().toString().trim();
		Date startDate = parseDate(start);
		Date endDate = parseDate(end);
		if (startDate == null) {
			showDialog(DialogUtils.DATE_DIALOG);
		} else if (end.length() > 0 && (endDate == null || endDate.before(startDate))) {
			showDialog(DialogUtils.DATE_DIALOG_VALIDATION);
		} else if (!NetworkConnectionUtils.isNetworkAvailable(this)) {
			showDialog(DialogUtils.NO_NETWORK_DIALOG);
		} else {
			// The dates go both to the task, which keeps them for the date query and the result
			// screen, and as execute arguments, where only the first becomes keyString.
			new SearchTask(new ArrayList<String>(Arrays.asList(start, end))).execute(start, end);
		}
	}

	/** Null when the text is not a yyyy-MM-dd date. */
	private static Date parseDate(String date) {
		// A new formatter per call; non-lenient, so out-of-range fields such as month 13 fail
		// instead of rolling over.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setLenient(false);
		// The ParsePosition form returns null rather than throwing on text that does not parse,
		// including empty text.
		return format.parse(date, new ParsePosition(0));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.edit_menu, menu);
		MenuItem editMenu = menu.findItem(R.id.edit_menu);
		// In edit mode the item reads done, and tapping it leaves edit mode.
		if (isDone)
			editMenu.setTitle(R.string.done);

		if (mList.getCount() == 0) {
			menu.removeItem(R.id.edit_menu);
		}
		
		
		
		// The searching item is removed after the base class call, so an item with that id added
		// there is removed as well.
		super.onCreateOptionsMenu(menu);
		menu.removeItem(R.id.searching_menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.edit_menu) {
			editAction();
			handled = true;
		} else{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void editAction() {
		// Both branches rebuild the adapter so every row redraws in the new mode;
		// invalidateOptionsMenu then swaps the menu title.
		if (isDone) {
			isDone = false;
			mList.setAdapter(new SearchAdapter(keySet));
		} else {
			isDone = true;
			mList.setAdapter(new SearchAdapter(keySet));
		}
		invalidateOptionsMenu();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
		if (parent == mList) {
			// pos indexes keySet directly because the adapter is built on that same list.
			keywordSearch = keySet.get(pos);
			if (!NetworkConnectionUtils.isNetworkAvailable(this)) {
				showDialog(DialogUtils.NO_NETWORK_DIALOG);
			} else {
				new SearchTask().execute(keywordSearch);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return DialogUtils.BuildDialog(Search.this, id);
	}

	/*
	 * Given the list of storyModels and the actual search string, builds the
	 * list of keywords used to highlight the shown results of the search:
	 * the split search string plus the search keywords of the first model.
	 */
	private ArrayList<String> loadKeySearches(String keyString,
			List<StoryModel> storyModels) {
		// Split on single spaces: tax law gives tax and law, while a double space adds an empty
		// entry, which SearchResult.highlight skips.
		String[] keySearch = keyString.split(" ");

		ArrayList<String> searchKey = new ArrayList<String>();

		// Added all the split keywords as search keys
		for (String newKey : keySearch)
			searchKey.add(newKey);

		// Added the searchKeyWords of the first story model
		int i = 0;
		// Only index 0 is read, so with an empty result list only the split words are returned.
		if (i < storyModels.size()) {
			for (int j = 0; j < storyModels.get(i).searchKeyWords.size(); j++)
				searchKey.add(storyModels.get(i).searchKeyWords.get(j));
		}

		return searchKey;
	}

	private void updateKeySet(String newKey) {
		boolean isRedundant = false;
		// Linear scan with exact, case-sensitive comparison: Tax and tax are kept as two entries.
		for (int i = 0; i < keySet.size(); i++) {

			// newKey is redundant if it is already present in keySet
			if (keySet.get(i).compareTo(newKey) == 0) {
				isRedundant = true;
				break;
			}
		}

		// Update keySet with new key value
		if (!isRedundant) {
			// showDelete grows in step so the new row has a toggle entry.
			keySet.add(newKey);
			showDelete.add(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper lives for the whole activity and is closed once here.
		if (dbUtils != null) {
			dbUtils.close();
			dbUtils = null;
		}
	}

	private class SearchAdapter extends ArrayAdapter {
		List<String> content;

		public SearchAdapter(List keySet) {
			super(Search.this, R.layout.list_item, keySet);
			// content is the same list object as keySet, so removals made by the delete handler
			// show in the next adapter built on it.
			content = keySet;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			StringBuilder builder = new StringBuilder();

			// Each call inflates a fresh row, so the listeners below capture this row's index.
			View view = inflater.inflate(R.layout.note_list_item, parent, false);
			final ImageButton mRemove = (ImageButton) view
					.findViewById(R.id.minus);
			final ViewGroup mImageLayout = (ViewGroup) view
					.findViewById(R.id.ImageLayout);
			final ImageButton mDelete = (ImageButton) view
					.findViewById(R.id.delete);
			ImageView mArrow = (ImageView) view.findViewById(R.id.arrow);
			TextView mTitle = (TextView) view.findViewById(R.id.ListTitle);
			// In edit mode the remove toggle and delete button show and the arrow hides.
			// mImageLayout stays hidden until the row's remove toggle is pressed; a row built
			// again shows its toggle's state from showDelete.
			if (isDone) {
				mRemove.setVisibility(View.VISIBLE);
				mImageLayout.setVisibility(showDelete.get(index) ? View.VISIBLE : View.GONE);
				mRemove.setBackgroundResource(showDelete.get(index) ? R.drawable.removev : R.drawable.removeh);
				mArrow.setVisibility(View.GONE);
				mDelete.setVisibility(View.VISIBLE);
			} else {
				mRemove.setVisibility(View.GONE);
				mImageLayout.setVisibility(View.VISIBLE);
				mArrow.setVisibility(View.VISIBLE);
				mDelete.setVisibility(View.GONE);
			}

			mTitle.setText(content.get(index));

			mRemove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Drawable removeh = getResources().getDrawable(
							R.drawable.removeh);
					Drawable removev = getResources().getDrawable(
							R.drawable.removev);
					// Flips this row's showDelete entry and its image; the entry outlives the
					// view, and getView reads it back when the row is built again.
					if (!showDelete.get(index)) {
						mImageLayout.setVisibility(View.VISIBLE);
						mRemove.setBackgroundDrawable(removev);
						showDelete.set(index, true);
					} else {
						mImageLayout.setVisibility(View.GONE);
						mRemove.setBackgroundDrawable(removeh);
						showDelete.set(index, false);
					}

				}
			});

			mDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					//Delete search key word from database
					dbUtils.deleteSearchKeyWords(keySet.get(index));
					
					// The database delete reads the keyword before it leaves keySet; showDelete is
					// cut at the same index, and a new adapter rebinds every row so later rows get
					// their shifted indexes.
					keySet.remove(index);
					showDelete.remove(index);
					mList.setAdapter(new SearchAdapter(keySet));
					// Rebuilds the menu so the edit item goes away when the last keyword is
					// deleted.
					invalidateOptionsMenu();
				}
			});

			return view;
		}

	}


	public class SearchTask extends
			AsyncTask<String, Void, List<StoryModel>> {

		// The start and end dates of a date search; null for a keyword search.
		private final ArrayList<String> dates;
		// This search's own keyword: keywordSearch is overwritten by a search started meanwhile.
		private String keyString;

		public SearchTask() {
			this(null);
		}

		SearchTask(ArrayList<String> dates) {
			this.dates = dates;
		}

		@Override
		protected void onPreExecute() {
			// Shown on the main thread before the query; onPostExecute hides it.
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		// Passed string param[0] is search keyword
		protected List<StoryModel> doInBackground(String... keyword) {
			// For a date search this holds the start date and is never stored, since the date
			// branch returns first.
			keyString = keyword[0];
			List<StoryModel> searchResult = null;

			// Offline, searchResult stays null, which onPostExecute reports as no result.
			if (NetworkConnectionUtils
					.isNetworkAvailable(getApplicationContext())) {
				// A date search opens SearchResult even without hits; it says there are none.
				if (dates != null) {
					return ServerUtils.getSearchResultByDate(dates.get(0), dates.get(1), 0);
				}

				searchResult = ServerUtils.getSearchResult(keyString, 0);
				// Only keywords with at least one hit are saved, through a separate DataBaseUtils
				// opened and closed here; an empty list is turned into null so the no-result
				// dialog shows.
				if (searchResult.size() != 0) {

					// Seach keyword is valid, store info in database
					DataBaseUtils searchDbUtils = new DataBaseUtils(
							getApplicationContext());
					searchDbUtils.insertSearchKeyWord(keyString);

					// Close db
					searchDbUtils.close();
				}
				else
					searchResult = null;

			}
			return searchResult;
		}
		
		@Override
		protected void onPostExecute(List<StoryModel> result) {
			mProgress.setVisibility(View.GONE);
			
			// Null covers offline, no hits and a date query that returned null.
			if (result != null) {
				//Store the change in search key into search Key set, on the thread the list reads it
				if (dates == null) {
					// Date searches are not added to the keyword list.
					updateKeySet(keyString);
				}
				Intent intent = new Intent(Search.this, SearchResult.class);
				intent.putExtra(
						SearchResult.STORY_MODELS_EXTRA,
						(Serializable) result);
				// A keyword search passes loadKeySearches' words, which SearchResult highlights
				// and also pages with through index 0; a date search passes the two date strings.
				intent.putExtra(
						SearchResult.SEARCH_ITEM_EXTRA,
						dates != null ? new SearchResult.SearchItem(dates, true) :
						new SearchResult.SearchItem(loadKeySearches(keyString,
								result), false));
				startActivity(intent);
				// Rebuilds the list so a keyword added above appears.
				mList.setAdapter(new SearchAdapter(keySet));
			} else {
				showDialog(DialogUtils.NO_RESULT_DIALOG);
			}
		}
	}
}

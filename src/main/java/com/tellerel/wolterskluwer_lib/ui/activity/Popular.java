/*
 * Shows three popular-story sections in a pull-to-refresh list; each has a header, up to three
 * story rows and a More row. On every resume, and on a pull-to-refresh once the previous load has
 * finished, a LoadPopularStoriesTask walks the category labels. Online, it takes each section from
 * GlobalCache.PopularPool or fetches it and stores it in the database; offline, it reads the
 * database. Each published list goes through addContentForCategory into hList, which homeAdapter
 * renders, picking row types from the history, favorites and notes data. A click opens either
 * CategoryList or Details, with the clicked section's stories as the pool.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.GlobalCache;
import com.tellerel.wolterskluwer_lib.constants.GlobalConstants;
import com.tellerel.wolterskluwer_lib.modelclass.DetailModel;
import com.tellerel.wolterskluwer_lib.modelclass.HomeListItem;
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.ui.PullToRefreshListView;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.DialogUtils;
import com.tellerel.wolterskluwer_lib.utils.NetworkConnectionUtils;
import com.tellerel.wolterskluwer_lib.utils.ServerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the Popular 3 folders
 */
public class Popular extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Number of story rows in the section last added: its story count capped at 3.
	 */
	int arrayBound;
	ArrayList<StoryModel> cList;
	private homeAdapter mHomeListAdapter;
	private DataBaseUtils dbUtil;
	private Typeface mFace;
	private Typeface mBoldFace;
	private ProgressBar mProgress;
	/**
	 * Flat row model behind homeAdapter. For each section it holds a header row (topicName set),
	 * its story rows (storyTitle set) and a More row (more set), in the order the sections were
	 * published.
	 */
	ArrayList<HomeListItem> hList = new ArrayList<HomeListItem>();
	/**
	 * Labels that the task compares with the literal strings "Last 24 Hours", "Read This Week" and
	 * "Shared This Week"; a label matching none of them adds no section when online.
	 */
	private String[] mCategories;
	private PullToRefreshListView listView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.string.popular);
		setContentView(R.layout.popular);
		// initializing and opening database
		dbUtil = new DataBaseUtils(getApplicationContext());

		// Regular and bold faces loaded once from assets; the story rows use mFace.
		mFace = Typeface.createFromAsset(getAssets(), "Trebuchet.ttf");
		mBoldFace = Typeface.createFromAsset(getAssets(), "Trebucbd.ttf");

		// progress bar
		mProgress = (ProgressBar) findViewById(R.id.Progress);
		mProgress.setVisibility(View.GONE);

		// getting popular categories
		mCategories = getResources().getStringArray(R.array.popular);

		// listview
		mHomeListAdapter = new homeAdapter();

		listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(mHomeListAdapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView.post(new Runnable() {
					@Override
					public void run() {
						// This code will run in the main thread.
						if (loadPopularStoriesTask.getStatus() == AsyncTask.Status.FINISHED) {
							// Reached only after the previous load has finished; while a load is
							// still running, the pull just ends. Passing true makes every section
							// fetch from the server even if it is cached.
							loadPopularStoriesTask.cancel(true);
							if (hList != null) {
								hList.clear();
								mHomeListAdapter.notifyDataSetChanged();
							}
							loadPopularStoriesTask = new LoadPopularStoriesTask(
									true);
							loadPopularStoriesTask.execute(mCategories);
						}
						// The refresh indicator closes at once, not when the new load ends;
						// sections appear as they are published.
						listView.onRefreshComplete();
						if (!NetworkConnectionUtils
								.isNetworkAvailable(getApplicationContext())) {
							try {
								// showDialog can throw BadTokenException when the window is no
								// longer valid; the exception is printed and ignored.
								showDialog(DialogUtils.NO_NETWORK_DIALOG);
							} catch (WindowManager.BadTokenException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Current load; it is replaced on each resume and on each refresh that follows a finished
	 * load.
	 */
	LoadPopularStoriesTask loadPopularStoriesTask;

	@Override
	protected void onResume() {
		super.onResume();
		// The offline dialog does not stop the load below, which then reads from the database.
		if (!NetworkConnectionUtils.isNetworkAvailable(this))
			showDialog(DialogUtils.NO_NETWORK_DIALOG);

		if (hList != null) {
			mHomeListAdapter.notifyDataSetChanged();
		}

		// Rows are cleared before the new load because each load appends all sections again.
		if (hList != null) {
			hList.clear();
			mHomeListAdapter.notifyDataSetChanged();

		}
		// A load still running from before the pause would append its sections after the clear.
		if (loadPopularStoriesTask != null) {
			loadPopularStoriesTask.cancel(true);
		}
		// Passing false lets sections already held in GlobalCache.PopularPool be reused without a
		// server call.
		loadPopularStoriesTask = new LoadPopularStoriesTask(false);
		loadPopularStoriesTask.execute(mCategories);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The load is cancelled here only when the activity is finishing. A plain pause lets it
		// run on, until onResume replaces it.
		if (isFinishing() && loadPopularStoriesTask != null
				&& loadPopularStoriesTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadPopularStoriesTask.cancel(true);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// DialogUtils builds the dialog for the given id, such as NO_NETWORK_DIALOG.
		return DialogUtils.BuildDialog(this, id);
	}

	/*
	 * Opens the search screen.
	 */
	public boolean onSearchRequested() {
		Intent intent = new Intent();
		intent.setClass(this, Search.class);
		startActivity(intent);
		return super.onSearchRequested();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dbUtil != null) {
			dbUtil.close();
			dbUtil = null;
		}
	}

	private class LoadPopularStoriesTask extends AsyncTask<String, List, Void> {

		/**
		 * When true, every section is fetched from the server; when false, a cached section is
		 * reused.
		 */
		private final boolean loadWeb;
		/**
		 * The task keeps its own reference, which onDestroy does not null while it still runs.
		 */
		private final DataBaseUtils dbUtil = Popular.this.dbUtil;

		private LoadPopularStoriesTask(boolean loadWeb) {
			this.loadWeb = loadWeb;
		}

		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(String... categories) {
			// The network is checked once, at the start. Offline, every category is read from the
			// database, or none if the helper was already null. Online, the work goes through
			// loadPopular.
			if (!NetworkConnectionUtils.isNetworkAvailable(Popular.this)) {
				if (dbUtil != null) {
					for (String category : categories) {
						final List<StoryModel> dataSource = getPopularFromDb(category);
						// Each category's list is published on its own, so sections appear one at
						// a time in mCategories order.
						publishProgress(dataSource);
					}
				}
			} else {
				loadPopular(categories, loadWeb);
			}
			return null;

		}

		private List<StoryModel> getPopularFromDb(String category) {
			// getting the stories for each category from database
			String topicID = null;
			// Maps the label to its stored topic ID; a label matching none of the three leaves
			// topicID null, and that null is passed to getAllPopular.
			if (category.compareTo("Read This Week") == 0) {
				topicID = "3002";

			}

			if (category.compareTo("Last 24 Hours") == 0) {
				topicID = "3001";

			}

			if (category.compareTo("Shared This Week") == 0) {
				topicID = "3003";

			}
			Cursor resultSet = dbUtil.getAllPopular(topicID);
			final List<StoryModel> dataSource = new ArrayList<StoryModel>();
			// An empty result returns an empty list, which addContentForCategory ignores. Both
			// branches close the cursor and the helper before returning.
			if (resultSet.moveToFirst() == false) {
				resultSet.close();
				dbUtil.close();

			} else {
				while (!resultSet.isAfterLast()) {
					// Only the ID, title, date, description and topic ID come from the row; the
					// remaining StoryModel arguments are fixed defaults.
					dataSource.add(new StoryModel(resultSet.getString(resultSet
							.getColumnIndex("storyID")), resultSet
							.getString(resultSet.getColumnIndex("StoryTitle")),
							resultSet.getString(resultSet
									.getColumnIndex("pubDate")), resultSet
									.getString(resultSet
											.getColumnIndex("storyDesc")), resultSet
									.getString(resultSet
											.getColumnIndex("topicID")), 0, 0L,
							"", 0, "", null));
					resultSet.moveToNext();
				}
				resultSet.close();
				dbUtil.close();
			}
			return dataSource;
		}

		private void loadPopular(String[] categories, boolean loadWeb) {

			// Cache slots: index 0 holds topic 3001 (Last 24 Hours), 1 holds 3002 (Read This Week)
			// and 2 holds 3003 (Shared This Week).
			for (String category : categories) {

				if (category.compareTo("Read This Week") == 0) {
					// If loadWeb is false and the slot is filled, nothing is fetched. Otherwise
					// the fresh list is written to the database and to the slot, and the slot is
					// published in either case.
					if (!loadWeb && GlobalCache.PopularPool[1] != null) {
						///use from cache
					}
					else{
						final List<StoryModel> stories = ServerUtils
								.getStoriesForCategory("3002", 0);
						dbUtil.insertPopular(stories);
						GlobalCache.PopularPool[1]=stories;
					}
					publishProgress(GlobalCache.PopularPool[1]);

				}

				else if (category.compareTo("Last 24 Hours") == 0) {
					
					if (!loadWeb && GlobalCache.PopularPool[0] != null) {
						///use from cache
					}
					else{
						final List<StoryModel> stories = ServerUtils
								.getStoriesForCategory("3001", 0);
						dbUtil.insertPopular(stories);
						GlobalCache.PopularPool[0]=stories;
					}
					publishProgress(GlobalCache.PopularPool[0]);
					

				}
				else if (category.compareTo("Shared This Week") == 0) {
					if (!loadWeb && GlobalCache.PopularPool[2] != null) {
						///use from cache
					}
					else{
						final List<StoryModel> stories = ServerUtils
								.getStoriesForCategory("3003", 0);
						dbUtil.insertPopular(stories);
						GlobalCache.PopularPool[2]=stories;
					}
					
					publishProgress(GlobalCache.PopularPool[2]);
				}

				

			}
		}

		protected void onProgressUpdate(List... content) {
			try {
				// Rows are added when offline and not cancelled, or when online, not cancelled and
				// the activity is not finishing. Any exception while adding is printed and swallowed.
				if (!NetworkConnectionUtils
						.isNetworkAvailable(getApplicationContext())
						&& !isCancelled()) {

					// content[0] is the single list passed to publishProgress.
					addContentForCategory(content[0]);
				} else {
					if (!isFinishing() && !isCancelled()) {

						addContentForCategory(content[0]);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		protected void onPostExecute(Void result) {
			// AsyncTask skips this step for a cancelled task; a replacement task shows the
			// progress bar again in its onPreExecute.
			mHomeListAdapter.notifyDataSetChanged();
			mProgress.setVisibility(View.GONE);

		}

	}

	/**
	 * Appends one section for a published list. The topic comes from the first story's topicID
	 * alone, and null or empty lists add nothing. Example: 5 stories of topic 3002 add a "Read
	 * This Week" header, the first 3 stories and a More row, 5 rows in all.
	 */
	public void addContentForCategory(final List<StoryModel> content) {
		if (content != null && content.size() > 0) {
			final HomeListItem header;
			cList = (ArrayList) content;
			// A non-numeric topicID throws here; onProgressUpdate catches it, and that section
			// adds no rows.
			int topicID = Integer.parseInt(cList.get(0).topicID);
			String topicName = null;
			if (topicID == 3001) {

				topicName = "Last 24 Hours";

			} else if (topicID == 3002) {
				topicName = "Read This Week";
			} else if (topicID == 3003) {
				topicName = "Shared This Week";
			}

			header = new HomeListItem();
			header.topicName = topicName;
			header.topicID = String.valueOf(topicID);
			hList.add(header);
			arrayBound = Math.min(cList.size(), 3);
			// j runs 1, 3, 5, so (j - 1) / 2 picks story indexes 0, 1, 2.
			for (int j = 1; j < arrayBound * 2; j += 2) {
				final HomeListItem storyItem;
				storyItem = new HomeListItem();

				StringBuilder title = new StringBuilder();

				try {
					// A story found in history gets its title wrapped in a grey font tag, which
					// getView renders through Html.fromHtml.
					if (dbUtil.isInHistory(cList.get((j - 1) / 2).storyID)) {

						title.append("<font color=\"grey\">")
								.append(cList.get((j - 1) / 2).storyTitle)
								.append("</font>");
						storyItem.topicID = String.valueOf(topicID);
						storyItem.storyID = cList.get((j - 1) / 2).storyID;
						storyItem.storyTitle = title.toString();
						storyItem.pubDate = cList.get((j - 1) / 2).pubDate;

					} else {

						title.append(cList.get((j - 1) / 2).storyTitle);
						storyItem.topicID = String.valueOf(topicID);
						storyItem.storyID = cList.get((j - 1) / 2).storyID;
						storyItem.storyTitle = title.toString();
						storyItem.pubDate = cList.get((j - 1) / 2).pubDate;
					}
				} catch (Exception e) {
					// If the history lookup throws, the row is still added, holding whatever
					// fields were set before the failure.
					e.printStackTrace();
				}
				hList.add(storyItem);

			}
			// The More row carries only the topic ID, which onItemClick passes on to CategoryList.
			HomeListItem more = new HomeListItem();
			more.topicID = String.valueOf(topicID);
			more.more = "More";
			hList.add(more);
			mHomeListAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

		// The adapter is read at pos - 1, while the two scans below take pos itself. With rows
		// header, s0, s1, s2 and More at indexes 0–4, a click on s1 arrives as pos 3 and reads
		// item 2.
		int position = pos - 1;
		final HomeListItem story = mHomeListAdapter.getItem(position);

		// A More row opens CategoryList for its topic, with the display name and isFromHP set.
		if (!TextUtils.isEmpty(story.more)) {
			Intent newintent = new Intent(this, CategoryList.class);
			newintent.putExtra("topicID", story.topicID);
			String topicName = null;
			Integer topicID = Integer.valueOf(story.topicID);

			if (topicID == 3001) {

				topicName = "Last 24 Hours";
			} else if (topicID == 3002) {
				topicName = "Read This Week";
			} else if (topicID == 3003) {
				topicName = "Shared This Week";

			}
			newintent.putExtra("topic", topicName);
			newintent.putExtra("isFromHP", true);
			startActivity(newintent);

		} else {

			if (!TextUtils.isEmpty(story.storyTitle)) {

				// create a pool of the current stories
				final ArrayList<DetailModel> source = new ArrayList<DetailModel>();
				// For the same rows and pos 3, getNearestHeaderPosition returns 1, so rowCount =
				// min(3, 5 - 1) = 3 and indexes 1–3 are read.
				int rowCount = Math.min(3, mHomeListAdapter.getCount() - getNearestHeaderPosition(pos));

				// The pool holds the stories of the clicked section only, from the row after its
				// header onward: at most 3 rows, of which the More and header rows are skipped.
				for (int j = getNearestHeaderPosition(pos); j < (getNearestHeaderPosition(pos) + rowCount); j++) {
					HomeListItem storyDetail = mHomeListAdapter.getItem(j);
					if (storyDetail != null
							&& !TextUtils.isEmpty(storyDetail.storyTitle)) {
						// Descriptions are read from the database by story ID; the row itself
						// holds none.
						String resultStoryDesc = dbUtil
								.loadPopularStoryDescription(storyDetail.storyID);
						final DetailModel dModel = new DetailModel(
								storyDetail.topicID, storyDetail.storyID,
								storyDetail.storyTitle, storyDetail.pubDate,
								resultStoryDesc);
						source.add(dModel);

					}

				}
				// The pool is handed over through the static Details.detailPool field and is
				// replaced on each story click.
				Details.detailPool = source;

				// Turns pos into the story's index in the pool; pos 3 gives 1.
				int poolIndex = getSelectedPosition(pos);
				Intent intent = new Intent(this, Details.class);
				intent.putExtra(Details.INDEX_EXTRA, poolIndex);

				intent.putExtra(Details.SOURCE_EXTRA, GlobalConstants.NONE_ABOVE);
				startActivity(intent);
			}

		}

	}

	// get the position right after the nearest header
	private int getNearestHeaderPosition(int position) {

		// Scans back to index 0. If no row has a topicName, position is returned unchanged.
		for (int i = position; i >= 0; i--) {

			if (TextUtils.isEmpty(mHomeListAdapter.getItem(i).topicName)) {

			} else {

				position = i + 1;
				break;

			}
		}
		return position;

	}

	// returns the selected item postion
	private int getSelectedPosition(int position) {
		int positionToReturn = 0;
		// Counts rows without a topicName from position back to the header, then subtracts 2. For
		// pos 3 over header, s0, s1, s2, indexes 3, 2 and 1 count 3, index 0 is the header, and 3
		// - 2 = 1. If no header is found, the raw count is returned.
		for (int i = position; i >= 0; i--) {

			if (TextUtils.isEmpty(mHomeListAdapter.getItem(i).topicName)) {
				positionToReturn++;
			} else {
				positionToReturn = positionToReturn - 2;
				break;

			}
		}
		return positionToReturn;

	}

	class homeAdapter extends BaseAdapter {

		/**
		 * View type values must stay within 0 to VIEW_TYPE_COUNT - 1 for BaseAdapter recycling;
		 * these seven constants use 0 through 6.
		 */
		private static final int Header = 1;
		private static final int Story = 3;
		private static final int More = 2;
		private static final int Refresh = 0;
		private static final int favorites_story = 4;
		private static final int notes_story = 5;
		private static final int favorites_notes_story = 6;

		private static final int VIEW_TYPE_COUNT = 7;

		@Override
		public int getItemViewType(int position) {

			// More is tested before topicName, and favorites-plus-notes before either one alone,
			// so a story in both gets the combined type. Each story row costs database queries,
			// and getView calls this for every row it binds.
			final HomeListItem item = getItem(position);
			int result = Story;

			if (!TextUtils.isEmpty(item.more))
				result = More;
			else if (!TextUtils.isEmpty(item.topicName))
				result = Header;
			else if (!TextUtils.isEmpty(item.storyTitle)
					&& dbUtil.isnotes(item.storyID)
					&& dbUtil.isFavorite(item.storyID))
				result = favorites_notes_story;

			else if (!TextUtils.isEmpty(item.storyTitle)
					&& dbUtil.isFavorite(item.storyID))
				result = favorites_story;
			else if (!TextUtils.isEmpty(item.storyTitle)
					&& dbUtil.isnotes(item.storyID))
				result = notes_story;

			else if (!TextUtils.isEmpty(item.storyTitle))
				result = Story;

			return result;
		}

		@Override
		public int getViewTypeCount() {

			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getCount() {

			// Sections are appended to hList one at a time, so the count grows as the load
			// publishes them.
			return hList != null ? hList.size() : 0;
		}

		@Override
		public HomeListItem getItem(int arg0) {

			// Indexes at or past the end give null; negative indexes reach ArrayList.get and
			// throw.
			return arg0 < hList.size() ? hList.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {

			// Every row reports ID 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			ViewHolder holder = null;
			final HomeListItem item = getItem(position);
			// A view is inflated only when none is offered for reuse. The list reuses views only
			// among rows of the same type, so the holder's fields match the type.
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				switch (type) {
				case Popular.homeAdapter.Header:
					convertView = inflater.inflate(R.layout.category_title,
							null);
					holder = new ViewHolder();
					holder.storyTextView = (TextView) convertView
							.findViewById(R.id.CategoryTitle);
					break;

				case Popular.homeAdapter.Story:
					convertView = inflater.inflate(R.layout.story, null);
					holder = new ViewHolder();
					holder.storyView = (TextView) convertView
							.findViewById(R.id.Story);
					holder.saved = (ImageView) convertView
							.findViewById(R.id.saved);
					holder.storyView.setTypeface(mFace);

					break;
				case Popular.homeAdapter.favorites_story:
					convertView = inflater.inflate(R.layout.story, null);
					holder = new ViewHolder();
					holder.storyView = (TextView) convertView
							.findViewById(R.id.Story);
					holder.saved = (ImageView) convertView
							.findViewById(R.id.saved);
					holder.storyView.setTypeface(mFace);
					break;

				case Popular.homeAdapter.notes_story:
					convertView = inflater.inflate(R.layout.story, null);
					holder = new ViewHolder();
					holder.storyView = (TextView) convertView
							.findViewById(R.id.Story);
					holder.saved = (ImageView) convertView
							.findViewById(R.id.saved);
					holder.storyView.setTypeface(mFace);
					break;

				case Popular.homeAdapter.favorites_notes_story:
					convertView = inflater.inflate(R.layout.story, null);
					holder = new ViewHolder();
					holder.storyView = (TextView) convertView
							.findViewById(R.id.Story);
					holder.saved = (ImageView) convertView
							.findViewById(R.id.saved);
					holder.storyView.setTypeface(mFace);
					break;

				case Popular.homeAdapter.More:
					convertView = inflater.inflate(R.layout.more, null);
					holder = new ViewHolder();
					holder.more = (TextView) convertView
							.findViewById(R.id.MoreText);
					break;

				case Popular.homeAdapter.Refresh:
					break;
				default:
					break;
				}
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			switch (type) {
			case Popular.homeAdapter.Header:
				holder.storyTextView.setText(item.topicName);

				break;
			case Popular.homeAdapter.Story:
				// The story types differ only in the marker image set on saved; plain Story rows
				// set no image.
				holder.storyView.setText(Html.fromHtml(item.storyTitle));
				holder.storyView.setTypeface(mFace);
				break;
			case Popular.homeAdapter.favorites_story:
				holder.storyView.setText(Html.fromHtml(item.storyTitle));
				holder.storyView.setTypeface(mFace);
				holder.saved.setImageResource(R.drawable.menu_favor_selected);

				break;

			case Popular.homeAdapter.notes_story:
				holder.storyView.setText(Html.fromHtml(item.storyTitle));
				holder.storyView.setTypeface(mFace);
				holder.saved.setImageResource(R.drawable.menu_notes_pressed);

				break;

			case Popular.homeAdapter.favorites_notes_story:
				holder.storyView.setText(Html.fromHtml(item.storyTitle));
				holder.storyView.setTypeface(mFace);
				holder.saved.setImageResource(R.drawable.save_home);

				break;

			case Popular.homeAdapter.More:
				holder.more.setText(item.more);

				break;

			case Popular.homeAdapter.Refresh:

			default:

				break;
			}
			return convertView;
		}

		/**
		 * Header rows use storyTextView, story rows use storyView and saved, and More rows use
		 * more.
		 */
		class ViewHolder {
			public TextView storyTextView;
			public TextView storyView;
			public TextView more;
			public ImageView saved;

		}
	}
}

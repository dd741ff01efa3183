/*
 * Shows the stories of one topic, whose id and name arrive as intent extras. Each onResume opens a
 * new database helper, warns when offline and starts LoadStoriesForCategory. The task first takes
 * stories from a GlobalCache.PopularPool slot or from the database. When online it reloads them
 * from the pool or the server and writes them back to the database on a separate thread. It also
 * fills Details.detailPool in list order, so a clicked position opens the same story in Details.
 * onPause and onDestroy close the helper, and the adapter greys out titles found in history.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.GlobalCache;
import com.tellerel.wolterskluwer_lib.constants.GlobalConstants;
import com.tellerel.wolterskluwer_lib.modelclass.DetailModel;
import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.DialogUtils;
import com.tellerel.wolterskluwer_lib.utils.NetworkConnectionUtils;
import com.tellerel.wolterskluwer_lib.utils.ServerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView mList;

	private DataBaseUtils dbUtil;

	private boolean mIsFromHomePopular;

	private ProgressBar mProgress;

	private TextView mNoInfo;

	private int mTopicID;

	private TextView mSubTitle;

	private Typeface mFace;

	/**
	 * Holds the date column of the last database row read, or the time of the last server fetch;
	 * it starts at 0, and the insert thread reads it only when that thread runs.
	 */
	long date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.category_activity);

		mFace = Typeface.createFromAsset(getAssets(), "Trebuchet.ttf");

		mProgress = (ProgressBar) findViewById(R.id.Progress);
		mProgress.setVisibility(View.GONE);

		mNoInfo = (TextView) findViewById(R.id.NoInfo);
		mNoInfo.setTypeface(mFace);

		Intent intent = getIntent();
		String mTopic = intent.getStringExtra("topic");
		String topicID = intent.getStringExtra("topicID");

		// A missing or non-numeric "topicID" extra throws NumberFormatException here, so callers
		// must pass the id as a string of digits.
		mTopicID = Integer.valueOf(topicID);

		mIsFromHomePopular = intent
				.getBooleanExtra("isFromHP", false);

		mSubTitle = (TextView) findViewById(R.id.sub_title);

		// When opened from the popular home section, the action bar shows a fixed title and the
		// topic goes into the subtitle; otherwise the topic itself is the action bar title.
		if (mIsFromHomePopular) {
			mSubTitle.setVisibility(View.VISIBLE);
			initActionBar(R.string.login_title);
			mSubTitle.setText(mTopic);

		} else {
			mSubTitle.setVisibility(View.GONE);
			initActionBar(mTopic);
		}

		// The item click listener is attached only in onPostExecute, after the first load has
		// filled Details.detailPool.
		mList = (ListView) findViewById(R.id.ContentList);
	}

	@Override
	public boolean onSearchRequested() {
		Intent intent = new Intent();
		intent.setClass(CategoryList.this, Search.class);
		startActivity(intent);
		return super.onSearchRequested();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
			
		String mTopic = intent.getStringExtra("topic");
		String topicID = intent.getStringExtra("topicID");
		mTopicID = Integer.parseInt(topicID);
		mIsFromHomePopular = intent.getBooleanExtra("isFromHP", false);

		if (mIsFromHomePopular) {
			mSubTitle.setVisibility(View.VISIBLE);
			mSubTitle.setText(mTopic);
			initActionBar(R.string.login_title);

		} else {
			mSubTitle.setVisibility(View.GONE);
			initActionBar(mTopic);
		}
		
	}
	/**
	 * when coming back to this screen also check for latest connectivity from
	 * other components
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onPause closes and nulls the helper, so it is recreated on every resume. The loading
		// task keeps the helper it was started with; the adapter checks it for null.
		dbUtil = new DataBaseUtils(this);
		if (!NetworkConnectionUtils.isNetworkAvailable(this))

		{
			// The dialog comes from onCreateDialog; loading still starts offline and then shows
			// only the pool or database stories.
			showDialog(DialogUtils.NO_NETWORK_DIALOG);
		}

		new LoadStoriesForCategory().execute(mTopicID);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		try {
			// The position is used as an index into Details.detailPool, which the loading task
			// fills in the same order as the list rows.
			if (parent == mList) {
				Intent intent = new Intent();
				intent.setClass(this, Details.class);
				intent.putExtra(
						Details.INDEX_EXTRA,
						position);

				intent.putExtra(Details.SOURCE_EXTRA,
						GlobalConstants.NONE_ABOVE);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	@Override
	protected Dialog onCreateDialog(int dialogType) {
		return DialogUtils.BuildDialog(this, dialogType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbUtil != null) {
			dbUtil.close();
			dbUtil = null;
		}

	}

	@Override
	protected void onPause() {
		// The helper is reopened in onResume, so between pause and resume the adapter shows titles
		// without the history check.
		super.onPause();
		if (dbUtil != null) {
			dbUtil.close();
			dbUtil = null;
		}
	}

	private class CategoryListAdapter extends ArrayAdapter<StoryModel> {

		List<StoryModel> content;

		public CategoryListAdapter(List<StoryModel> c) {
			super(CategoryList.this, R.layout.list_item, c);
			content = c;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();

			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.list_item, parent, false);
			}

			TextView title = (TextView) view.findViewById(R.id.ListTitle);
			title.setTypeface(mFace);
			StringBuilder sb = new StringBuilder();

			if (dbUtil != null) {
				
				// Titles go through Html.fromHtml in both branches, so any markup in storyTitle is
				// rendered; stories in history are wrapped in a grey font tag.
				if (dbUtil.isInHistory(content.get(position).storyID)) {
					// article is in history, so change the color to gray
					sb.append("<font color=\"grey\">").append(content.get(position).storyTitle)
							.append("</font>");
					
				} else {
					sb.append(content.get(position).storyTitle);
				}
				title.setText(Html.fromHtml(sb.toString()));
			} else {
				title.setText(Html.fromHtml(content.get(position).storyTitle));
			}
			return (view);
		}
	}

	private class LoadStoriesForCategory extends
			AsyncTask<Integer, Void, List<StoryModel>> {

		/**
		 * Its own reference, which onPause does not null while the task or its insert thread runs.
		 */
		private final DataBaseUtils dbUtil = CategoryList.this.dbUtil;

		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<StoryModel> doInBackground(Integer... topicID) {

			List<StoryModel> dataSource = new ArrayList<StoryModel>();
			// Topic ids from POPULAR_MIN_TOPIC to POPULAR_MAX_TOPIC map to PopularPool slots, for
			// example 3001 to index 0 and 3003 to index 2. Other ids are read from the database.
			if (topicID[0] <= GlobalConstants.POPULAR_MAX_TOPIC
					&& topicID[0] >= GlobalConstants.POPULAR_MIN_TOPIC) {
				dataSource = GlobalCache.PopularPool[topicID[0]
						- GlobalConstants.POPULAR_MIN_TOPIC];

				

			} else {
				if (dbUtil != null) {
					// Each row becomes a StoryModel through createArticle, and date is overwritten
					// on every row, so the last row's value is the one kept.
					Cursor resultSet = dbUtil.getArticles(String.valueOf(topicID[0]));
					
					if (resultSet.moveToFirst()) {
						StoryModel model;
						while (!resultSet.isAfterLast()) {
						
							 date = resultSet.getLong(resultSet
									.getColumnIndex("date"));							
						
							model = dbUtil.createArticle(resultSet, true);
							dataSource.add(model);						
							resultSet.moveToNext();
						}
					}
					resultSet.close();
				}
			}
			

			if (NetworkConnectionUtils.isNetworkAvailable(CategoryList.this)) {
				long update = System.currentTimeMillis();

				// For example, with date 1,000,000 and now 1,700,000, checkTime is 700,000, which
				// reaches the 660,000 ms threshold.
				long checkTime = (update - date);
				
				if (!TextUtils.isEmpty(String.valueOf(checkTime))) {
					if (checkTime >= 660000L
							|| dataSource != null) {
						// Resetting date before the fetch makes the insert thread store this fetch
						// time for every article it writes.
						date = System.currentTimeMillis();

						final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
						final List<StoryModel> finalContent;
						
						
				
						// This uses the mTopicID field, not the task argument, with the same
						// slot mapping.
						if (mTopicID <= GlobalConstants.POPULAR_MAX_TOPIC
								&& mTopicID >= GlobalConstants.POPULAR_MIN_TOPIC) {
							dataSource = GlobalCache.PopularPool[mTopicID
									- GlobalConstants.POPULAR_MIN_TOPIC];

						} else {
							// The server list replaces the database list entirely, so the screen
							// shows what the server returns.
							dataSource = ServerUtils.getStoriesForCategory(mTopicID 
									+ "", 0);

						}
						finalContent = dataSource;					
						// Inserting on a separate thread lets doInBackground return without
						// waiting; the thread uses the task's own helper reference, and the last
						// column gets the current time formatted per article.
						Thread insertdb = new Thread(new Runnable() {

							@Override
							public void run() {

								for (int i = 0; i < finalContent.size(); i++) {
									
									if (finalContent != null) {
										if (dbUtil != null) {
											dbUtil.insertArticle(
													finalContent.get(i).storyID,
													finalContent.get(i).storyTitle,
													finalContent.get(i).pubDate,
													finalContent.get(i).storyDesc,
													finalContent.get(i).topicID,
													"",
													date,
													finalContent.get(i).count,
													dateFormat
															.format(new Date()));
										}
									}
								}
							}
						});
						insertdb.start();
					}
				}
			}
			// DetailModel copies are built in list order, so the index passed by onItemClick
			// selects the matching story.
			ArrayList<DetailModel> source = new ArrayList<DetailModel>();

			DetailModel dModel;
			for (int i = 0; i < dataSource.size(); i++) {

				dModel = new DetailModel(dataSource.get(i).topicID, dataSource
						.get(i).storyID, dataSource.get(i).storyTitle,
						dataSource.get(i).pubDate, dataSource.get(i).storyDesc);

				source.add(dModel);
			}
			Details.detailPool = source;
			
				
			return dataSource;
		}

		@Override
		protected void onPostExecute(List<StoryModel> content) {
	
			// A null result keeps the previous adapter; an empty list sets a new, empty adapter
			// and shows the no-articles message instead.
			if (content != null) {
				mList.setAdapter(new CategoryListAdapter(content));
		
				if (content.size() <= 0) {
							

					mNoInfo.setText(R.string.you_do_not_have_any_articles_topic);
					mNoInfo.setVisibility(View.VISIBLE);
				} else {
					mNoInfo.setVisibility(View.GONE);
				}
			}
			mList.setOnItemClickListener(CategoryList.this);
			mProgress.setVisibility(View.GONE);
		}
	}
}

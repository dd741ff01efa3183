/*
 * Shows the home list from a database cursor in a pull-to-refresh list and keeps it current while
 * LoadHomeListService loads new data. onStart binds to the service and onStop unbinds it; while
 * bound, the service's listener callbacks are posted to the main-thread handler, which reloads the
 * cursor and, when a load finishes, hides the progress bar and may show a dialog of unavailable
 * topics. A REFRESH_ACTION or UPDATE_ACTION on the launching intent starts the service once per
 * delivered intent, guarded by isActionComplete. Tapping a story copies the stories under its
 * topic header into Details.detailPool before opening Details.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.MenuInflater;
import com.flurry.android.FlurryAgent;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.AppProperties;
import com.tellerel.wolterskluwer_lib.constants.GlobalConstants;
import com.tellerel.wolterskluwer_lib.modelclass.DetailModel;
import com.tellerel.wolterskluwer_lib.modelclass.HomeListItem;
import com.tellerel.wolterskluwer_lib.modelclass.Topic;
import com.tellerel.wolterskluwer_lib.service.LoadHomeListService;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.ui.PullToRefreshListView;
import com.tellerel.wolterskluwer_lib.ui.adapter.HomeAdapter;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.DialogUtils;
import com.tellerel.wolterskluwer_lib.utils.NetworkConnectionUtils;
import com.tellerel.wolterskluwer_lib.utils.SharedOptions;
import com.tellerel.wolterskluwer_lib.utils.Tag;

import java.util.ArrayList;
import java.util.List;

public class Home extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Makes startService call refresh(false), which starts the loader only when SharedOptions
	 * reports the home data as old; Login sends this action after a successful sign-in.
	 */
	public static final String REFRESH_ACTION = "com.tellerel.wolterskluwer_lib.ui.activity.Home.REFRESH_ACTION";
	/**
	 * Makes startService call refresh(true), which starts the loader with this action whatever the
	 * age of the data.
	 */
	public static final String UPDATE_ACTION = "com.tellerel.wolterskluwer_lib.ui.activity.Home.UPDATE_ACTION";
	private static final String ACTION_COMPLETE_KEY = "com.tellerel.wolterskluwer_lib.ui.activity.Home.ACTION_COMPLETE_KEY";

	private static final String TAG = Tag.getTag(Home.class);
	private HomeAdapter mHomeListAdapter;
	private ProgressBar mProgress;
	private LoadHomeListService loadService;
	private DataBaseUtils dbUtil;
	private Handler handler;
	private PullToRefreshListView listView;
	/**
	 * Replaced with an empty list on every onResume; after a load finishes, showUnavailableMessage
	 * turns each entry into a topic name.
	 */
	public static ArrayList<String> topicIDList;
	/**
	 * Set once the launching intent's action has been handled, so that action triggers at most one
	 * refresh per delivered intent. It is saved in the instance state, so recreating the activity
	 * does not handle the same action again; onNewIntent clears it.
	 */
	private boolean isActionComplete;

	/**
	 * On connect, keeps the service and registers the listener. If the service already reports
	 * itself started, it shows progress and reloads the cursor right away so rows written so far
	 * appear.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			mBound = true;
			loadService = ((LoadHomeListService.LoadHomeListBinder) service).getService();
			loadService.setUpdateListener(new HomeUpdateListener());
			if (loadService.isStarted()) {
				showProgress();
				loadFromDatabase();
			}
		}

		public void onServiceDisconnected(ComponentName arg0) {
			// The binding stays until unbindService, which onStop still calls.
			clearLoadService();
		}
	};

	private boolean mBound = false;

	/**
	 * Unregistering before dropping the reference keeps the service from calling back into a
	 * stopped activity.
	 */
	private void clearLoadService() {
		// the service may not be connected yet, or may already have been cleared
		if (loadService != null) {
			loadService.setUpdateListener(null);
			loadService = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		restoreState(savedInstanceState);

		handler = new Handler();
		setContentView(R.layout.home);

		initActionBar(R.string.login_title);

		dbUtil = new DataBaseUtils(getApplicationContext());
		mProgress = (ProgressBar) findViewById(R.id.Progress);
		mProgress.setVisibility(View.GONE);

		mHomeListAdapter = new HomeAdapter(getApplicationContext(), dbUtil);

		listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(mHomeListAdapter);
		listView.onRefreshComplete();
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// Without a network only the dialog is shown. Otherwise a forced update starts and
				// the pull indicator is reset at once; finishUpdate resets it again when the load
				// ends.
				if(!NetworkConnectionUtils.isNetworkAvailable(getApplicationContext())){
					runOnUiThread(new Runnable() {
						@Override	
						public void run() {
							showDialog(DialogUtils.NO_NETWORK_DIALOG);
							
						}
					});
					
				}else{
					refresh(true);
					listView.onRefreshComplete();
				}
				
			}
			
		});
		

		// Runs in onCreate, before the service is bound in onStart.
		checkAndCreateTopics();

		checkFirstTimeLogin();
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			isActionComplete = savedInstanceState.getBoolean(ACTION_COMPLETE_KEY, false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ACTION_COMPLETE_KEY, isActionComplete);
	}

	private void startService() {
		Intent intent = new Intent(this, LoadHomeListService.class);
		// Bound from here on, even before the connection arrives, so onStop always unbinds.
		mBound = bindService(intent, connection, Context.BIND_AUTO_CREATE);

		// UPDATE_ACTION is tested first. A match sets isActionComplete, so the REFRESH_ACTION test
		// then fails, and at most one branch runs per intent.
		if (isHasAction(getIntent(), UPDATE_ACTION)) {
			refresh(true);
		} else if (isHasAction(getIntent(), REFRESH_ACTION)) {
			refresh(false);
		}
	}

	/**
	 * Returns true only if the action matches and has not been handled yet. As a side effect it
	 * marks the action handled, so a second call for the same intent returns false.
	 */
	private boolean isHasAction(Intent intent, String action) {
		boolean in = !isActionComplete && intent != null && intent.getAction() != null
				&& intent.getAction().equals(action);

		if (in) {
			isActionComplete = true;
		}

		return in;
	}

	void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}

	private void checkAndCreateTopics() {
		List<Topic> mCategories = dbUtil.getTopics(true);
		// A null result and an empty list count the same.
		boolean isTopicWillbeEmpty = (null == mCategories || mCategories.size() == 0);

		if (isTopicWillbeEmpty) {
			boolean isHierarchyInserted = SharedOptions.isHierarchyInserted(this);
			if (isHierarchyInserted) {
				SharedOptions.insertHierarchy(this);
			}
		}
	}

	/**
	 * Reads the flag off the UI thread, defaulting to true when the key is absent. On that first
	 * run it shows the welcome dialog, logs the install event and stores false, so later launches
	 * skip all three.
	 */
	private void checkFirstTimeLogin() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				SharedPreferences pr = getSharedPreferences(AppProperties.getInstance().getPrefsName(), 0);
				return pr.getBoolean("isFirstTime", true);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					DialogUtils.createInformDialog(Home.this, R.string.welcome_to_employment_law_daily,
							R.string.welcome_dialog_content).show();

					FlurryAgent.onEvent(getString(R.string.ApplicationInstall));

					SharedPreferences settings = getSharedPreferences(AppProperties.getInstance().getPrefsName(), 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isFirstTime", false);
					editor.commit();
				}
			}
		}.execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isActionComplete = false;
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		startService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService();
		clearLoadService();
	}

	private void unbindService() {
		if (mBound) {
			unbindService(connection);
			mBound = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadFromDatabase();
		topicIDList = new ArrayList<String>();

		if (!NetworkConnectionUtils.isNetworkAvailable(this)) {
			showToast(this, R.string.no_network);
		}
	}

	/**
	 * No network shows a toast. With a network: isUpdateAction true starts the service with
	 * UPDATE_ACTION; false with old data starts it with no action; false with fresh data starts
	 * nothing.
	 */
	private void refresh(boolean isUpdateAction) {
		if (NetworkConnectionUtils.isNetworkAvailable(getApplicationContext())) {
			if (isUpdateAction || SharedOptions.isHomeDataOld(this)) {
				Intent intent = new Intent(this, LoadHomeListService.class);
				if (isUpdateAction) {
					intent.setAction(UPDATE_ACTION);
				}
				startService(intent);
			}
		} else {
			showToast(this, R.string.no_network);
		}
	}

	private void loadFromDatabase() {
		mHomeListAdapter.changeCursor(dbUtil.getHomeListCursor());
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.edit_menu, menu);
		super.onCreateOptionsMenu(menu);
		// edit_menu is inflated and the base class adds its items before home_menu is removed, so
		// the item is dropped whichever of them added it.
		menu.removeItem(R.id.home_menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean isSelected = false;
		if (item.getItemId() == R.id.edit_menu) {
			editAction();
			isSelected = true;
		} else {
			isSelected = super.onOptionsItemSelected(item);
		}
		return isSelected;
	}

	public void onPause() {
		super.onPause();
		// Old articles are deleted only when the activity is really finishing, not when it is
		// merely paused.
		if (isFinishing()) {
			mProgress.setVisibility(View.INVISIBLE);
			dbUtil.deleteOldArticle();
		}
	}

	private void editAction() {
		mProgress.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(this, EditSettings.class);
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int nID) {
		return DialogUtils.BuildDialog(this, nID);
	}

	@Override
	public boolean onSearchRequested() {
		Intent intent = new Intent();
		intent.setClass(this, Search.class);
		startActivity(intent);
		return super.onSearchRequested();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg3) {
		// List positions run one ahead of adapter indices, so tapping list position 3 reads
		// adapter item 2.
		int position = pos - 1;

		HomeListItem story = mHomeListAdapter.getHomeListItem(position);

		// A row with a non-empty more opens CategoryList for that row's topic instead of a story.
		if (!TextUtils.isEmpty(story.more)) {
			Intent intent = new Intent(this, CategoryList.class);
			intent.putExtra("topicID", story.topicID);
			intent.putExtra("topic", String.valueOf(dbUtil.getTopicName(String.valueOf(story.topicID))));
			intent.putExtra("isFromHP", true);
			startActivity(intent);
		} else {

			if (!TextUtils.isEmpty(story.storyTitle)) {
				ArrayList<DetailModel> source = new ArrayList<DetailModel>();

				int numArticles = SharedOptions.getNumArticles(this);
				// For example, a topic with 12 stories and a setting of 5 gives 5 rows, starting
				// just after the topic's header row.
				int numToShow = Math.min(story.count, numArticles);

				int startIndex = getNearestHeaderPosition(position);
				int lastIndex = startIndex + numToShow;

				for (int index = startIndex; index < lastIndex; index++) {
					HomeListItem storyDetail = mHomeListAdapter.getHomeListItem(index);

					String storyDesc = dbUtil.loadHomeStoryDescription(storyDetail.storyID);

					// Rows with an empty title are skipped, so the pool can be shorter than
					// numToShow.
					if (storyDetail != null && !TextUtils.isEmpty(storyDetail.storyTitle)) {
						DetailModel dModel = new DetailModel(storyDetail.topicID, storyDetail.storyID, storyDetail.storyTitle,
								storyDetail.pubDate, storyDesc);
						source.add(dModel);
					}
				}

				// Details reads this static pool, so it has to be set before the activity starts.
				Details.detailPool = source;

				Intent intent = new Intent(this, Details.class);
				intent.putExtra(Details.INDEX_EXTRA, getSelectedPosition(position));
				intent.putExtra(Details.SOURCE_EXTRA, GlobalConstants.NONE_ABOVE);
				startActivity(intent);
			}
		}
	}

	/**
	 * Walks back from position to the nearest row with a non-empty topicName, taken as the header,
	 * and returns the row after it. With a header at 4, a tap on 7 returns 5. If no header is
	 * found, it returns position.
	 */
	private int getNearestHeaderPosition(int position) {
		for (int index = position; index >= 0; index--) {
			HomeListItem listItem = mHomeListAdapter.getHomeListItem(index);

			if (!TextUtils.isEmpty(listItem.topicName)) {
				return index + 1;
			}
		}

		return position;
	}

	/**
	 * Counts rows from position back to the header and subtracts one, which gives the tapped
	 * story's offset from the first story. With a header at 4 and a tap on 7, the count reaches 3
	 * at the header, so it returns 2, matching pool index 2 when startIndex is 5.
	 */
	private int getSelectedPosition(int position) {
		int positionToReturn = 0;
		for (int index = position; index >= 0; index--) {
			HomeListItem listItem = mHomeListAdapter.getHomeListItem(index);

			if (!TextUtils.isEmpty(listItem.topicName)) {
				return positionToReturn - 1;
			}

			positionToReturn = positionToReturn + 1;
		}

		return positionToReturn;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (null != dbUtil) {
			dbUtil.close();
			dbUtil = null;
		}
	}

	/**
	 * The service's callbacks are posted to the handler created in onCreate, so the UI work runs
	 * on the main thread. update and finish are skipped once onStop has cleared loadService.
	 */
	private class HomeUpdateListener implements LoadHomeListService.UpdateListener {

		public void update() {
			handler.post(new Runnable() {

				public void run() {
					if (loadService != null)
						loadFromDatabase();
				}
			});
		}

		public void finish(final boolean isSuccess) {
			handler.post(new Runnable() {

				public void run() {
					if (loadService != null)
						finishUpdate();
				}

			});

		}

		/**
		 * Reloads the final rows, resets the pull indicator, hides the progress bar, then reports
		 * topics listed in topicIDList.
		 */
		private void finishUpdate() {
			loadFromDatabase();
			listView.onRefreshComplete();
			mProgress.setVisibility(View.GONE);
			showUnavailableMessage();
		}

		/**
		 * Maps each ID to its topic name, or to null if the activity is finishing. The list's
		 * string form, such as "[A, B]", is stored under "topicname", and the dialog is shown only
		 * when the list is non-empty and the activity is not finishing.
		 */
		private void showUnavailableMessage() {
			List<String> unavailableTopics = new ArrayList<String>();
			if (topicIDList != null) {
				for (int i = 0; i < topicIDList.size(); i++) {
					String topicname = null;
					if (!isFinishing()) {
						topicname = dbUtil.getTopicName(topicIDList.get(i));
					}

					unavailableTopics.add(topicname);

				}
				SharedPreferences session = getSharedPreferences(AppProperties.getInstance().getPrefsName(), 0);
				SharedPreferences.Editor editor = session.edit();
				if (unavailableTopics.size() > 0) {
					editor.putString("topicname", unavailableTopics.toString());
				}
				editor.commit();
			}

			if (!isFinishing() && unavailableTopics.size() > 0) {

				Home.this.showDialog(DialogUtils.HOME_TOPICS_DIALOG);
			}

		}

		public void startLoad() {
			handler.post(new Runnable() {

				public void run() {
					showProgress();
				}
			});
		}

	}
}

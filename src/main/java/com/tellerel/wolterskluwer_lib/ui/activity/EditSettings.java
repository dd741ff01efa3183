package com.tellerel.wolterskluwer_lib.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.modelclass.Topic;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.ui.Edit_View;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.DialogUtils;
import com.tellerel.wolterskluwer_lib.utils.SharedOptions;
import com.tellerel.wolterskluwer_lib.utils.Tag;

import java.util.List;

/**
 * An activity that lets the user reorder topics, enable or disable them and
 * set the number of articles per topic.
 * 
 */
public class EditSettings extends BaseActivity implements View.OnTouchListener {

	private static final String TAG = Tag.getTag(EditSettings.class);

	/**
	 * Seek bar positions 0 to 4 stand for 1 to 5 articles per topic.
	 */
	private static final int MAX_SEEK = 4;
	private Edit_View topicList;

	private int order;

	private DataBaseUtils dbUtil;

	private IconicAdapter adapter;

	private int mAvailableCategories;

	ProgressBar mProgressBar;

	SeekBar mSeekBar;

	private List<Topic> mTopicSettings;

	/**
	 * Method called when the activity is created. Starts a new task to load the
	 * information about topics
	 */
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	
		/* Initialize the database utils class */
		dbUtil = new DataBaseUtils(this);

		setContentView(R.layout.list_edit);
		initActionBar(R.string.customize);

		mProgressBar = (ProgressBar) findViewById(R.id.Progress);
		mProgressBar.setVisibility(View.GONE);
		/* Instantiating the Seekbar and initializing its max progress */
		BaseActivity.initScreenDensity(this);
		mSeekBar = (SeekBar) findViewById(R.id.Indicator);
		/* Get the screen height, width and density */
		BaseActivity.initScreenDensity(this);

		mSeekBar.setMax(MAX_SEEK);
		// Progress is the stored count minus one, so a stored 3 shows as position 2.
		mSeekBar.setProgress(SharedOptions.getNumArticles(this) - 1);
		topicList = (Edit_View) findViewById(R.id.edit_list);
		topicList.setDropListener(onDrop);
		topicList.setRemoveListener(onRemove);
		
		new LoadTopicSettingsTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.done_menu, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		boolean handled = false;
		if (item.getItemId() == R.id.done_menu) {
			// doneAction writes preferences and the database, so it runs off the UI thread. The
			// menu item is disabled until it returns.
			new AsyncTask<Void, Void, Void>() {
				protected void onPreExecute() {
					item.setEnabled(false);
					super.onPreExecute();
					mProgressBar.setVisibility(View.VISIBLE);
				}
				@Override
				protected Void doInBackground(Void... params) {
					doneAction();
					return null;
				}
				
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					mProgressBar.setVisibility(View.VISIBLE);
					item.setEnabled(true);
				}

			}.execute();
			handled = true;
		}else{
			handled = super.onOptionsItemSelected(item);
		}	
		return handled;
	}
		/**
		 * Both settings are stored before Home is started with UPDATE_ACTION and this screen
		 * finishes.
		 */
		public void doneAction() {

			// Store the information set
			// about the topics in the DB.
			applySeekBarResult();
			applyTopicSettingsResult();

			// After DB update, take to the home page.
			Intent intent = new Intent(EditSettings.this, Home.class);
			intent.setAction(Home.UPDATE_ACTION);
			startActivity(intent);
			finish();
		}
	

	@Override
	public boolean onSearchRequested() {
		Intent intent = new Intent();
		intent.setClass(EditSettings.this, Search.class);
		startActivity(intent);
		return super.onSearchRequested();
	}

	/**
	 * Stores the topics order and the information whether it is enabled or
	 * disabled in the topics table of the DB.
	 */
	private void applyTopicSettingsResult() {
		// A null or empty topic list leaves the topics table untouched.
		if (mTopicSettings != null && mTopicSettings.size() > 0) {
			dbUtil.refreshTopicTable(mTopicSettings);
		}
	}

	/**
	 * Stores the number of article per topic onto Shared Preferences
	 */
	private void applySeekBarResult() {
		int progress = mSeekBar.getProgress();
		SharedOptions.setNumArticles(this, progress + 1);
	}

	/**
	 * touch listener that consumes every event
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	
	@Override
	protected Dialog onCreateDialog(int dialogType) {
		return DialogUtils.BuildDialog(this, dialogType);
	}

	/**
	 * call back method to remove Item
	 */
	private Edit_View.RemoveListener onRemove = new Edit_View.RemoveListener() {
		// The adapter was built over mTopicSettings, so removing through it also drops the topic
		// from the list that gets stored.
		public void remove(int which) {
			adapter.remove(adapter.getItem(which));
		}
	};

	/**
	 * call back method to Drop Item
	 */
	private Edit_View.DropListener onDrop = new Edit_View.DropListener() {
		// Moves the dragged topic from "from" to "to", then renumbers every orderNo from its
		// index. For example, A,B,C with drop(0,2) becomes B,C,A with orders 0,1,2.
		public void drop(int from, int to) {
			Topic item = mTopicSettings.get(from);
			mTopicSettings.remove(item);
			mTopicSettings.add(to, item);

			int orderNo = mTopicSettings.get(from).orderNo;

			mTopicSettings.get(from).orderNo = mTopicSettings.get(to).orderNo;
			mTopicSettings.get(to).orderNo = orderNo;		
			// The final order numbers depend only on list position, whatever the swap above
			// assigned.
			for (int i = 0; i < mTopicSettings.size(); i++) {
				order = i;
				mTopicSettings.get(i).orderNo = order;
			}
		
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * 
	 * @param position
	 * @return Topic at the position specified
	 */
	private Topic getModel(int position) {
		return (adapter.getItem(position));
	}

	/**
	 * A ViewHolder class
	 * 
	 */
	class ViewHolder {
		ToggleButton toggleButton;

	}

	/**
	 * A implementation for a array adapter
	 * 
	 */
	class IconicAdapter extends ArrayAdapter<Topic> {

		IconicAdapter() {
			super(EditSettings.this, R.layout.list_edit_supporting,
					R.id.CategoryTitle, EditSettings.this.mTopicSettings);
		}

		@Override
		public int getCount() {
			// A null or empty topic list gives zero rows.
			int count = 0;
			if (EditSettings.this.mTopicSettings == null) {
				count = 0;
			} else if (EditSettings.this.mTopicSettings.isEmpty()) {
				count = 0;
			} else {
				count = EditSettings.this.mTopicSettings.size();
			}
			return count;
		}

		/**
		 * method to get the list and handles the toggle button
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			ViewHolder holder = (ViewHolder) row.getTag();

			if (holder == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.list_edit_supporting,
						parent, false);
				TextView title = (TextView) convertView
						.findViewById(R.id.CategoryTitle);
				title.setText(mTopicSettings.get(position).topicName);
				holder.toggleButton = (ToggleButton) convertView
						.findViewById(R.id.toggleButton);
				holder.toggleButton.setChecked(mTopicSettings.get(position).isEnable);
				// The listener finds its topic through the position tag set below. It keeps
				// mAvailableCategories counting enabled topics and refuses to disable the last
				// one.
				holder.toggleButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								Integer myPosition = (Integer) buttonView
										.getTag();
								Topic model = getModel(myPosition);
								model.isEnable = isChecked;
								if (isChecked) {
									mAvailableCategories++;
									mTopicSettings.get(position).isEnable = true;
								} else {
									mAvailableCategories--;
									// at least one topic has to stay enabled
									if (mAvailableCategories == 0) {
										buttonView.setChecked(true);
										EditSettings.this.mAvailableCategories++;
										// The dialog is built by DialogUtils through
										// onCreateDialog.
										showDialog(DialogUtils.NO_TOPICS_DIALOG);
										mTopicSettings.get(position).isEnable = true;
									} else {
										mTopicSettings.get(position).isEnable = false;
									}
								}
							}
						});
			}

			Topic model = getModel(position);
			// Rows can be rebound to other positions, so the tag is refreshed on every call before
			// the checked state is set.
			holder.toggleButton.setTag(new Integer(position));
			holder.toggleButton.setChecked(model.isEnable);

			return (convertView);
		}
	}

	/**
	 * method that loads the information about the topics
	 * 
	 * 
	 */
	private class LoadTopicSettingsTask extends AsyncTask<Void, Topic, Void> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... input) {
			DataBaseUtils dbUtil = new DataBaseUtils(EditSettings.this);
			mTopicSettings = dbUtil.getTopicssettings();			
			
				adapter = new IconicAdapter();
		
			// Only entries of type "Topic" get an orderNo from their index and trigger a progress
			// update. Other types are logged and keep their stored order.
			for (int i = 0; i < mTopicSettings.size(); i++) {
				
				if (mTopicSettings.get(i).type.equalsIgnoreCase("Topic")) {
			
					publishProgress(mTopicSettings.get(i));

					order = i;
					mTopicSettings.get(i).orderNo = order;						
				}else{
					Log.d(TAG,mTopicSettings.get(i).type);				
				}				
			}
		
			dbUtil.close();
			return null;
		}

		@Override
		protected void onProgressUpdate(Topic... item) {
				
			// The adapter is attached in onProgressUpdate because views may only be touched on the
			// UI thread.
			topicList.setAdapter(adapter);
			adapter.notifyDataSetChanged();	
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressBar.setVisibility(View.GONE);
			/* Go through all the topics and check to see that atleast one is set to be enabled */
			for (int i = 0; i < mTopicSettings.size(); i++) {
				if (mTopicSettings.get(i).isEnable) {
					mAvailableCategories++;
				}
			}
		}
	}
}

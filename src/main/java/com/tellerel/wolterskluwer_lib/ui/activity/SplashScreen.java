/*
 * Launch screen that checks the stored login before sending the user on. It shows a progress bar,
 * reads the user name and the decrypted password from shared preferences, and sends them to the
 * server on a background task. The returned code picks the next screen. Codes 1 and 26 open Home
 * when a user name is stored, or Login when it is not. Code 25 first runs a second task that may
 * reload the topic hierarchy, then opens Home. The listed failure codes clear the stored
 * credentials and open Login. Subclasses supply baseInit, and Flurry logging starts in onStart.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.AppProperties;
import com.tellerel.wolterskluwer_lib.modelclass.Topic;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.utils.AESUtils;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.Hierarchy;
import com.tellerel.wolterskluwer_lib.utils.NetworkConnectionUtils;
import com.tellerel.wolterskluwer_lib.utils.ServerUtils;
import com.tellerel.wolterskluwer_lib.utils.SharedOptions;

import java.util.List;

public abstract class SplashScreen extends BaseActivity {
	/**
	 * Filled from preferences in onCreate. uName is read again after authentication to choose
	 * between Home and Login.
	 */
	String uName, pWord;
	private ProgressBar mProgressBar;
	/**
	 * Holds the hierarchy task that is started only when the response code is 25.
	 */
	private ApiCall mApiCall;
	
	
	@Override
	public void onStart() {
		super.onStart();
		String apiKey = getString(R.string.ApiKey);
		FlurryAgent.onStartSession(this, apiKey); // start flurry
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// baseInit runs before anything else. The title and fullscreen window features are
		// requested before setContentView, because Android rejects a feature request once content
		// has been set.
		baseInit();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		BaseActivity.initScreenDensity(this);
		setContentView(R.layout.splashscreen);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		SharedPreferences Session = getSharedPreferences(AppProperties.getInstance().getPrefsName(), 0);
		uName = Session.getString("userName", "");
		// If decryption throws, decryptString returns the stored text unchanged.
		pWord = AESUtils.decryptString(Session.getString("passWord", ""));
		if (!TextUtils.isEmpty(uName)) {// if a user session is stored
			String application_Launch = getString(R.string.ApplicationLaunch);
			FlurryAgent.onEvent(application_Launch); // event for application start
			FlurryAgent.setUserId(uName);
			FlurryAgent.logEvent(uName); // event for user name
		}
		// Authentication runs even when no user name is stored. The code it returns decides where
		// the app goes next.
		new VerifyAuthentication().execute(uName, pWord);
	}



	/**
	 * Returns null when no version has been saved. ApiCall then ignores the version comparison and
	 * decides only on the stored topics.
	 */
	public String getapiVersion() {
		String apiVersion;
		SharedPreferences session = getSharedPreferences(AppProperties.getInstance().getPrefsName(), 0);
		apiVersion = session.getString("apiVersion", null);
		return apiVersion;
	}

	
	/*
	 * clear user session
	 */
	private void removeSession() {
		SharedPreferences session = getSharedPreferences(AppProperties.getInstance().getPrefsName(), 0);
		SharedPreferences.Editor prefsPrivateEditor = session.edit();
		// Only the two credential keys are removed. Other values in the same preferences file,
		// such as apiVersion, stay.
		prefsPrivateEditor.remove("userName");
		prefsPrivateEditor.remove("passWord");
		// commit writes synchronously, so the keys are gone before Login is started.
		prefsPrivateEditor.commit();
	}
	/**
	 * Responsible for Hierarchy Update Check
	 */
	public String getCurrentAPI() {
		String currentAPI;
		Hierarchy mHierarchy = new Hierarchy(getApplicationContext());
		// Called from ApiCall on the background thread. Its result is compared with the version
		// stored in preferences.
		currentAPI = mHierarchy.fetchApi();
		return currentAPI;
	}

	/**
	 * Subclass hook, called at the very start of onCreate before super.onCreate and any window or
	 * layout work.
	 */
	protected abstract void baseInit();

	/**
	 * Reloads the hierarchy when the api version has changed or no topics are stored
	 */	
	private class ApiCall extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			String oldAPIVersion = getapiVersion();
			String currenApiVersion = getCurrentAPI();
			boolean isUpdate = false;
			DataBaseUtils dbUtil = new DataBaseUtils(SplashScreen.this);
			List<Topic> mCategories = dbUtil.getTopics(true);
			// A reload is needed when no topics are stored.
			isUpdate = mCategories == null
					|| mCategories.size() == 0;
			// A stored version that differs from the current one also forces a reload. Example:
			// the stored and current versions differ while topics exist, so isUpdate becomes true.
			if (oldAPIVersion != null) {
				isUpdate = (!oldAPIVersion.equals(currenApiVersion))
						? true : isUpdate;
			}

			// The reload is skipped offline, so Home opens with whatever topics are already
			// stored.
			if (isUpdate
					&& NetworkConnectionUtils.isNetworkAvailable(SplashScreen.this)) {
				SharedOptions.insertHierarchy(getApplicationContext());
			}
			// The database helper opened above is closed before the task ends.
			dbUtil.close();
			return null;
		}
		
/**
 * finish the splash activity and start the Home activity
 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
			Intent homeIntent = new Intent(SplashScreen.this, Home.class);
			// The refresh action is set only on this path, which follows the possible hierarchy
			// reload.
			homeIntent.setAction("com.tellerel.wolterskluwer_lib.ui.activity.Home.REFRESH_ACTION");
			startActivity(homeIntent);//start the Home activity
			finish();// finish splash activity
		}
	}
	/**
	 * Checking authentication and returning response code according to that
	 */
	private class VerifyAuthentication extends
			AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			// The bar stays visible until ApiCall hides it or the activity finishes.
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer responseCode;

			// Without a network the task waits three seconds, keeping the splash visible, then
			// reports code 26, which is handled like code 1.
			if (!NetworkConnectionUtils.isNetworkAvailable(SplashScreen.this)) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				responseCode = 26;
			} else {
				// params[0] and params[1] are the user name and the decrypted password passed to
				// execute in onCreate.
				responseCode = ServerUtils.getLoginResponseCode(params[0],
						params[1]);
			}
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer eventType) {

			// Codes not listed below do nothing here, so the splash stays on screen.
			switch (eventType) {
			case 1:
			case 26:
				// A stored user name opens Home with hasNet set to false. Otherwise the user must
				// log in.
				if (!TextUtils.isEmpty(uName)) {
					Intent in = new Intent(SplashScreen.this, Home.class);
					in.putExtra("hasNet", false);
					startActivity(in);// goto Home
					finish();
				} else {
					startActivity(new Intent(SplashScreen.this, Login.class)); // goto
																				// login
					finish();// finish splash activity
				}

				break;
			case 25:
				// The splash is not finished here. ApiCall's onPostExecute opens Home and finishes
				// it.
				mApiCall = new ApiCall();
				mApiCall.execute();
				break;
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 27:
			case 28:
				// These codes are the same numbers as the error constants in DialogUtils. The
				// stored credentials are cleared before Login opens.
				removeSession();
				startActivity(new Intent(SplashScreen.this, Login.class)); // start
																			// login
				finish();
				break;

			}

		}
	}


}

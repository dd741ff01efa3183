/*
 * Signs the user in. onClick checks the two fields, VerifyAuthentication asks the server for a
 * response code in the background, and onPostExecute maps that code to a dialog. On code 25 it
 * stores the credentials, and HierarchyCall inserts the hierarchy before opening Home with
 * REFRESH_ACTION and closing Login. Dialog 4 stays up from the start of the check until the flow
 * ends. The forgot-password link opens an email chooser.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.AppProperties;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.utils.AESUtils;
import com.tellerel.wolterskluwer_lib.utils.DialogUtils;
import com.tellerel.wolterskluwer_lib.utils.NetworkConnectionUtils;
import com.tellerel.wolterskluwer_lib.utils.ServerUtils;
import com.tellerel.wolterskluwer_lib.utils.SharedOptions;

public class Login extends BaseActivity implements View.OnClickListener
{

	private EditText mPassword;
	private EditText mAccount;
	private Button mLogin;
	private String account;
	private TextView mForgotPassword;
	private HierarchyCall mHierarchyCall;
	private boolean isShown=false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		mPassword = (EditText)findViewById(R.id.Password);
		mAccount = (EditText)findViewById(R.id.Account);
		mLogin = (Button)findViewById(R.id.Login);
		mLogin.setOnClickListener(this);
		mForgotPassword = (TextView)findViewById(R.id.ForgotPassword);
		mForgotPassword.setText(Html.fromHtml(getString(R.string.forgot_password)));
		mForgotPassword.setClickable(true);
		mForgotPassword.setOnClickListener(this);
	}

	public void onClick(View v) 
	{
		if (v == mLogin) 
		{
			 account = mAccount.getText().toString();
			String password = mPassword.getText().toString();
			
			// Both fields empty is tested first, so only one of the three dialogs appears.
			if (account.compareTo("") == 0 && password.compareTo("") == 0) 
			{
				showDialog(6);
			} 
			else if (account.compareTo("") == 0)
			{
				showDialog(7);
			} 
			else if (password.compareTo("") == 0) 
			{
				showDialog(8);
			} 
			else
			{
				new VerifyAuthentication().execute(new String[] { account, password });
			}
		}
		else if (v == this.mForgotPassword)
        {

		    // Sends a plain-text email with a prefilled subject and body through a chooser, so the
		    // user can pick an email app.
		    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    String[] recipients = new String[]{"customerservice@publisher.example", ""};
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Forgot Password for " + getString(R.string.login_title));
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please tell us the username and email address you are using and someone will get back with you shortly.");
		    emailIntent.setType("text/plain");
		    startActivity(Intent.createChooser(emailIntent, "Choose an Email Application"));
		}
	}

	/**
	 * Reads both fields again at the time of the call, storing the name as typed and the password
	 * after AESUtils.encryptString.
	 */
	private void insertSessionPreference(){
		SharedPreferences session = getSharedPreferences(AppProperties.getInstance().getPrefsName(), 0);
		SharedPreferences.Editor editor = session.edit();
	  editor.putString("userName", mAccount.getText().toString());
		editor.putString("passWord", AESUtils.encryptString(mPassword.getText().toString()));
		editor.commit();
	}

	private class VerifyAuthentication extends AsyncTask<String, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			showDialog(4);
		}

		@Override
		protected Integer doInBackground(String... args)
		{
			int stateCode = 0;
			
			if (NetworkConnectionUtils.isNetworkAvailable(getApplicationContext())) {
				stateCode = ServerUtils.getLoginResponseCode(args[0], args[1]);
			} else {
				// With no network the server is not called, and code 26 is used, which
				// onPostExecute shows as dialog 1.
				stateCode = 26;
			}
			
			return Integer.valueOf(stateCode);
		}

		@Override
		protected void onPostExecute(Integer eventType)
		{
			// Most codes show the dialog with the same ID; 26 maps to 1 and 27 to 9, and codes not
			// listed show nothing.
			switch (eventType)
			{
			case 16:
				showDialog(16);
				break;
			case 17:
				showDialog(17);
				break;
			case 18:
				showDialog(18);
				break;
			case 19:
				showDialog(19);
				break;
			case 20:
				showDialog(20);
				break;
			case 21:
				showDialog(21);
				break;
			case 22:
				showDialog(22);
				break;
			case 23:
				showDialog(23);
				break;
			case 24:
				showDialog(24);
				break;
			case 25:
				isShown =true;
				insertSessionPreference();
				mHierarchyCall =  new HierarchyCall();
				mHierarchyCall.execute();
				FlurryAgent.setUserId(account);
				FlurryAgent.logEvent(account);
				
				break;
			case 26:
				showDialog(1);
				break;            
			case 27:
				showDialog(9);  
				break;
			case 28:
				showDialog(28);
				break;
			}
			
			// After code 25 the progress dialog stays open, and HierarchyCall dismisses it once
			// the hierarchy has been inserted.
			if (!isShown) {
				dismissDialog(4);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int nID)
	 {
	  Dialog dialog  = DialogUtils.BuildDialog(this, nID);
		return dialog;
	 }
	
	/**
	 * Finishing Login after starting Home leaves it off the back stack.
	 */
	private class HierarchyCall extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			SharedOptions.insertHierarchy(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		  dismissDialog(4);
			Intent intent = new Intent(Login.this, Home.class);
			intent.setAction(Home.REFRESH_ACTION);
			startActivity(intent);
			Login.this.finish();
		}
		
	}
}

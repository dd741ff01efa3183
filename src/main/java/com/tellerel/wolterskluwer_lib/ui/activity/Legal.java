package com.tellerel.wolterskluwer_lib.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.utils.DialogUtils;

public class Legal extends BaseActivity implements View.OnClickListener{

	private Typeface mFace;
	private TextView mContent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionBar(R.string.legal);
		
		setContentView(R.layout.legal);
		
		mFace= Typeface.createFromAsset(getAssets(), "Trebuchet.ttf");

		mContent = (TextView)findViewById(R.id.Content);
		
		// The entity and break tags are only interpreted because the text passes through
		// Html.fromHtml below.
		String content = "&copy; "+getResources().getString(R.string.legal01)+"<br/>"+
		                 getResources().getString(R.string.legal02)+"<br/><br/>"+
		                 getResources().getString(R.string.legal03);

		mContent.setText(Html.fromHtml(content));
		mContent.setTypeface(mFace);
	}



	@Override
	protected Dialog onCreateDialog(int nID)
	{
		return DialogUtils.BuildDialog(this, nID);
	}
	

	public void onClick(View view) {}

	@Override
	public boolean onSearchRequested() {
		Intent intent = new Intent();
		intent.setClass(this, Search.class);
		startActivity(intent);
		return super.onSearchRequested();
	}
}

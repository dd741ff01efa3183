/*
 * Shows the web document named by the "url" intent extra in a WebView. onCreate sets up the view
 * and reads the address, and onResume installs a progress listener and then loads it. A PDF
 * address is opened through the Google Docs viewer with the address encoded; any other http or
 * https address loads directly. A missing or non-web address hides the progress bar and loads
 * nothing.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;

/**
 * Activity to show the pdf to the user
 */
public class PDFViewer extends BaseActivity {

	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * The encoded document address is appended to this prefix, so the viewer page renders the PDF
	 * inside the WebView.
	 */
	final String GDocsURL = "https://docs.google.com/gview?embedded=true&url=";
	String destURL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_view);

		mWebView = (WebView) findViewById(R.id.Site);
		mProgressBar = (ProgressBar) findViewById(R.id.InfoProgressBar);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// A plain WebViewClient keeps followed links inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		destURL=this.getIntent().getStringExtra("url");

	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only the final report of 100 shows the WebView and removes the progress bar.
				if (progress >= 100) {
					view.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
		loadUrl();
	}

	/*
	 * Loads the correct URL to the WebView to view the requested file.
	 */
	private void loadUrl(){
		if (!isWebUrl(destURL)) {
			mProgressBar.setVisibility(View.GONE);
			return;
		}
		// For ".../files/report.pdf?x=1" the text after the last dot is "pdf?x=1", which
		// startsWith still matches; a URL with no dot gives index -1 and so the whole URL.
		int index = destURL.lastIndexOf(".");
		String fileEx= destURL.substring(index+1);// getting the extension
		mProgressBar.setVisibility(View.VISIBLE);
		if(fileEx.startsWith("pdf") || fileEx.startsWith("PDF")){
			//using google docs for PDF files
			mWebView.loadUrl(GDocsURL+Uri.encode(destURL));
		}
		else{// load directly if not pdf
			mWebView.loadUrl(destURL);
		}
	}

	/**
	 * True only for a non-null URL whose scheme is http or https, in any letter case.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public boolean onSearchRequested() {
		Intent intent = new Intent();
		intent.setClass(this, Search.class);
		startActivity(intent);
		return super.onSearchRequested();
	}
}

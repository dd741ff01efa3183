/*
 * Shows the articles held in the static detailPool as a swipeable gallery, one full page per
 * article, with previous and next buttons, text zoom, favorites, notes, email sharing and tappable
 * links. onCreate loads favorite and note state for every pooled article from the database, and
 * onResume binds a DetailAdapter and selects the starting index. Each selection records reading
 * history locally and reports a pageview off the UI thread through addDetailJson. Link taps in the
 * content go through MyMovementMethod to goToPDF, which downloads .pdf links to external storage
 * and opens them with a chooser, or hands any other URL to PDFViewer. The pool is filled by the
 * screen that starts this one and is kept across recreation through the instance state bundle.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.AppProperties;
import com.tellerel.wolterskluwer_lib.constants.GlobalConstants;
import com.tellerel.wolterskluwer_lib.modelclass.DetailModel;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.ui.CustomGallery;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.DialogUtils;
import com.tellerel.wolterskluwer_lib.utils.NetworkConnectionUtils;
import com.tellerel.wolterskluwer_lib.utils.ServerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the listener for both buttons and for gallery selection and clicks;
 * mGallerySelection is the one cursor that all of them move and that the menu and email read.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class Details extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private static final String PARSE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private ImageButton mPrev;
	private ImageButton mNext;
	private CustomGallery mContentGallery;
	/**
	 * Index into detailPool of the page on screen; replaced from INDEX_EXTRA in onCreate and by
	 * every gallery selection.
	 */
	private int mGallerySelection=1;
	/**
	 * Index into mTextScale, starting at 1 (16f); zoomOut raises it to at most 2 and zoomIn lowers
	 * it to at least 0.
	 */
	private int currentScale=1;
		private ViewGroup mButtonLayout;
	/**
	 * Action codes for MyMovementMethod.action; the shown key handling passes only CLICK.
	 */
	private static final int CLICK = 1;
	private static final int UP = 2;
	private static final int DOWN = 3;
	/**
	 * Terms from the "searchkey" extra; when non-null, pages show plain text with every term
	 * highlighted instead of rendered HTML.
	 */
	private ArrayList<String> searchKey;
	private static final String DETAIL_KEY = "com.tellerel.wolterskluwer_lib.ui.activity.SearchResult.DETAIL_KEY";

	/**
	 * Static, so it is shared by every instance of this screen and must be set before it starts; a
	 * saved copy replaces it on recreation.
	 */
	public static ArrayList<DetailModel> detailPool=null;
	public static final String INDEX_EXTRA = "com.tellerel.wolterskluwer_lib.ui.activity.SearchResult.INDEX_EXTRA";
			
	public static final String SOURCE_EXTRA = "com.tellerel.wolterskluwer_lib.ui.activity.SearchResult.SOURCE_EXTRA";
	/**
	 * Zero-width marker left on the text when focus arrives from below, so action treats a missing
	 * selection as sitting at the end of the text.
	 */
	private static Object FROM_BELOW = new NoCopySpan.Concrete();
	private static final SimpleDateFormat sdf = new SimpleDateFormat(PARSE_PATTERN);
	/**
	 * Text sizes in sp; they are applied only when a page view is first inflated, which is why
	 * zooming rebuilds the adapter.
	 */
	private float[] mTextScale = { 14f, 16f, 18f };
	/**
	 * Count written to history on the latest selection; the email report sends it again.
	 */
	private int readcount;
	/**
	 * Keeps its previous value when the newly selected article has an empty topicID.
	 */
	private int topicID;
	private ProgressBar mprogressBar;
	private String APP_NAME= AppProperties.getInstance().getProductName();
	/**
	 * Downloaded PDFs are cached here under the last path segment of their URL.
	 */
	private String FOLDER_PATH = Environment.getExternalStorageDirectory() + File.separator + APP_NAME ;
	private DataBaseUtils dataBaseUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The saved list replaces whatever the static pool holds, so the pages survive recreation
		// of the activity.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(DETAIL_KEY)) {
			detailPool = (ArrayList<DetailModel>) savedInstanceState
					.getSerializable(DETAIL_KEY);
		}

		setContentView(R.layout.details);

		dataBaseUtils = new DataBaseUtils(this);
		
		int source = getIntent().getIntExtra(SOURCE_EXTRA, GlobalConstants.NONE_ABOVE);
		// loadExtras walks detailPool without a null check, so the pool must be set before this
		// activity starts. The default source NONE_ABOVE loads both favorite flags and notes.
		loadExtras(source);
		// With no INDEX_EXTRA the first article is shown.
		mGallerySelection = getIntent().getIntExtra(INDEX_EXTRA, 0);
		mButtonLayout = (ViewGroup) findViewById(R.id.ButtonLayout);
		// The button bar starts hidden; onItemClick toggles it on each tap of a page.
		mButtonLayout.setVisibility(View.GONE);

        mPrev = (ImageButton)findViewById(R.id.prev);
        mNext = (ImageButton)findViewById(R.id.next);
        
        mPrev.setOnClickListener(this);
        mNext.setOnClickListener(this);
        
        mprogressBar = (ProgressBar)findViewById(R.id.progress);
        
        // Hides previous on the first page and next on the last; with 5 articles and index 4, only
        // next is hidden.
        if(detailPool != null){
			if (mGallerySelection <= 0) {
				mPrev.setEnabled(false);
				mPrev.setVisibility(View.GONE);
			}

			if (mGallerySelection >= detailPool.size() - 1) {
				mNext.setEnabled(false);
				mNext.setVisibility(View.GONE);
			}
		}

		mContentGallery = (CustomGallery)findViewById(R.id.CustomGallery);
		
		getIntent().getExtras();
		
		mContentGallery.setUnselectedAlpha( 255f );
		
		
		mContentGallery.setOnItemSelectedListener(this);
		mContentGallery.setOnItemClickListener(this);
	
		initScreenDensity(this);
		
		// Only activities that pass "searchkey" get highlighting; getView checks this field on
		// every bind.
		searchKey = getIntent().getStringArrayListExtra("searchkey");
	}

	/**
	 * The progress bar is hidden only when the chooser starts; with no PDF viewer installed a
	 * toast is shown instead.
	 */
	private void openPdf(File file) {
		Uri path = Uri.fromFile(file);  
		// Setting the intent for pdf reader  
		Intent pdfIntent = new Intent(Intent.ACTION_VIEW);  
		pdfIntent.setDataAndType(path, "application/pdf");
		pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {  
			startActivity(Intent.createChooser(pdfIntent, "Choose an Application to Open your PDF"));
			mprogressBar.setVisibility(View.GONE);
		} 
		catch (ActivityNotFoundException e)
		{  
			Toast.makeText(Details.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();  
		}  
	}
	
	/**
	 * A new adapter on each resume rebinds every page, so titles greyed by history show their
	 * current state, and the remembered index is selected again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mContentGallery.setAdapter(new DetailAdapter());
		mContentGallery.setSelection(mGallerySelection);
	}

	/**
	 * Runs the link handling in an AsyncTask; the progress dialog is shown for both the PDF and
	 * the non-PDF path and dismissed when the task ends.
	 */
	private void goToPDF(ClickableSpan span) {
		new AsyncTask<ClickableSpan, File, File>() {

			@Override
			protected void onPreExecute() {
				// The same id is dismissed in onPostExecute.
				showDialog(DialogUtils.PDF_DIALOG);
			}
			
			@Override
			protected File doInBackground(ClickableSpan... params) {
				URLSpan span = (URLSpan) params[0];
				String url = span.getURL();
				File file =null;
				// Only URLs ending in ".pdf" are downloaded; the file name keeps the leading
				// separator found by lastIndexOf.
				if(url.endsWith(".pdf")){
					String fileName = url.substring(url.lastIndexOf(File.separator), url.length());
					File folder = new File(FOLDER_PATH);
					if (!folder.exists()) {
						folder.mkdir();
					}
					file = new File(FOLDER_PATH + File.separator + fileName);
					// A file already on storage is opened as is, so a given PDF is downloaded at
					// most once while it stays there.
					if(!file.exists()){
						file = downloadAndCreateNewPdfFile(url, file);
					}
				}
				else{
					Intent i = new Intent(Details.this, PDFViewer.class);
					i.putExtra("url", url);
					startActivity(i);
				}
				
				return file;
			}
			
			@Override
			protected void onPostExecute(File result) {
				// A null result means a non-PDF link or a failed download, and nothing is opened.
				if(result !=null){
					openPdf(result);
				}
				// dismissDialog throws when no dialog with that id is being managed by this
				// activity; that exception is only logged.
				try {
					dismissDialog(DialogUtils.PDF_DIALOG);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(span);
		
	}

	/**
	 * Creates the file first, then streams the response into it in 1 KB chunks. Any exception
	 * deletes the partial file, so the next tap downloads it again, and yields null instead of a
	 * file.
	 */
	private File downloadAndCreateNewPdfFile(String filePath, File file) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			// The empty file exists before any byte arrives; the catch deletes it so a failed
			// download is not later mistaken for a cached copy.
			file.createNewFile();
			URL mURL = new URL(filePath);
			HttpURLConnection mConnection = (HttpURLConnection) mURL.openConnection();
			inputStream = mConnection.getInputStream();

			outputStream = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int size = 0;
			while ((size = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, size);
			}

			inputStream.close();
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			file = null;
		} finally {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Highlights case-insensitively every occurrence of each term with a yellow background on one
	 * SpannableString. For ["ab"] and "Abc ab", the lowercase text "abc ab" gives spans 0-2 and
	 * 4-6. An empty term list returns null.
	 */
	public static CharSequence highlight(ArrayList<String> search, String originalText) {
		CharSequence result = null;
		for (int i = 0; i < search.size(); i++) {
			String searchStringLowerCase = search.get(i).toLowerCase();
			String originalTextLowerCase = originalText.toLowerCase();
			int indexOf = originalTextLowerCase.indexOf(searchStringLowerCase);
			if (indexOf >= 0) {
				if (result == null)
					result = new SpannableString(originalText);
				while (indexOf >= 0) {
					int spanStart = Math.min(indexOf, originalTextLowerCase.length());
					int spanEnd = Math.min(indexOf + searchStringLowerCase.length(),
							originalTextLowerCase.length());
					((SpannableString) result)
							.setSpan(
									new BackgroundColorSpan(Color.rgb(255, 255,
											51)), spanStart, spanEnd,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The next search starts at spanEnd, so matches never overlap: "aa" in "aaa"
					// marks only 0-2.
					indexOf = originalTextLowerCase
							.indexOf(searchStringLowerCase, spanEnd);
				}
			} else if (indexOf < 0) {
				// Only a miss on the last term ends early; misses on earlier terms just move on.
				// With no match at all this returns the original String without spans.
				if (i == search.size() - 1) {
					if (result != null) {
						return result;
					} else {
						return originalText;
					}
				}
			}
		}
		// Reached when the last term matched, or when the list was empty, which gives null.
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(dataBaseUtils !=null){
			dataBaseUtils.close();
			dataBaseUtils = null;
		}
	}

	@Override
	public void onClick(View v) {
		
		// Pressing one button re-shows the other, then either moves one page or hides itself at
		// the edge; from index 1, previous selects index 0 and onItemSelected then hides previous.
		if ( v == mPrev ) {
			mNext.setEnabled(true);
			mNext.setVisibility(View.VISIBLE);
			if (mGallerySelection <= 0) {
				mPrev.setEnabled(false);
				mPrev.setVisibility(View.GONE);
			} else {
				mContentGallery.setSelection( --mGallerySelection, true );
			}
		} else if ( v == mNext ) {
			mPrev.setEnabled(true);
			mPrev.setVisibility(View.VISIBLE);
			if (mGallerySelection >= detailPool.size() - 1) {
				mNext.setEnabled(false);
				mNext.setVisibility(View.GONE);
			} else {
				// The field is incremented before setSelection so it already matches the position
				// onItemSelected writes back.
				mContentGallery.setSelection( ++mGallerySelection, true);
			}
		}
	}

	/**
	 * Raises the scale index, so text gets larger; a new adapter is needed because sizes are set
	 * only in createHolder.
	 */
	private void zoomOut(){
		if ( currentScale < mTextScale.length - 1 ) {
			currentScale ++;
			mContentGallery.setAdapter(new DetailAdapter());
			mContentGallery.setSelection(mGallerySelection);
		}
	}

	/**
	 * Lowers the scale index, so text gets smaller; it rebuilds the adapter for the same reason as
	 * zoomOut.
	 */
	private void zoomIn(){
		if ( currentScale > 0 ) {
			currentScale --;
			mContentGallery.setAdapter(new DetailAdapter());
			mContentGallery.setSelection(mGallerySelection);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long arg3) {
		
		if ( parent == mContentGallery ) {
			
			mGallerySelection = position;
			
			// Reports the article title as an analytics event, through both the older onEvent call
			// and logEvent.
			FlurryAgent.onEvent(detailPool.get(position).Title);
			
			FlurryAgent.logEvent(detailPool.get(position).Title);
			
			final String storyId = detailPool.get(position).StoryID;
			if (!TextUtils.isEmpty(detailPool.get(position).topicID)) {
				topicID = Integer.valueOf(detailPool.get(position).topicID);
			}						
			// A story already in history has its count read (the last row wins) and raised by one,
			// e.g. 3 becomes 4; a new story is inserted with 1.
			int result = 0;
			if (dataBaseUtils.isInHistory(storyId)) {
				Cursor c = dataBaseUtils.getReadingcount(detailPool.get(position).StoryID);
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						result = (c.getInt(c.getColumnIndex("readCount")));
						c.moveToNext();
					}
					c.close();
				}
				readcount = result + 1;
				dataBaseUtils.updateHistory(detailPool.get(position).StoryID, readcount);
			} else {
				readcount = 1;
				dataBaseUtils.insertHistory(detailPool.get(position).StoryID, readcount);
			}
			
			// The pageview report carries emailCount 0; the email path sends the same record with
			// 1.
			new AsyncTask<Void, Void, Boolean>(){

				@Override
				protected Boolean doInBackground(Void... params) {
					addDetailJson(storyId, topicID, readcount, 0);
					return null;
				}
			
			}.execute();

			// Repeats the edge rules from onCreate, because swipes change the selection without
			// the button handlers.
			boolean leftmost = ( mGallerySelection <= 0 ); 
			mPrev.setEnabled( ! leftmost );
			mPrev.setVisibility( leftmost ? View.GONE : View.VISIBLE );
			
			boolean rightmost = ( mGallerySelection >= detailPool.size() - 1 ); 
			mNext.setEnabled( ! rightmost );
			mNext.setVisibility( rightmost ? View.GONE : View.VISIBLE );
			
			// Makes onPrepareOptionsMenu redraw the favorite and note icons for the newly shown
			// article.
			invalidateOptionsMenu();
		}
		
	}
	
	/**
	 * Sends {"appID", "pages":{"keys":[...], "values":[[...]]}}. The single values row lines up
	 * position by position with the five keys, and date is epoch milliseconds. Failures are only
	 * logged.
	 */
	private void addDetailJson(String storyId, int topicID, int readCount, int emailCount){
		// With topicID 7, story "s1" and count 2 the body is
		// {"appID":"…","pages":{"keys":["topicID","storyID","readCount","emailCount","date"],"values":[[7,"s1",2,0,<millis>]]}}.
		try{
			JSONObject jsonObject = new JSONObject();
			JSONObject pageObject = new JSONObject();
			
			JSONArray keysArray = new JSONArray();
			JSONArray valuesArray = new JSONArray();
			
			pageObject.put("keys", keysArray);
			pageObject.put("values", valuesArray);
			
			keysArray.put(0, "topicID");
			keysArray.put(1, "storyID");
			keysArray.put(2, "readCount");
			keysArray.put(3, "emailCount");
			keysArray.put(4, "date");
			
			JSONArray jArray = new JSONArray();
			jArray.put(0, topicID);
			jArray.put(1, storyId);
			jArray.put(2, readCount);
			jArray.put(3, emailCount);
			jArray.put(4, System.currentTimeMillis());
			valuesArray.put(0, jArray);
			
			// The app id is sent as a JSON string, not a number.
			jsonObject.put("appID", String.valueOf(AppProperties.getInstance().getAppId()));
			jsonObject.put("pages", pageObject);
			
			ServerUtils.getDetail(jsonObject.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.detailmenu, menu);
		return true;
	}

	/**
	 * The size check keeps mGallerySelection inside the pool. A favorite gets the selected icon
	 * and stays on the action bar; an empty Note counts as no note and moves that item to the
	 * overflow menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		if (detailPool != null && detailPool.size() > mGallerySelection) {
			MenuItem item = menu.findItem(R.id.favor_menu);
			if (detailPool.get(mGallerySelection).isFavorite == true) {
				item.setIcon(R.drawable.menu_favor_selected);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				item.setIcon(R.drawable.menu_favor);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}

			MenuItem noteItem = menu.findItem(R.id.notes_menu);

			if (detailPool.get(mGallerySelection).Note.compareTo("") == 0) {
				noteItem.setIcon(R.drawable.menu_notes);
				noteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				noteItem.setIcon(R.drawable.menu_notes_pressed);
				noteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			// Both branches return the superclass result; the branch only decides whether the
			// icons are updated first.
			result = super.onPrepareOptionsMenu(menu);
		} else {
			result = super.onPrepareOptionsMenu(menu);
		}
		return result;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Favorite toggles through selectFavorite; notes opens NoteEditor with the current index;
		// email needs a network.
		if (item.getItemId() == R.id.favor_menu) {
			selectFavorite(item);
			invalidateOptionsMenu();
		} else if (item.getItemId() == R.id.zoom_in) {
			zoomIn();
		} else if (item.getItemId() == R.id.zoom_out) {
			zoomOut();
		} else if (item.getItemId() == R.id.notes_menu) {
			Intent i = new Intent();
			i.setClass(this, NoteEditor.class);
			i.putExtra(NoteEditor.NOTE_INDEX_EXTRA, mGallerySelection);
			startActivity(i);
			invalidateOptionsMenu();
		} else if (item.getItemId() == R.id.email_menu) {
			email();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Builds an HTML body from title, formatted date, content and any note, offers the chooser,
	 * then reports the share; without network only the no-network dialog is shown.
	 */
	private void email() {
		if (NetworkConnectionUtils.isNetworkAvailable(this)) {
			Intent emailIntent = new Intent();
			emailIntent.setAction(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "From Northwind Press " + this.getString(R.string.login_title));
			StringBuilder sndData = new StringBuilder();
			// The note is appended after the content only when it is not empty.
			if (detailPool.get(mGallerySelection).Note.compareTo("") != 0) {
				sndData.append("\nNotes:\n\n" + detailPool.get(mGallerySelection).Note);
			}
			String dateString = adjustDateFormat(detailPool.get(mGallerySelection).Date);
			emailIntent.putExtra(	Intent.EXTRA_TEXT, Html.fromHtml(	getString(R.string.email_extra) + getString(R.string.Empty) + "<b>" + detailPool.get(mGallerySelection).Title + "</b>" + "<p>"
										+ dateString + detailPool.get(mGallerySelection).Content + "\n\n" + sndData));
			emailIntent.setType("text/plain");
			startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
			// Reports the share off the UI thread, as the pageview is reported.
			final String storyId = detailPool.get(mGallerySelection).StoryID;
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					// Sends the readcount stored by the latest selection, with emailCount 1
					// marking a share.
					addDetailJson(storyId, topicID, readcount, 1);
					return null;
				}
			}.execute();

		} else
			showDialog(DialogUtils.NO_NETWORK_DIALOG);

	}

	/**
	 * if the item is in the favorite set, then remove it from it. Otherwise,
	 * add it to it.
	 * 
	 * @param item
	 */
	private void selectFavorite(MenuItem item) {
		// Removing asks for confirmation first; adding writes at once and shows a toast.
		DataBaseUtils dbUtils = new DataBaseUtils(this);
		if (detailPool.get(mGallerySelection).isFavorite == true) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					Details.this);
			alertDialog.setTitle(getString(R.string.delete_favorite));
			alertDialog.setMessage(getString(R.string.undo_action));
			alertDialog.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Uses the activity-wide helper because dbUtils is closed right after
							// show() returns, before the user can press OK.
							dataBaseUtils
									.deleteFavoriteArticles(detailPool
											.get(mGallerySelection).StoryID);
							detailPool.get(mGallerySelection).isFavorite = false;
							// The icon changes only after the removal is confirmed; cancel leaves
							// the flag and database untouched.
							invalidateOptionsMenu();
						}
					});
			alertDialog.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					});

			alertDialog.show();

		} else {
			dbUtils.insertFavoriteArticle(
					detailPool.get(mGallerySelection).StoryID,
					detailPool.get(mGallerySelection).Title,
					detailPool.get(mGallerySelection).Date,
					detailPool.get(mGallerySelection).Content);
			detailPool.get(mGallerySelection).isFavorite = true;
			showToast(this, R.string.favorites_saved);
		}
		// Closes the local helper on both paths, including while the removal dialog is still open.
		dbUtils.close();
		invalidateOptionsMenu();
	}
	
	/**
	 * the adapter for the content gallery.
	 *
	 */
	private class DetailAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return detailPool!=null?detailPool.size():0;
		}

		@Override
		public DetailModel getItem(int position) {
			return detailPool.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ViewHolder holder;			
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(Details.this);
				v = inflater.inflate(R.layout.details_supporting, null);
				holder = createHolder(v);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Items are looked up by position in the shared pool, so the pool must not shrink
			// while the gallery is bound.
			DetailModel dm = getItem(position);
		    
			try {
				// Search mode turns the HTML into plain text with fromHtml(...).toString() before
				// highlighting, so its content carries no link spans.
				if(searchKey!=null){
					holder.title.setText(highlight(searchKey, Html.fromHtml(dm.Title).toString()));
					holder.content.setText(highlight(searchKey, Html.fromHtml(dm.Content).toString()));
				}
				else{
					StringBuilder titletext=new StringBuilder();
					// Articles already in history get a grey title; because selecting an article
					// inserts it into history, titles turn grey on the next rebind.
					if(dataBaseUtils.isInHistory(dm.StoryID)){
						titletext.append("<font color=\"grey\">").append(dm.Title).append("</font>");
					}
					else{
						titletext.append(dm.Title);
					}
					holder.title.setText(Html.fromHtml(titletext.toString()));
					holder.content.setText(Html.fromHtml(dm.Content));
				}
				holder.date.setText(adjustDateFormat(dm.Date));
			} catch (Exception ex) {
				ex.printStackTrace();
				holder.content.setText(dm.Content);
			}

			return v;
		
	
	}

		/**
		 * Sizes a freshly inflated page to fill the gallery and applies the current text scale,
		 * which reused views keep.
		 */
		private ViewHolder createHolder(View v) {
			v.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			ViewHolder holder = new ViewHolder();
			
			holder.title = (TextView)v.findViewById(R.id.NewsTitle);
			holder.date = (TextView)v.findViewById(R.id.NewsDate);
			holder.content = (TextView)v.findViewById(R.id.NewsContent);
			float fontSize = mTextScale[currentScale];
			holder.title.setTextSize(fontSize);
			holder.date.setTextSize(fontSize);
			holder.content.setTextSize(fontSize);
			
			// Page and content touches are also passed to the gallery so swipes on text still turn
			// pages; returning false lets the view handle the event too, which keeps links
			// working.
			v.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mContentGallery.onTouchEvent(event);
					return false;
				}
				
			});
			
			holder.content.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mContentGallery.onTouchEvent(event);
					return false;
				}
				
			});
			
			// Gives the content link taps without letting the text view consume swipes itself.
			holder.content.setMovementMethod(new MyMovementMethod());
			
			return holder;
		}
	}
	
	class ViewHolder {
		TextView title;
		TextView date;
		TextView content;
	}
	
	/**
	 * Builds every dialog id this screen uses, such as the PDF progress and no-network dialogs,
	 * through DialogUtils.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return DialogUtils.BuildDialog(this, id);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if ( parent == mContentGallery ) {

			// A tap on a page shows the previous and next bar when hidden and hides it when shown.
			if (mButtonLayout.getVisibility() == View.VISIBLE) {
				mButtonLayout.setVisibility(View.GONE);
			} else {
				mButtonLayout.setVisibility(View.VISIBLE);
			}
		}
	
		
	}
	
	
	/**
	 * FROM_FAVORITE refreshes notes only, FROM_NOTES favorite flags only, NONE_ABOVE both; any
	 * other value leaves the pool untouched. It uses its own database helper, which is closed at
	 * the end.
	 */
	private void loadExtras(int mSource) {
		// The switch only reads and updates fields of the same objects in place; nothing is added
		// to or removed from the pool.
		DataBaseUtils dbUtil = new DataBaseUtils(this);
		switch (mSource) {
		case GlobalConstants.FROM_FAVORITE:
			for (int i = 0; i < detailPool.size(); i++) {
				DetailModel dm = detailPool.get(i);
				dm.Note = dbUtil.getSpecifiedNote(dm.StoryID);
				detailPool.set(i, dm);
			}
			break;
		case GlobalConstants.FROM_NOTES:
			for (int i = 0; i < detailPool.size(); i++) {
				DetailModel dm = detailPool.get(i);
				dm.isFavorite = dbUtil.isFavorite(dm.StoryID);
				detailPool.set(i, dm);
			}
			break;
		case GlobalConstants.NONE_ABOVE:
			for (int i = 0; i < detailPool.size(); i++) {
				DetailModel dm = detailPool.get(i);
				dm.isFavorite = dbUtil.isFavorite(dm.StoryID);
				dm.Note = dbUtil.getSpecifiedNote(dm.StoryID);

				detailPool.set(i, dm);
			}
			break;

		default:
			break;

		}
		dbUtil.close();
	}
			
	/**
	 * Saves the whole pool, so DetailModel has to be serializable for this to succeed.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (detailPool != null)
			outState.putSerializable(DETAIL_KEY, detailPool);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Searching in the detail activity opens the Search.java.
	 * super.onSearchRequest() is still called, though.
	 */
	public boolean onSearchRequested(){
		Intent i = new Intent();

		i.setClass(this, Search.class);
		startActivity(i);
		return super.onSearchRequested(); 
	}
	
	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and formats only its date part in the default locale's
	 * date style; an unparsable string gives "".
	 */
	private String adjustDateFormat(String date) {
		String dateString = "";
		try {
			Date parsedDate = sdf.parse(date);
			dateString = DateFormat.getDateInstance().format(parsedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateString;
	}
	
	/**
	 * A trimmed link handler: touch down selects the link span, touch up opens a URLSpan through
	 * goToPDF, and Enter or DPAD center clicks the selected link.
	 */
	private class MyMovementMethod implements MovementMethod {

		@Override
		public void initialize(TextView widget, Spannable text) {
			Selection.removeSelection(text);
			text.removeSpan(FROM_BELOW);
		}

		@Override
		public boolean onKeyDown(TextView widget, Spannable buffer, int keyCode,
				KeyEvent event) {
			switch (keyCode) {

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// A repeat count of 0 makes a held key click only once.
				if (event.getRepeatCount() == 0) {
					if (action(CLICK, widget, buffer)) {
						return true;
					}
				}
				break;

			}
			// Keys other than a link's Enter or DPAD center are left to the view.
			return false;
		}

		@Override
		public boolean onKeyOther(TextView view, Spannable text, KeyEvent event) {
			return false;
		}

		@Override
		public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode,
				KeyEvent event) {
			return false;
		}

		/**
		 * Returns true only when the touch lands on a clickable span; a touch elsewhere clears any
		 * selection and returns false.
		 */
		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			int action = event.getAction();
			boolean isTouched = false;
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Moves from view to layout coordinates: a touch at x 50 with 10 of left padding
				// and scrollX 0 maps to layout x 40.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] action_span = buffer.getSpans(off, off,
						ClickableSpan.class);

				if (action_span.length == 0) {
					Selection.removeSelection(buffer);
				} else {
					if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(buffer,
								buffer.getSpanStart(action_span[0]),
								buffer.getSpanEnd(action_span[0]));
					} else if (action_span[0] instanceof URLSpan) {
						goToPDF(action_span[0]);
					}
					isTouched = true;
				}
			}

			return isTouched;
		}

		@Override
		public boolean onGenericMotionEvent(TextView widget, Spannable text,
				MotionEvent event) {
			return false;
		}

		@Override
		public boolean onTrackballEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			return false;
		}

		/**
		 * Backward focus, i.e. arriving from below, sets FROM_BELOW; any other direction removes
		 * it.
		 */
		@Override
		public void onTakeFocus(TextView widget, Spannable text, int dir) {
			Selection.removeSelection(text);
			if ((dir & View.FOCUS_BACKWARD) != 0) {
				text.setSpan(FROM_BELOW, 0, 0, Spannable.SPAN_POINT_POINT);
			} else {
				text.removeSpan(FROM_BELOW);
			}
		}

		@Override
		public boolean canSelectArbitrarily() {
			return false;
		}

		/**
		 * Works only on links within the visible lines, from the first character of the top line
		 * to the last of the bottom line. CLICK needs a non-empty selection that overlaps exactly
		 * one clickable span.
		 */
		private boolean action(int what, TextView widget, Spannable buffer) {

			Layout layout = widget.getLayout();
			int padding = widget.getTotalPaddingTop()
					+ widget.getTotalPaddingBottom();
			int areatop = widget.getScrollY();
			int areabot = areatop + widget.getHeight() - padding;
			int linetop = layout.getLineForVertical(areatop);
			int linebot = layout.getLineForVertical(areabot);
			int first = layout.getLineStart(linetop);
			int last = layout.getLineEnd(linebot);
			ClickableSpan[] candidates = buffer.getSpans(first, last,
					ClickableSpan.class);

			int a = Selection.getSelectionStart(buffer);
			int b = Selection.getSelectionEnd(buffer);
			int selStart = Math.min(a, b);
			int selEnd = Math.max(a, b);

			// With no selection and FROM_BELOW set, the selection is treated as sitting at the end
			// of the text.
			if (selStart < 0) {
				if (buffer.getSpanStart(FROM_BELOW) >= 0) {
					selEnd = selStart = buffer.length();
				}
			}
			// A selection past the visible text is pushed to MAX_VALUE, one before it to -1, so it
			// does not match the visible links.
			if (selStart > last) {
				selEnd = selStart = Integer.MAX_VALUE;
			}
			if (selEnd < first) {
				selEnd = selStart = -1;
			}

			switch (what) {

			case CLICK:
				if (selStart == selEnd) {
					return false;
				}

				ClickableSpan[] link = buffer.getSpans(selStart, selEnd,
						ClickableSpan.class);
				if (link.length != 1)
					return false;
				link[0].onClick(widget);
				break;

			case UP:
				int beststart, bestend;

				beststart = -1;
				bestend = -1;

				for (int i = 0; i < candidates.length; i++) {
					int end = buffer.getSpanEnd(candidates[i]);
					// UP picks the span ending latest before the selection end, or the latest of
					// all when the selection is collapsed; it is selected end-first.
					if (end < selEnd || selStart == selEnd) {
						if (end > bestend) {
							beststart = buffer.getSpanStart(candidates[i]);
							bestend = end;
						}
					}
				}
				if (beststart >= 0) {
					Selection.setSelection(buffer, bestend, beststart);
					return true;
				}
				break;
			case DOWN:
				beststart = Integer.MAX_VALUE;
				bestend = Integer.MAX_VALUE;
				for (int i = 0; i < candidates.length; i++) {
					int start = buffer.getSpanStart(candidates[i]);
					// DOWN picks the span starting earliest after the selection start, or the
					// earliest of all when the selection is collapsed.
					if (start > selStart || selStart == selEnd) {
						if (start < beststart) {
							beststart = start;
							bestend = buffer.getSpanEnd(candidates[i]);
						}
					}
				}
				if (bestend < Integer.MAX_VALUE) {
					Selection.setSelection(buffer, beststart, bestend);
					return true;
				}
				break;
			}
			return false;

		}
	}
}

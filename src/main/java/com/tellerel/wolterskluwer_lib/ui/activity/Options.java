/*
 * Shows a list of option titles from a string array resource, where the last row also shows the
 * installed app version. Tapping one of the first three rows opens a feedback email chooser, the
 * Legal screen or WebViewActivity. The adapter uses two row layouts and keeps them apart by view
 * type, so a recycled row always carries the holder for its own layout. The credits layout is made
 * visible on create, and showOverlay can slide it up into place and back down again.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.AppProperties;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.utils.DialogUtils;
import com.tellerel.wolterskluwer_lib.utils.Tag;

public class Options extends BaseActivity {
    /**
     * Loaded in onCreate before the adapter is built. Its length decides which row shows the
     * version.
     */
    private String[] mTitles;
    /**
     * Credits panel that showOverlay slides in and out.
     */
    RelativeLayout creditsLayout;

    // The last row of the list shows the app's version.
    private class OptionsAdapter extends ArrayAdapter {

        public OptionsAdapter() {
            super(Options.this, R.layout.list_item_bold, mTitles);
        }

        @Override
        public int getItemViewType(int position) {
            int itemViewType;
            // With four titles, position 3 is type 0 (version row) and positions 0 to 2 are type
            // 1.
            if (position == (mTitles.length - 1)) {
                itemViewType = 0;
            } else {
                itemViewType = 1;
            }
            return itemViewType;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the list recycle a view only for a row of the same type, so the cast
            // holder below fits the layout.
            return 2;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            LayoutInflater inflater = getLayoutInflater();
            ViewHolder viewHolder;

            // A new view gets a holder with its widgets looked up once and stored as the view's
            // tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                switch (getItemViewType(position)) {
                    case 0:
                        view = inflater.inflate(R.layout.app_version, parent, false);
                        viewHolder.title = (TextView) view.findViewById(R.id.ListTitle);
                        // version is set only for the version layout. Type 1 holders leave it
                        // null.
                        viewHolder.version = (TextView) view.findViewById(R.id.textView1);
                        view.setTag(viewHolder);
                        break;
                    default:
                        view = inflater.inflate(R.layout.list_item_bold, parent, false);
                        viewHolder.title = (TextView) view.findViewById(R.id.ListTitle);
                        view.setTag(viewHolder);
                }
            } else {
                view = convertView;
                // A recycled view brings its stored holder back.
                viewHolder = (ViewHolder) view.getTag();
            }

            TextView textView;
            switch (getItemViewType(position)) // Do some processing for the right
            // views
            {
                case 0:
                    /* app version */
                    textView = viewHolder.version;
                    textView.setVisibility(View.VISIBLE);
                    String appVersion = "";
                    try {
                        // On NameNotFoundException the error is logged and an empty version string
                        // is shown.
                        appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "", e);
                    }
                    textView.setText(appVersion);
                    textView.setTextColor(Color.BLACK);

                    // The version row also shows its title text.
                    textView = viewHolder.title;
                    textView.setText(mTitles[position]);
                    break;

                case 1:
                    textView = viewHolder.title;
                    textView.setText(mTitles[position]);
                    break;

                default:
                    // Shouldn't be able to get here.
                    break;
            }

            return (view);

        }

        private class ViewHolder {
            TextView title;
            TextView version;
        }
    }

    /**
     * Log tag used when the version lookup fails.
     */
    private static final String TAG = Tag.getTag(Options.class);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        creditsLayout = (RelativeLayout) findViewById(R.id.ta_credits);
        creditsLayout.setVisibility(View.VISIBLE);

        // Titles must be loaded before the adapter is created, because its constructor and getView
        // read them.
        mTitles = getResources().getStringArray(R.array.options);

        ListView mList = (ListView) findViewById(R.id.ContentList);
        mList.setAdapter(new OptionsAdapter());
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(position);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Drops more_menu from the items the base class adds.
        menu.removeItem(R.id.more_menu);
        return true;

    }

    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent();
        intent.setClass(this, Search.class);
        startActivity(intent);
        return super.onSearchRequested();
    }

    /**
     * Maps row positions 0 to 2 to their screens; any other position does nothing.
     */
    public void open(int position) {
        switch (position) {
            case 0:
                /* Feedback */
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of recipients, here holding only the configured
                // address.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        AppProperties.getInstance().getEmailAddress()
                });
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for "
                        + getString(R.string.login_title)
                        + " sent from Android.");
                intent.putExtra(Intent.EXTRA_TEXT, "Please let us know how we can improve this application for you.");
                intent.setType("text/plain");
                // The chooser lets the user pick which app sends the message.
                startActivity(Intent.createChooser(intent, "Choose Email Client"));
                break;
            case 1:
                startActivity(new Intent(this, Legal.class));
                break;
            case 2:
                startActivity(new Intent(this, WebViewActivity.class));
                break;
        }
    }

    private void showOverlay() {
        // Starts one panel height below its place and slides up over 2000 ms. fillAfter keeps it
        // in its final position.
        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, creditsLayout.getHeight(), 0.0f);
        anim.setDuration(2000);
        anim.setFillAfter(true);
        creditsLayout.startAnimation(anim);
        creditsLayout.setVisibility(View.VISIBLE);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // When the slide-in ends, it waits 2000 ms, then slides the panel down by its
                    // height over another 2000 ms.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, creditsLayout.getHeight());
                anim.setDuration(2000);
                animation.setFillAfter(true);
                creditsLayout.startAnimation(anim);
                // The panel is marked invisible once the slide-out has started.
                creditsLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    protected Dialog onCreateDialog(int id) {

        // Dialogs for every id are built by DialogUtils.
        return DialogUtils.BuildDialog(this, id);

    }

}

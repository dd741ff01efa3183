/*
 * Lists the articles that have notes, followed by favorite articles that have no note, and lets
 * the user open or delete them. Each onResume rebuilds three parallel lists from the database:
 * titles, article models and per-row delete toggles. Tapping a row passes the model list to
 * Details as its pool and opens it at that position. The edit menu item flips isDone. In that mode
 * each row shows a remove toggle and a delete button. A confirmed delete removes the note and
 * favorite records and drops that position from all three lists. The database helper opened in
 * onCreate is queried by the adapter for every row and closed in onDestroy.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.GlobalConstants;
import com.tellerel.wolterskluwer_lib.modelclass.DetailModel;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;

import java.util.ArrayList;
import java.util.List;

public class Notes extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Lives for the whole activity and is closed and nulled in onDestroy. getView queries it for
     * every row it builds.
     */
    private DataBaseUtils dbUtil;

    private TextView mNoInfo;
    private ListView mList;

    private Typeface mFace;
    /**
     * Row models in display order. The adapter's row count comes from this list, and a row's
     * position indexes it directly when Details is opened.
     */
    private ArrayList<DetailModel> dataSource;

    /**
     * Titles of the listed articles, kept in the same order as dataSource.
     */
    private List<String> listSource;
    /**
     * true for deletion mode False otherwise.
     */
    private boolean isDone;
    /**
     * True between onResume and onPause.
     */
    public boolean isInFront = false;

    /**
     * One flag per row telling whether that row's image layout is open in edit mode. Every flag is
     * reset to false on each resume.
     */
    private List<Boolean> showDelete;

    /**
     * The list starts hidden behind the empty message; onResume decides whether to show it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbUtil = new DataBaseUtils(this);
        setContentView(R.layout.commonlist);

        mList = (ListView) findViewById(R.id.ContentList);
        mList.setVisibility(View.GONE);
        mList.setOnItemClickListener(this);

        mNoInfo = (TextView) findViewById(R.id.NoInfo);
        mNoInfo.setText(R.string.you_do_not_have_any_articles_containing_notes);
        mNoInfo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loop counter for the duplicate scan below.
        int i;

        // All three lists are rebuilt on every resume, so notes or favorites changed on other
        // screens show up when returning; the list shows again only if they hold a row.
        mList.setVisibility(View.GONE);
        mNoInfo.setVisibility(View.VISIBLE);
        listSource = new ArrayList<String>();
        dataSource = new ArrayList<DetailModel>();
        showDelete = new ArrayList<Boolean>();
        Cursor resultSet = dbUtil.getAllNoteArticles();

        // moveToFirst returns false for an empty result, so with no noted articles the list stays
        // hidden here.
        if (resultSet.moveToFirst()) {
            // loop over the results
            while (resultSet.isAfterLast() == false) {

                String title = resultSet.getString(resultSet
                        .getColumnIndex("title"));
                listSource.add(title);
                showDelete.add(false);
                // Noted rows carry their note text as the last constructor argument.
                dataSource.add(new DetailModel(null, resultSet
                        .getString(resultSet.getColumnIndex("storyid")), title,
                        resultSet.getString(resultSet.getColumnIndex("date")),
                        resultSet.getString(resultSet.getColumnIndex("content")),
                        resultSet.getString(resultSet.getColumnIndex("note"))));

                // get next item
                resultSet.moveToNext();
            }
            mList.setAdapter(new NotesAdapter());
            mList.setVisibility(View.VISIBLE);
            mNoInfo.setVisibility(View.GONE);
        }
        resultSet.close();

        // favorites that have no note yet are appended after the noted articles
        resultSet = dbUtil.getFavoriteArticles();
        // Stays null unless the favorites query returns at least one row.
        List<DetailModel> favorites = null;

        if (resultSet.moveToFirst()) {
            // The cursor is closed and the query is run again, then positioned on its first row
            // before the loop.
            resultSet.close();
            resultSet = dbUtil.getFavoriteArticles();
            resultSet.moveToFirst();
            favorites = new ArrayList<DetailModel>();
            while (resultSet.isAfterLast() == false) {

                String title = resultSet.getString(resultSet
                        .getColumnIndex("title"));
                String storyId = resultSet.getString(resultSet
                        .getColumnIndex("storyid"));

                // Scans dataSource, which at this point holds only noted articles, so a favorite
                // that already has a note is not listed twice. Example: notes A and B with
                // favorites B and C give rows A, B, C.
                boolean toAdd = true;
                for (i = 0; i < dataSource.size(); i++) {
                    if (dataSource.get(i).StoryID.equals(storyId)) {
                        toAdd = false;
                        break;
                    }
                }

                if (toAdd) {
                    listSource.add(title);
                    showDelete.add(false);
                    // Favorites use the constructor without a note value.
                    favorites.add(new DetailModel(null, storyId, title,
                            resultSet.getString(resultSet.getColumnIndex("date")),
                            resultSet.getString(resultSet
                                    .getColumnIndex("content"))));
                }

                // get next item
                resultSet.moveToNext();
            }
            resultSet.close();
            mList.setAdapter(new NotesAdapter());
            mList.setVisibility(View.VISIBLE);
            mNoInfo.setVisibility(View.GONE);
        }
        resultSet.close();

        // Favorites are appended only after the scan, so each favorite was compared against noted
        // articles only.
        if (favorites != null && !favorites.isEmpty()) {
            dataSource.addAll(favorites);
        }
        // A fresh adapter picks up the appended favorites in its count.
        mList.setAdapter(new NotesAdapter());
        isInFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, so it reads true only while the activity is resumed.
        isInFront = false;
    }

    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent();
        intent.setClass(this, Search.class);
        startActivity(intent);
        return super.onSearchRequested();
    }

    /**
     * Setting a new adapter rebinds every row, so getView reads the new isDone.
     * invalidateOptionsMenu re-runs onCreateOptionsMenu, so the menu title follows the mode.
     */
    public void editAction() {

        if (isDone) {
            isDone = false;
            mList.setAdapter(new NotesAdapter());
        } else {
            isDone = true;
            mList.setAdapter(new NotesAdapter());
        }

        this.invalidateOptionsMenu();
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (parent == mList) {
            // Details receives this same list object, so the clicked position points at the
            // clicked article.
            Details.detailPool = dataSource;
            Intent intent = new Intent(this, Details.class);
            intent.putExtra(Details.INDEX_EXTRA, position);
            intent.putExtra(Details.SOURCE_EXTRA, GlobalConstants.FROM_NOTES);
            startActivity(intent);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rt = true;
        int itemid = item.getItemId();
        if (itemid == R.id.edit_menu) {
            editAction();
        } else {
            // Items other than edit go to the base class, and its result is returned.
            rt = super.onOptionsItemSelected(item);
        }
        return rt;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.edit_menu, menu);
        MenuItem editMenu = menu.findItem(R.id.edit_menu);
        // In edit mode the edit item is relabelled as done.
        if (isDone) {
            editMenu.setTitle(R.string.done);
        }
        // With no rows there is nothing to edit, so the item is removed.
        if (mList.getCount() == 0) {
            menu.removeItem(R.id.edit_menu);
        }
        // The base class adds its own items first, so saved_menu can then be removed from the
        // result.
        super.onCreateOptionsMenu(menu);
        menu.removeItem(R.id.saved_menu);
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset keep a repeated destroy from closing the helper twice.
        if (dbUtil != null) {
            dbUtil.close();
            dbUtil = null;
        }
    }

    /**
     * Built over listSource, but the row count and every row's data come from dataSource.
     */
    private class NotesAdapter extends ArrayAdapter {
        public NotesAdapter() {
            super(Notes.this, R.layout.note_list_item, listSource);
        }

        public int getCount() {
            // An adapter built before onResume fills dataSource reports zero rows.
            return dataSource != null ? dataSource.size() : 0;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();

            StringBuilder sb = new StringBuilder();

            // A new view is inflated on each call, so the listeners below always capture this
            // row's own views and position.
            View view = inflater.inflate(R.layout.note_list_item, parent, false);
            final ImageButton mRemove = (ImageButton) view
                    .findViewById(R.id.minus);
            final ViewGroup mImageLayout = (ViewGroup) view
                    .findViewById(R.id.ImageLayout);
            final ImageButton mDelete = (ImageButton) view
                    .findViewById(R.id.delete);
            ImageView mArrow = (ImageView) view.findViewById(R.id.arrow);
            TextView mTitle = (TextView) view.findViewById(R.id.ListTitle);

            // A row with a title that is both favorite and noted gets save_home. Otherwise the
            // favorite icon is applied, then the notes icon, and rows with an empty title keep the
            // layout's default icon.
            if (!TextUtils.isEmpty(dataSource.get(position).Title)
                    && dbUtil.isFavorite(dataSource.get(position).StoryID)
                    && dbUtil.isnotes(dataSource.get(position).StoryID)) {
                mArrow.setImageResource(R.drawable.save_home);
            } else {
                if (!TextUtils.isEmpty(dataSource.get(position).Title)
                        && dbUtil.isFavorite(dataSource.get(position).StoryID)) {
                    mArrow.setImageResource(R.drawable.menu_favor_selected);
                }
                if (!TextUtils.isEmpty(dataSource.get(position).Title)
                        && dbUtil.isnotes(dataSource.get(position).StoryID)) {
                    mArrow.setImageResource(R.drawable.menu_notes_pressed);
                }
            }

            // Edit mode hides the image layout until the remove toggle opens it; a row built
            // again shows its toggle's state from showDelete.
            if (isDone) {
                mRemove.setVisibility(View.VISIBLE);
                // A row built again reopens its image layout if its toggle was left open.
                mImageLayout.setVisibility(showDelete.get(position) ? View.VISIBLE : View.GONE);
                mRemove.setBackgroundResource(showDelete.get(position) ? R.drawable.removev : R.drawable.removeh);
                mArrow.setVisibility(View.GONE);
                mDelete.setVisibility(View.VISIBLE);
            } else {
                mRemove.setVisibility(View.GONE);
                mImageLayout.setVisibility(View.VISIBLE);
                mArrow.setVisibility(View.VISIBLE);
                mDelete.setVisibility(View.GONE);
            }

            // articles already read are shown greyed out
            if (dbUtil.isInHistory(dataSource.get(position).StoryID)) {
                sb.append("<font color=\"grey\">").append(dataSource.get(position).Title).append("</font>");
            } else {
                sb.append(dataSource.get(position).Title);
            }

            // Html.fromHtml turns the font tag into grey text; plain titles go through it too.
            mTitle.setText(Html.fromHtml(sb.toString()));
            mTitle.setTypeface(mFace);

            // Flips this row's flag and switches the layout visibility and toggle image to match
            // it.
            mRemove.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Drawable removeh = getResources().getDrawable(
                            R.drawable.removeh);
                    Drawable removev = getResources().getDrawable(
                            R.drawable.removev);

                    if (showDelete.get(position) == false) {
                        mImageLayout.setVisibility(View.VISIBLE);
                        mRemove.setBackgroundDrawable(removev);
                        showDelete.set(position, true);
                    } else {
                        mImageLayout.setVisibility(View.GONE);
                        mRemove.setBackgroundDrawable(removeh);
                        showDelete.set(position, false);
                    }
                }
            });

            // Opens a confirmation whose title depends on whether the row is a favorite, has a
            // note, or both.
            mDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            Notes.this);

                    if (dbUtil.isFavorite(dataSource.get(position).StoryID)
                            && dbUtil.isnotes(dataSource.get(position).StoryID)) {
                        alertDialog.setTitle(getString(R.string.delete_favorite_note));
                    } else if (!TextUtils.isEmpty(dataSource.get(position).Title)
                            && dbUtil.isFavorite(dataSource.get(position).StoryID)) {
                        alertDialog.setTitle(getString(R.string.delete_favorite));
                    } else if (!TextUtils.isEmpty(dataSource.get(position).Title)
                            && dbUtil.isnotes(dataSource.get(position).StoryID)) {
                        alertDialog.setTitle(getString(R.string.delete_note));
                    }

                    alertDialog.setMessage(getString(R.string.undo_action));

                    alertDialog.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // The note and the favorite record are both deleted, whichever
                                    // title the dialog showed.
                                    dbUtil.deleteNotes(dataSource
                                            .get(position).StoryID);
                                    dbUtil.deleteFavoriteArticles(dataSource.get(position).StoryID);
                                    // Removing the same position from all three lists keeps them
                                    // aligned.
                                    listSource.remove(position);
                                    dataSource.remove(position);
                                    showDelete.remove(position);
                                    // Listeners hold the position they were bound with, so rows
                                    // after the removed one need rebinding to point at their
                                    // shifted entries.
                                    mList.setAdapter(new NotesAdapter());
                                    // The empty message comes back once the last row is deleted.
                                    if (mList.getCount() == 0) {
                                        mNoInfo.setVisibility(View.VISIBLE);
                                        mNoInfo.setText(R.string.you_do_not_have_any_articles_containing_notes);
                                    } else {
                                        mNoInfo.setVisibility(View.GONE);
                                    }
                                }
                            });

                    alertDialog.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });
                    alertDialog.show();
                }
            });

            return view;
        }
    }// end of adapter

}

/*
 * Lets the user edit or delete the note of one article held in the shared Details.detailPool list.
 * onCreate reads the article's index from the intent, loads that entry's note and sets isNoted
 * when the note is non-empty. That flag decides whether the delete menu item is offered and
 * whether saving updates an existing database note or inserts a new row. Saving and deleting each
 * change both the database and the pool entry, so the screen that opened the editor sees the
 * change without reloading. Both paths expect detailPool to still hold an entry at mIndex.
 */
package com.tellerel.wolterskluwer_lib.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.modelclass.DetailModel;
import com.tellerel.wolterskluwer_lib.ui.BaseActivity;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.DialogUtils;

public class NoteEditor extends BaseActivity {
    private EditText mEditNote;
    /**
     * true if there is a note in the edit box False otherwise.
     */
    private boolean isNoted;
    /**
     * Position in Details.detailPool of the article being edited; it is set once in onCreate and
     * used by every save and delete.
     */
    private int mIndex;
    // name of the extra in the intent
    public final static String NOTE_INDEX_EXTRA = "com.tellerel.wolterskluwer_lib.ui.activity.NoteEditor.NOTE_INDEX_EXTRA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(R.string.notes);
        setContentView(R.layout.noteeditor);

        mEditNote = (EditText) findViewById(R.id.EditNote);

        // A missing extra gives 0, so the first pool entry is edited.
        mIndex = getIntent().getIntExtra(NOTE_INDEX_EXTRA, 0);
        String content = Details.detailPool.get(mIndex).Note;
        // true if there is a note in the edit box False otherwise
        if (content.compareTo("") == 0) {
            isNoted = false;
        } else {
            isNoted = true;
        }
        // The box starts with the stored note, or empty when there is none.
        mEditNote.setText(content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks delete and done as handled here.
        if (item.getItemId() == R.id.delete_menu) {
            deleteAction();
        } else if (item.getItemId() == R.id.done_menu) {
            doneAction();
        } else {
            // Any other item is reported as unhandled.
            return false;
        }
        return true;
    }

    /**
     * Empty text does nothing: nothing is written and the editor stays open.
     */
    private void doneAction() {
        String note = mEditNote.getText().toString();
        if (note.compareTo("") != 0) {
            DataBaseUtils dbUtil = new DataBaseUtils(this);
            // An existing note only needs its text updated by StoryID. A new note is inserted
            // together with the article's title, date and content.
            if (isNoted) {
                dbUtil.updateNotes(Details.detailPool.get(mIndex).StoryID,
                        note);
            } else {
                dbUtil.insertNotes(Details.detailPool.get(mIndex).StoryID,
                        Details.detailPool.get(mIndex).Title,
                        Details.detailPool.get(mIndex).Date,
                        Details.detailPool.get(mIndex).Content, note);
            }
            // The helper is created per save and closed straight after.
            dbUtil.close();

            // The pool entry is updated in place, so the caller's list shows the new note.
            DetailModel dm = Details.detailPool.get(mIndex);
            dm.Note = note;
            Details.detailPool.set(mIndex, dm);

            // The toast is shown before finishing, so it stays visible after the editor closes.
            BaseActivity.showToast(this, R.string.notes_saved);
            finish();
        }
    }

    /**
     * Asks for confirmation first; cancelling leaves both the database and the pool unchanged.
     */
    private void deleteAction() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.delete_note));
        alertDialog.setMessage(getString(R.string.undo_action));

        alertDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DataBaseUtils dbUtil = new DataBaseUtils(
                                getApplicationContext());
                        dbUtil.deleteNotes(Details.detailPool.get(mIndex).StoryID);
                        dbUtil.close();
                        // Resetting to the empty string makes the next open of this entry treat it
                        // as having no note.
                        Details.detailPool.get(mIndex).Note = "";
                        // Leaves the editor the same way the back key does.
                        onBackPressed();
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.note, menu);

        // The delete item is dropped when the article had no note at open time.
        if (isNoted == false) {
            menu.removeItem(R.id.delete_menu);
        }
        return true;
    }

    protected Dialog onCreateDialog(int id) {

        // Dialog creation for every id is handed to DialogUtils.
        return DialogUtils.BuildDialog(this, id);

    }

    @Override
    public boolean onSearchRequested() {
        // Opens the Search screen before the default search handling runs.
        Intent intent = new Intent();
        intent.setClass(this, Search.class);
        startActivity(intent);
        return super.onSearchRequested();
    }

}

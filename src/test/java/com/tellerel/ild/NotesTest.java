/*
 * Tests the note feature through NoteEditor and the saved-stories list in Notes, checking each
 * step against DataBaseUtils and against Details.detailPool, a static list that the activities
 * read and write. The editor test seeds detailPool itself and always opens the editor at pool
 * index 1, so each note it saves belongs to story 5001. The list test seeds the database directly
 * and then launches Notes. Both tests confirm a deletion by pressing the positive button of the
 * latest AlertDialog.
 */
package com.tellerel.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.modelclass.DetailModel;
import com.tellerel.wolterskluwer_lib.ui.activity.Details;
import com.tellerel.wolterskluwer_lib.ui.activity.NoteEditor;
import com.tellerel.wolterskluwer_lib.ui.activity.Notes;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** A story's note, and the list of saved stories. */
public class NotesTest extends AppTest {

    /**
     * Index 1 picks the second entry of Details.detailPool, which is story 5001 in the editor
     * test, so every note check there looks up 5001.
     */
    private NoteEditor editNote() {
        return launch(new Intent(app, NoteEditor.class).putExtra(NoteEditor.NOTE_INDEX_EXTRA, 1));
    }

    /**
     * Presses the positive button of the most recently shown dialog, then settles before the
     * caller asserts. Call it only after an action that opens a confirmation dialog.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void noteEditorAddsUpdatesAndDeletesANote() {
        // detailPool is static, so it is given a fresh list here before NoteEditor reads it.
        Details.detailPool = new ArrayList<DetailModel>();
        Details.detailPool.add(new DetailModel("101", "5004", "First", "2026-12-13 12:52:00", "<p>a</p>"));
        Details.detailPool.add(new DetailModel("101", "5001", "Second", "2026-12-08 09:13:00", "<p>b</p>"));
        DataBaseUtils dbUtil = new DataBaseUtils(app);

        NoteEditor editor = editNote();
        // Saving an empty note is refused: the editor stays open and nothing is stored for 5001.
        shadowOf(editor).clickMenuItem(R.id.done_menu);
        assertFalse(editor.isFinishing());
        assertFalse(dbUtil.isnotes("5001"));
        ((EditText) editor.findViewById(R.id.EditNote)).setText("Call the court");
        shadowOf(editor).clickMenuItem(R.id.done_menu);
        assertTrue(editor.isFinishing());
        assertEquals("Call the court", dbUtil.getSpecifiedNote("5001"));

        // Reopening the editor shows the stored note. Saving again overwrites the row and also
        // updates Note on pool entry 1.
        editor = editNote();
        EditText text = (EditText) editor.findViewById(R.id.EditNote);
        assertEquals("Call the court", text.getText().toString());
        text.setText("Call the clerk");
        shadowOf(editor).clickMenuItem(R.id.done_menu);
        assertEquals("Call the clerk", dbUtil.getSpecifiedNote("5001"));
        assertEquals("Call the clerk", Details.detailPool.get(1).Note);

        // Deleting takes effect only once the dialog is confirmed. Afterwards the row is gone and
        // the pool entry's Note is the empty string rather than null.
        editor = editNote();
        shadowOf(editor).clickMenuItem(R.id.delete_menu);
        confirm();
        assertFalse(dbUtil.isnotes("5001"));
        assertEquals("", Details.detailPool.get(1).Note);
    }

    @Test
    public void notesListNotesThenFavouritesAndDeleteInEditMode() {
        DataBaseUtils dbUtil = new DataBaseUtils(app);
        // Story 5001 is only a favourite, while 5002 is both a note and a favourite. The list
        // shows each story once, with the noted one first even though its pubDate is earlier.
        dbUtil.insertFavoriteArticle("5001", "Budget passes", "2026-12-08 09:13:00", "<p>a</p>");
        dbUtil.insertNotes("5002", "Court hears appeal", "2026-12-01 10:26:00", "<p>b</p>", "Read it");
        dbUtil.insertFavoriteArticle("5002", "Court hears appeal", "2026-12-01 10:26:00", "<p>b</p>");
        Notes notes = launch(Notes.class);
        ListView list = (ListView) notes.findViewById(R.id.ContentList);
        assertEquals(2, list.getCount());
        assertEquals("Court hears appeal", title(list, 0));
        assertEquals("Budget passes", title(list, 1));

        // Clicking position 1 starts Details at index 1 and refills detailPool from the listed
        // stories, so entry 1 is story 5001.
        list.performItemClick(null, 1, 0);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(1, details.getIntExtra(Details.INDEX_EXTRA, -1));
        assertEquals("5001", Details.detailPool.get(1).StoryID);

        // In edit mode the minus button reveals the row's ImageLayout. Confirming its delete
        // removes both the note and the favourite for 5002 and leaves one row.
        shadowOf(notes).clickMenuItem(R.id.edit_menu);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.minus).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ImageLayout).getVisibility());
        row.findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(1, list.getCount());
        assertFalse(dbUtil.isnotes("5002"));
        assertFalse(dbUtil.isFavorite("5002"));
    }

    /**
     * Reads a row's title by having the adapter build that row's view, instead of looking for a
     * child of the ListView.
     */
    private static String title(ListView list, int index) {
        return ((TextView) list.getAdapter().getView(index, null, list).findViewById(R.id.ListTitle)).getText().toString();
    }
}

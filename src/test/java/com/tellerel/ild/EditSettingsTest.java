/*
 * Drives the topic settings list with touch events to move and remove rows, switches topics, sets
 * the count bar, and checks that Done sends an update to Home. The reloaded Home must then list
 * stories in the stored order and amount. Each test starts signed in, with all six rows of the
 * list showing.
 */
package com.tellerel.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.ui.activity.EditSettings;
import com.tellerel.wolterskluwer_lib.ui.activity.Home;

import org.junit.Before;
import org.junit.Test;

/** Choosing, ordering and sizing the home list's topics. */
public class EditSettingsTest extends AppTest {

    private EditSettings settings;
    private ListView list;

    @Before
    public void openSettings() {
        signIn();
        settings = launch(EditSettings.class);
        list = (ListView) settings.findViewById(R.id.edit_list);
        // The list fills after the launch, so setup waits for six child views before any row is
        // read.
        await(() -> list.getChildCount() == 6);
    }

    private View row(int index) {
        // Settles first, because child views change after each drag or toggle.
        settle();
        return list.getChildAt(index);
    }

    private String title(int index) {
        return ((TextView) row(index).findViewById(R.id.CategoryTitle)).getText().toString();
    }

    private ToggleButton toggle(int index) {
        return (ToggleButton) row(index).findViewById(R.id.toggleButton);
    }

    /** Presses a row and lifts the finger at (x, y) of the list. */
    private void touch(int index, float upX, float upY) {
        // The press lands in the middle of the row, and the lift 100 ms later at the given point
        // ends the drag: lifting over row 0 moves the row there, and lifting at the list's full
        // width removes it.
        View from = row(index);
        float x = from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    @Test
    public void doneStoresOrderTopicsAndCountForTheReloadedHome() {
        assertEquals("Top Story", title(0));
        assertEquals("Courts", title(3));
        // Dropping Courts at the top of row 0 makes it first and pushes Top Story to index 1.
        touch(3, row(0).getWidth() / 2f, row(0).getTop() + 2);
        assertEquals("Courts", title(0));
        assertEquals("Top Story", title(1));
        touch(5, list.getWidth(), row(5).getTop() + 2);
        assertEquals(5, list.getCount());

        // Toggling row 3 and setting the count bar to 4 change what the reloaded Home lists.
        toggle(3).performClick();
        ((SeekBar) settings.findViewById(R.id.Indicator)).setProgress(4);
        shadowOf(settings).clickMenuItem(R.id.done_menu);
        Intent next = awaitStarted();
        assertEquals(Home.UPDATE_ACTION, next.getAction());
        // Done both starts the update and finishes the settings screen.
        assertTrue(settings.isFinishing());

        Home home = launch(next);
        runService();
        // Courts: 8 stories, so header, 5 and More; Top Story: 4 stories, no More; Legislation: 6.
        assertEquals(19 + 1, homeList(home).getCount());
        // By the counts above, Courts fills rows 0 to 6 (header, 5 stories, More) and Top Story
        // rows 7 to 11 (header, 4 stories), so Legislation starts at row 12; the added 1 in the
        // total is the list's leading refresh row.
        assertEquals("Courts", homeRow(home, 0).topicName);
        assertEquals("Top Story", homeRow(home, 7).topicName);
        assertEquals("Legislation", homeRow(home, 12).topicName);
    }

    @Test
    public void theLastEnabledTopicCannotBeTurnedOff() {
        // Turns off each enabled topic except Courts, so Courts is left as the only one on.
        for (int i = 0; i < 6; i++) {
            if (toggle(i).isChecked() && !title(i).equals("Courts")) {
                toggle(i).performClick();
            }
        }
        // Trying to turn Courts off must show dialog 13 and leave its toggle checked.
        toggle(3).performClick();
        assertEquals(Integer.valueOf(13), shadowOf(settings).getLastShownDialogId());
        assertTrue(toggle(3).isChecked());
    }
}

package com.tellerel.wolterskluwer_lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The list of EditSettings. A row pressed and released over another row is dropped there; a row
 * swiped sideways by a third of the screen's width is removed.
 */
public class Edit_View extends ListView {

    private DropListener dropListener;
    private RemoveListener removeListener;
    private int downPosition = INVALID_POSITION;
    private float downX;

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public Edit_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Watches each touch before the rows, whose toggles would otherwise take it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPosition = pointToPosition((int) event.getX(), (int) event.getY());
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION) {
            int upPosition = pointToPosition((int) event.getX(), (int) event.getY());
            if (Math.abs(event.getX() - downX) > BaseActivity.getScreenWidth() / 3) {
                if (removeListener != null) {
                    removeListener.remove(downPosition);
                }
            } else if (upPosition != INVALID_POSITION && upPosition != downPosition
                    && dropListener != null) {
                dropListener.drop(downPosition, upPosition);
            }
            downPosition = INVALID_POSITION;
        }
        return super.dispatchTouchEvent(event);
    }
}

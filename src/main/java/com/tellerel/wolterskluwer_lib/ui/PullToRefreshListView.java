package com.tellerel.wolterskluwer_lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.wolterskluwer_lib.R;

/**
 * A list with one header row above its items. Pulling the list down from its top and releasing
 * it fires the OnRefreshListener; onRefreshComplete resets the header.
 */
public class PullToRefreshListView extends ListView {

    private static final float PULL_DISTANCE_DP = 60f;

    private final TextView header;
    private OnRefreshListener onRefreshListener;
    /**
     * Where the pull started, or -1 when the touch did not start at the top of the list.
     */
    private float downY = -1;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        addHeaderView(header, null, false);
        onRefreshComplete();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        header.setText(R.string.pull_to_refresh);
        header.setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pulled = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0) {
                    header.setPadding(0, (int) Math.max(0, pulled / 2), 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                header.setPadding(0, 0, 0, 0);
                if (downY >= 0 && pulled >= PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }
}

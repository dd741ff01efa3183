/*
 * Rebuilds the cached home list on a background thread: for each topic from dbUtil.getTopics(true)
 * it fetches page 0 of its stories, stores them as articles and adds the topic to the home list. A
 * static flag under the class lock keeps onStartCommand from starting a second run, and an
 * UPDATE_ACTION start during a run makes that run begin again. Bound clients reach the service
 * through LoadHomeListBinder and follow progress with an UpdateListener.
 */
package com.tellerel.wolterskluwer_lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.tellerel.wolterskluwer_lib.modelclass.StoryModel;
import com.tellerel.wolterskluwer_lib.modelclass.Topic;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.NetworkConnectionUtils;
import com.tellerel.wolterskluwer_lib.utils.ServerUtils;
import com.tellerel.wolterskluwer_lib.utils.SharedOptions;
import com.tellerel.wolterskluwer_lib.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LoadHomeListService extends Service {
    private static final String TAG = Tag.getTag(LoadHomeListService.class);
    /**
     * No-op listener used when no client has registered one, so calls on updateListener never need
     * a null check.
     */
    private static final UpdateListener EMPTY_LISTENER = new UpdateListener() {

        @Override
        public void update() {
        }

        @Override
        public void finish(boolean complete) {
        }

        @Override
        public void startLoad() {
        }
    };
    /**
     * Static, so it is shared by every instance; it is true from the start of a run until
     * downloadData ends without a pending restart.
     */
    private static boolean isStarted = false;
    private DataBaseUtils dbUtil;
    private LoadHomeListBinder binder = new LoadHomeListBinder();
    private UpdateListener updateListener = EMPTY_LISTENER;
    /**
     * Set when an UPDATE_ACTION arrives; downloadData checks it before each topic and, once the
     * loop ends, clears it and starts over.
     */
    private boolean restart;

    @Override
    public void onCreate() {
        super.onCreate();
        dbUtil = new DataBaseUtils(this);
        Log.d(TAG, " SERVICE ON CREATE");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        boolean start = true;
        Log.d(TAG, " SERVICE ON START: " + isStarted);
        synchronized (LoadHomeListService.class) {

            // Example: a run is in progress and an UPDATE_ACTION arrives, so restart becomes true
            // and start false; startLoad fires, the worker breaks before its next topic and
            // downloadData runs again.
            if (intent.getAction() != null && intent.getAction().equals("com.tellerel.wolterskluwer_lib.ui.activity.Home.UPDATE_ACTION")) {
                Log.d(TAG, "SERVICE RESTART: " + isStarted);
                restart = true;
            }

            if (isStarted) {
                start = false;
            }

            if (!isStarted) {
                isStarted = true;
                restart = false;

            }
        }

        if (start)
            load();
        else {
            updateListener.startLoad();
        }
        return START_NOT_STICKY;
    }

    private void downloadData() {
        // Clears the old home list first, so each run rebuilds it from scratch.
        dbUtil.deleteHomeList();
        SharedOptions.setHomeDataOldTime(this, true);
        updateListener.startLoad();
        updateListener.update();
        List<Topic> settings = dbUtil.getTopics(true);
        boolean finished = true;
        for (Topic setting : settings) {
            if (!restart) {
                String topicID = setting.topicID;

                // If the network is unavailable, the remaining topics are skipped and finished
                // becomes false, so the refresh time is not updated.
                if (dbUtil != null && NetworkConnectionUtils.isNetworkAvailable(getApplication())) {

                    List<StoryModel> stories = ServerUtils.getStoriesForCategory(topicID, 0);
                    insertData(stories);

                    dbUtil.insertHomeList(topicID);

                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "SERVICE TOPIC LOADED: " + topicID);
                    updateListener.update();

                } else {
                    finished = false;
                    break;
                }

            } else {

                break;
            }

        }

        // Breaking out for a restart leaves finished true, so the refresh time is recorded before
        // the new run starts.
        updateListener.finish(finished);

        if (finished) {
            SharedOptions.setHomeDataOldTime(this);
        }
        if (restart) {
            restart = false;
            // Reruns on the same worker thread while isStarted stays true, so further starts do
            // not launch a parallel run.
            downloadData();
        } else {

            synchronized (LoadHomeListService.class) {
                isStarted = false;
            }
            stopSelf();
        }
    }

    public void insertData(List<StoryModel> listItems) {


        for (StoryModel item : listItems) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Items with an empty storyID are skipped; each stored row gets the current time both
            // in milliseconds and as a yyyy-MM-dd HH:mm:ss string.
            if (dbUtil != null && !TextUtils.isEmpty(item.storyID)) {
                dbUtil.insertArticle(item.storyID, item.storyTitle, item.pubDate, item.storyDesc, item.topicID, "", System.currentTimeMillis(), item.count, formatter.format(new Date()));
            }

        }

    }

    public void setUpdateListener(UpdateListener updateListener) {
        if (updateListener == null)
            this.updateListener = EMPTY_LISTENER;
        else
            this.updateListener = updateListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, " SERVICE ON DESTROY");
    }

    private void load() {
        // Runs on a new thread because downloadData makes network calls and sleeps between topics.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadData();
            }
        }).start();
    }

    public boolean isStarted() {
        synchronized (LoadHomeListService.class) {
            return isStarted;
        }
    }

    public interface UpdateListener {

        void update();

        void finish(boolean complete);

        void startLoad();
    }

    public class LoadHomeListBinder extends Binder {
        public LoadHomeListService getService() {
            return LoadHomeListService.this;
        }

    }


}

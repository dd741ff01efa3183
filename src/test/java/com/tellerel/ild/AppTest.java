package com.tellerel.ild;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.tellerel.stubs.StubServer;
import com.tellerel.wolterskluwer_lib.R;
import com.tellerel.wolterskluwer_lib.constants.GlobalCache;
import com.tellerel.wolterskluwer_lib.modelclass.HomeListItem;
import com.tellerel.wolterskluwer_lib.service.LoadHomeListService;
import com.tellerel.wolterskluwer_lib.ui.activity.Details;
import com.tellerel.wolterskluwer_lib.ui.activity.Home;
import com.tellerel.wolterskluwer_lib.ui.adapter.HomeAdapter;
import com.tellerel.wolterskluwer_lib.utils.DataBaseUtils;
import com.tellerel.wolterskluwer_lib.utils.SharedOptions;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: a fresh app against the stand-in servers, and the host's part that
 * Robolectric leaves to the test (starting the activities and the service the app asks for).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.BindingContext.class)
public abstract class AppTest {

    /** Notes the intents the app binds with: Robolectric queues them with the started services. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class BindingContext extends ShadowContextImpl {
        static final Set<Intent> binds = Collections.newSetFromMap(new IdentityHashMap<>());

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            binds.add(service);
            return super.bindService(service, connection, flags);
        }
    }

    protected Application app;
    protected StubServer server;
    protected LoadHomeListService service;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        server.reset();
        BindingContext.binds.clear();
        // Statics outlive Robolectric's per-test application, as they would a process restart.
        Field db = DataBaseUtils.class.getDeclaredField("db");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((SQLiteDatabase) db.get(null)).close();
        }
        db.set(null, null);
        setStatic(DataBaseUtils.class, "dbHelper", null);
        setStatic(LoadHomeListService.class, "isStarted", false);
        Arrays.fill(GlobalCache.PopularPool, null);
        Home.topicIDList = null;
        Details.detailPool = null;
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Robolectric's app starts connected; this takes the network away. */
    protected void goOffline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Pulls the list down from its top and releases it, as a finger would. */
    protected static void pull(ListView list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 200, 0));
    }

    /** Holds the queue of AsyncTasks until the returned latch is counted down. */
    protected static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return hold;
    }

    /** Lets the main looper run what is due within the next frames, such as a new layout. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the app to start an activity and returns that intent. */
    protected Intent awaitStarted() {
        ShadowApplication shadow = shadowOf(app);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity the intent names, as the host would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            if (cls == Home.class) {
                hostService();
            }
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(app, cls));
    }

    /** What Login does on an accepted sign-in: stores the topic hierarchy. */
    protected void signIn() {
        SharedOptions.insertHierarchy(app);
    }

    /** Opens Home as Login and SplashScreen do and lets its loader fill the list. */
    protected Home openHome() {
        Home home = launch(new Intent(app, Home.class).setAction(Home.REFRESH_ACTION));
        runService();
        return home;
    }

    protected static ListView homeList(Home home) {
        return (ListView) home.findViewById(R.id.pull_to_refresh_listview);
    }

    /** A row of the home list, counted without the pull-to-refresh header. */
    protected static HomeListItem homeRow(Home home, int index) {
        return ((HomeAdapter) ((HeaderViewListAdapter) homeList(home).getAdapter()).getWrappedAdapter())
                .getHomeListItem(index);
    }

    /** Creates the loader service and hands its binder to whoever binds it. */
    private void hostService() {
        if (service == null) {
            service = Robolectric.buildService(LoadHomeListService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, LoadHomeListService.class), service.onBind(null));
        }
    }

    /** Delivers the start requests the app sent the service, and waits for its loads to end. */
    protected void runService() {
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            if (!BindingContext.binds.remove(start)) {
                service.onStartCommand(start, 0, 1);
            }
        }
        await(() -> !service.isStarted());
    }
}

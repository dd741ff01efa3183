package com.tellerel.ild;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does: the stand-in servers, then com.tellerel.ild.SplashScreen
 * with the application the manifest names. Each activity the app starts is started in turn and
 * saved as target/screens/N-Name.png, until the app starts no other. With no stored account the
 * run ends on Login.
 * Run: mvn -q test -Dtest=LauncherExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample extends AppTest {

    @Test
    public void launch() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent next = new Intent(app, SplashScreen.class);
        for (int n = 1; next != null; n++) {
            Activity activity = launch(next);
            next = followNext();
            save(activity, new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png"));
            System.out.println("Screen " + n + ": " + activity.getClass().getName());
        }
    }

    /** The next activity the app starts within five seconds, or null. */
    private Intent followNext() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void save(Activity activity, File file) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

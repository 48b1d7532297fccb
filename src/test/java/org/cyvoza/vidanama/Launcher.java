/*
 * Starts the app from its launcher intent and walks through up to ten screens, which needs
 * TestSupport's server to be up first and stopped at the end. For each screen, waitForNextActivity
 * advances the main looper, answers permission requests and picks up the intent of the next
 * activity; show then renders and prints the current screen. The captured intent builds the next
 * screen, so the order is always wait, show, build. The server is stopped in the finally block,
 * whether the walk ends, times out or throws.
 */
package org.cyvoza.vidanama;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cyvoza.vidanama.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

/**
 * Starts the app as Android would, with the replacement server: App, then SplashActivity from the launcher, the
 * permissions granted as a user grants them, and each activity the app starts in turn. Prints the visible texts of each
 * screen and writes a PNG of it under target/screens. Not a test: run it with
 * {@code mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The server is obtained before the first activity exists, so the app's first requests
        // already reach it.
        ApiServer server = TestSupport.server();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            // setup() takes the activity through create, start, resume and visible, so the first
            // screen is laid out before the waiting starts.
            Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            // The cap of ten screens ends a chain of activities that never stops. The walk also
            // ends when waitForNextActivity returns null.
            for (int screen = 1; activity != null && screen <= 10; screen++) {
                // The next intent is taken before the screenshot, so the picture shows the screen
                // after its loading and permission prompts have run on the looper.
                Intent next = waitForNextActivity(activity);
                show(activity, screen);
                if (next == null)
                    break;
                // The class named by the intent's component is loaded by reflection. asSubclass
                // throws ClassCastException if that class is not an Activity. A null component
                // cannot reach this line, because waitForNextActivity only returns intents that
                // have one.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The previous activity is left as it is; it is not paused or destroyed before the
                // next one is built.
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper in real time, granting each permission request, until the app starts an activity or waits. */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        // Gives up after 40 rounds. Each round advances the looper clock by 100 ms and sleeps 50
        // ms, so that is about 4 s of looper time and at least 2 s of wall time.
        for (int i = 0; i < 40; i++) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the same request object on every round.
            // The identity check against the last answered request makes each request get answered
            // once.
            if (request != null && request != answered) {
                answered = request;
                // The grant is recorded on the shadow application before the callback is
                // delivered, so a permission check inside onRequestPermissionsResult already sees
                // the permission as granted.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // idleFor runs the delayed messages that are due within the next 100 ms of the paused
            // clock. The real sleep gives background threads time to finish their requests and
            // post back to the looper.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadow.getNextStartedActivity();
            // Intents without a component, such as implicit ones, are skipped, and the loop keeps
            // waiting.
            if (next != null && next.getComponent() != null)
                return next;
        }
        return null;
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out reports a size of 0. The fallback to 480x800 keeps
        // createBitmap from receiving a zero size, which it rejects.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, screen 1 of SplashActivity is written as "1-SplashActivity.png". A later
        // run overwrites it.
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        for (String text : texts)
            System.out.println("   " + text);
    }

    /**
     * Walks the tree depth first, so texts come out in drawing order. A view that is not shown, or
     * whose global visible rectangle is empty, is skipped along with its whole subtree.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}

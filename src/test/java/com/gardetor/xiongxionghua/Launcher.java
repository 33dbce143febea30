/*
 * start drives the run. settle advances the main looper's clock in 500 ms steps and runs the
 * services started meanwhile through runService, which keeps one instance per class in the static
 * SERVICES map. passGuide builds gestures from swipeLeft and tap, and both send events through
 * touch. show writes the text from the recursive dump and draws the decor view to a PNG.
 */
package com.gardetor.xiongxionghua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavafen.jump.JumpLauncher;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.testing.ShadowLocalWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The `start` launcher (not one of the tests): boots the local server and the app under Robolectric through
 * the launcher intent, lets the screen settle, prints it (class, id name, text of each visible view) to
 * target/screen.txt and draws it to target/screen.png (the splash before it: target/splash.*; a first-run guide is
 * passed as a user does). With -Dlauncher.json=JSON it then hands the JSON to
 * JumpLauncher.launchUrl and does the same for the screen that opens (target/screen2.*).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLocalWebView.class)
public class Launcher {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so it is on screen before
        // the first settle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Activity main = controller.get();
        // Two steps move the clock about one second before the splash is captured. The later 40
        // steps move it about 20 seconds.
        settle(2);
        show(main, "splash");
        settle(40);
        passGuide(main);
        show(main, "screen");

        // "{base}" in the property becomes the local server's base URL, so the JSON can point at
        // pages it serves. An empty property skips the second screen.
        String json = System.getProperty("launcher.json", "").replace("{base}", local.server.baseUrl());
        if (!json.isEmpty()) {
            JumpLauncher.launchUrl(main, json);
            settle(40);
            // The next activity may have been started from the activity or from the application
            // context, so both are checked in that order.
            Intent next = shadowOf(main).getNextStartedActivity();
            Activity shown = main;
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                // A jump back into MainActivity arrives as a new intent to the running instance,
                // which stays the one shown. Any other class is built, set up and shown instead.
                if (next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    controller.newIntent(next);
                } else {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    shown = Robolectric.buildActivity(cls, next).setup().get();
                }
                settle(40);
            }
            show(shown, "screen2");
        }
    }

    /**
     * Runs the main looper for steps of 500 ms, moving the clock on, so that timers of the splash and answers of
     * the server are done; services the app started (startService) are run as the system would.
     */
    private static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Services are drained after every step, so those started by the work just run get to
            // run before the next step.
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                runService(service);
            }
            // A short real sleep gives other threads time to post their results before the next
            // idle.
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // One instance per service class is kept, so a later start reaches the already created
            // service, as on a device.
            Service service = SERVICES.get(cls);
            if (service == null) {
                service = Robolectric.buildService(cls, intent).create().get();
                SERVICES.put(cls, service);
            }
            // Flags are 0, and the start id passed is the number of service classes created so
            // far.
            service.onStartCommand(intent, 0, SERVICES.size());
            System.out.println("launcher: ran service " + intent);
        } catch (ClassNotFoundException e) {
            // A started intent naming a class that cannot be loaded stops the run.
            throw new IllegalStateException(e);
        }
    }

    private static final Map<Class<?>, Service> SERVICES = new HashMap<>();

    /**
     * On the first run the intro pager (R.id.view_pager with the R.id.start button) covers the tabs: the
     * launcher swipes to its last page and taps the start button, as a user does.
     */
    private static void passGuide(Activity activity) throws InterruptedException {
        View pager = activity.findViewById(R.id.view_pager);
        View start = activity.findViewById(R.id.start);
        // At most ten swipes are made. The loop stops early once the pager is hidden or the start
        // button becomes clickable, which happens on the guide's last page.
        for (int i = 0; pager != null && pager.isShown() && i < 10 && !start.isClickable(); i++) {
            swipeLeft(activity, pager);
            settle(1);
            System.out.println("launcher: swiped the guide");
        }
        // The tap happens only when the button is shown and clickable, so a run without a guide
        // skips it.
        if (start != null && start.isShown() && start.isClickable()) {
            settle(6);
            tap(activity, start);
            System.out.println("launcher: tapped the guide's start button");
            settle(4);
        }
    }

    private static void swipeLeft(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        // The swipe runs from 80% to 20% of the width along the vertical middle. For a 1000 px
        // pager at x 0, that is 800 to 200 in ten 60 px moves, 16 ms apart.
        float from = at[0] + view.getWidth() * 0.8f, to = at[0] + view.getWidth() * 0.2f;
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, from, y, down);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            touch(activity, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, down);
        }
        touch(activity, MotionEvent.ACTION_UP, to, y, down);
    }

    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, x, y, down);
        // 50 ms between down and up keeps the gesture a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(activity, MotionEvent.ACTION_UP, x, y, down);
    }

    private static void touch(Activity activity, int action, float x, float y, long down) {
        // Every event of one gesture shares the down time, and metaState is 0. Each event is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder(activity.getClass().getName()).append('\n');
        dump(root, 0, text);
        File dir = new File("target");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            out.print(text);
        }
        System.out.print(text);
        // Width and height are at least 1, because createBitmap rejects 0, for example for a decor
        // view not yet laid out.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }

    private static void dump(View view, int depth, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                // An id with no resource entry is written as "#" plus its hex value.
                id = "#" + Integer.toHexString(view.getId());
            }
        }
        // Each depth level indents by two spaces. Newlines in text become spaces so that each view
        // stays on one line.
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (!id.isEmpty()) {
            out.append(" id=").append(id);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" text=\"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}

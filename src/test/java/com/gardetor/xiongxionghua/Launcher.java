package com.gardetor.xiongxionghua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavafen.jump.JumpLauncher;
import com.quavafen.testing.LocalServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * The `start` launcher (not one of the tests): boots the local server and the app under Robolectric through
 * the launcher intent, lets the screen settle, prints it (class, id name, text of each visible view) to
 * target/screen.txt and draws it to target/screen.png. With -Dlauncher.json=JSON it then hands the JSON to
 * JumpLauncher.launchUrl and does the same for the screen that opens (target/screen2.*).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Activity main = controller.get();
        settle();
        show(main, "screen");

        String json = System.getProperty("launcher.json", "");
        if (!json.isEmpty()) {
            JumpLauncher.launchUrl(main, json);
            settle();
            Intent next = shadowOf(main).getNextStartedActivity();
            Activity shown = main;
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                if (next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    controller.newIntent(next);
                } else {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    shown = Robolectric.buildActivity(cls, next).setup().get();
                }
                settle();
            }
            show(shown, "screen2");
        }
    }

    /** Runs the main looper, moving the clock on, until timers of the splash and answers of the server are done. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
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
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = "#" + Integer.toHexString(view.getId());
            }
        }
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

/*
 * One test drives four AppUtils calls against the Robolectric application and checks what each
 * leaves behind in the platform shadows: the notification that was posted, the intent that started
 * the market page, the install intent and the launch intent. Each started intent is read with
 * getNextStartedActivity, which takes the oldest recorded intent off the queue. So the calls and
 * the reads have to stay in the same order, and each read has to use the shadow of the context the
 * call was given.
 */
package com.quavafen.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gardetor.xiongxionghua.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppUtils' platform calls: download notification, market page, apk install, app launch. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void notifiesOpensMarketInstallsAndLaunches() {
        // The shadow of this application records posted notifications and started activities. The
        // reads below look at these records, not at any real screen.
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.showDownloadNotification(app, "下载中", "熊熊花.apk");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found by its tag and id, so both have to match what
        // showDownloadNotification posts. The title is read from the extras under the
        // android.title key.
        assertEquals("下载中", shadowOf(nm).getNotification("熊熊花", 0x10086).extras.getString("android.title"));

        // opened from a screen (without FLAG_ACTIVITY_NEW_TASK)
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // An Activity is passed here, so the market intent is recorded on that screen's shadow and
        // not on the application's shadow.
        AppUtils.openMarketDetails(screen);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());

        // Here the application context is passed, so the install intent goes into the
        // application's queue. The plain path becomes a file: URI, as the next assertions check.
        AppUtils.installApk("/sdcard/xxh.apk", app);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("file:///sdcard/xxh.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // For its own package, launchApp returns true and starts the activity that Robolectric
        // resolves for it, which the next line expects to be MainActivity.
        assertTrue(AppUtils.launchApp(app, app.getPackageName()));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // An unknown package makes launchApp return false.
        assertFalse(AppUtils.launchApp(app, "com.example.absent"));
    }
}

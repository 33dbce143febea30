/*
 * Checks the notification that UploadNotificationListener keeps during an upload. Anonymous
 * subclasses call super first and then read the current notification, so what they record is the
 * state each callback leaves behind. A logged-in upload records its ticker and progress texts
 * until the notification is removed. A logged-out upload fails and leaves service PendingIntents
 * for retry and removal. These are run through MainService by hand to check that the same upload
 * is retried and then dropped.
 */
package com.quavafen.upload.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.fragment.MyFragmentTest;
import com.quavafen.account.service.AccountManager;
import com.quavafen.account.service.AccountManagerTest;
import com.quavafen.quavafen.MainService;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.upload.UploadFileManager;
import com.quavafen.upload.model.UploadOptions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The upload notification: start, progress and done; a failure offers retry and removal through MainService. */
@RunWith(RobolectricTestRunner.class)
public class UploadNotificationListenerTest {

    /**
     * Uploads and logins go to this test's local server.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private String file;

    @Before
    public void setUp() throws Exception {
        // Resets the account state and clears the session, so each test starts logged out. The
        // failure test depends on that.
        AccountManagerTest.renew();
        AccountManager.getInstance().clearSession();
        File picture = new File(app.getFilesDir(), "picture.png");
        // Copies a real PNG into the app's files directory, so the upload reads an existing file.
        Files.copy(new File("stubs/server-data/www/img/mine-help.png").toPath(), picture.toPath());
        file = picture.getPath();
    }

    /** The upload notification shown now, or null. */
    private Notification shown() {
        // Assumes the upload notification is the only one posted and takes the first entry. It
        // returns null once nothing is shown.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * The content view is a RemoteViews. It is inflated into a throwaway FrameLayout to read the
     * text it displays.
     */
    private String text(Notification notification) {
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.comp_notification_textview)).getText().toString();
    }

    @Test
    public void anUploadShowsItsStartProgressAndDone() {
        // Logging in first makes the server accept the upload.
        MyFragmentTest.login(local.server, "13800005678");
        List<String> seen = new ArrayList<>();
        AccountManager.getInstance().uploadFiles(new String[]{file}, new UploadNotificationListener() {
            @Override
            public void onSuccess(UploadOptions options) {
                // Calling super first means shown() sees the notification as this callback updated
                // it.
                super.onSuccess(options);
                seen.add(shown().tickerText.toString());
            }

            @Override
            public void onProgress(UploadOptions options, int index, String suffixOfUrl, double progress) {
                super.onProgress(options, index, suffixOfUrl, progress);
                seen.add(text(shown()));
            }

            @Override
            public void onCancelled(UploadOptions options) {
                super.onCancelled(options);
                // This runs last. It records "removed" when the notification has been cleared by
                // then.
                seen.add(shown() == null ? "removed" : text(shown()));
            }
        });
        LocalServerRule.await(() -> seen.contains("removed"));
        // The list fixes the order in which the callbacks fire: the ticker seen in onSuccess,
        // progress at 0 and 100 percent, then removal.
        assertEquals(Arrays.asList("开始上传", "正在上传（共1个，第1个）0%", "正在上传（共1个，第1个）100%", "removed"), seen);
        // Exactly one file reached the server.
        assertEquals(1, local.server.files.size());
    }

    @Test
    public void aFailedUploadIsRetriedOrRemovedFromItsNotification() {
        // logged out: the server refuses the upload
        List<UploadOptions> failed = new ArrayList<>();
        // No login here, so the server refuses and onFailed fires.
        AccountManager.getInstance().uploadFiles(new String[]{file}, new UploadNotificationListener() {
            @Override
            public void onFailed(UploadOptions options) {
                super.onFailed(options);
                failed.add(options);
            }
        });
        LocalServerRule.await(() -> failed.size() == 1);
        Notification notification = shown();
        assertEquals("上传失败，点击重试", notification.tickerText.toString());
        assertEquals("上传失败，点击重试", text(notification));
        // The tap action must start a service, and the PendingIntent must carry FLAG_IMMUTABLE.
        assertTrue(shadowOf(notification.contentIntent).isServiceIntent());
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        Intent retry = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("action_retry_upload", retry.getAction());
        // MainService is run directly with the saved retry intent, using flags 0 and startId 1.
        Robolectric.buildService(MainService.class, retry).create().startCommand(0, 1);
        LocalServerRule.await(() -> failed.size() == 2);
        // The retry reuses the failed upload's options: the same id, not a new upload.
        assertEquals(failed.get(0).getId(), failed.get(1).getId());

        long id = failed.get(0).getId();
        // The failed options stay with UploadFileManager until they are removed.
        assertNotNull(UploadFileManager.getInstance(app).findOptions(id));
        // The delete intent is what fires when the notification is dismissed.
        Intent remove = shadowOf(shown().deleteIntent).getSavedIntent();
        assertEquals("action_remove_fail_upload", remove.getAction());
        Robolectric.buildService(MainService.class, remove).create().startCommand(0, 2);
        // The remove action drops the options, and no file ever reached the server.
        assertNull(UploadFileManager.getInstance(app).findOptions(id));
        assertEquals(0, local.server.files.size());
    }
}

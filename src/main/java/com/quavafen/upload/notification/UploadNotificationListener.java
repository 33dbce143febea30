/*
 * Shows upload progress in a status-bar notification by reacting to upload listener callbacks.
 * Each instance owns one notification id and one Notification object. onSuccess creates the
 * ongoing notification through showStartNotification, onProgress rewrites its text, onCancelled
 * shows a ticker and removes it, and onFailed turns it into a dismissible notification whose tap
 * and dismiss send retry and remove actions to MainService. Because the update, done and failed
 * paths reuse the stored notification, showStartNotification must run before any of them. onError
 * only shows the network error through NetErrorHandler.
 */
package com.quavafen.upload.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.QuavafenApplication;
import com.android.volley.VolleyError;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.upload.listener.UploadListenerAdapter;
import com.quavafen.upload.model.UploadOptions;
import com.quavafen.quavafen.MainService;

public class UploadNotificationListener extends UploadListenerAdapter {

    private final boolean ongoing = false;

    private final String tag = "NotificationUploadFileListener";

    /**
     * Loaded from resources in the constructor; onProgress fills it with the file count, the
     * one-based file number and a percentage.
     */
    private String progressFormat;

    /**
     * Hash of the current time joined with this object's string form; every notify and cancel here
     * uses it, so this listener's updates replace one another in a single notification.
     */
    private int notificationId;

    /**
     * Null until showStartNotification runs; the update, done and failed methods dereference it.
     */
    private Notification notification = null;

    /**
     * Field initialisers run before the constructor body, so the constructor can already read
     * strings through this context.
     */
    private Context context = QuavafenApplication.getContext();

    public UploadNotificationListener() {
        progressFormat = context.getString(R.string.f0);
        notificationId = (String.valueOf(System.currentTimeMillis()) + this
                .toString()).hashCode();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onError(VolleyError error) {
        super.onError(error);
        // The null check covers getContext having returned null when the listener was built.
        if (null != context) {
            NetErrorHandler.showError(context, error);
        }
    }

    @Override
    public void onSuccess(UploadOptions options) {
        super.onSuccess(options);
        showStartNotification();
    }

    @Override
    public void onCancelled(UploadOptions options) {
        super.onCancelled(options);
        showDoneNotification();
    }

    @Override
    public void onFailed(UploadOptions options) {
        super.onFailed(options);
        showFailedNotification(options);
    }

    @Override
    public void onProgress(UploadOptions options, int index,
                           String suffixOfUrl, double progress) {
        super.onProgress(options, index, suffixOfUrl, progress);

        // With 3 files, index 0 and progress 0.456, the arguments are 3, 1 and 45%, because index
        // is zero-based and the int cast truncates 45.6.
        updateNotificationText(String.format(progressFormat, options.getFileCount(),
                index + 1,
                ((int) (progress * 100)) + "%"));
    }

    /**
     * Show a notification when upload start.
     */
    public void showStartNotification() {
        final NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification newNotification = new Notification(
                R.drawable.gs, context.getString(R.string.f2),
                System.currentTimeMillis());
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away while the upload
        // runs.
        newNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        newNotification.contentView = new RemoteViews(context
                .getPackageName(), R.layout.ag);

        notificationManager.notify(notificationId, newNotification);

        // Stored after notify so later methods change this same object and re-post it under
        // notificationId.
        notification = newNotification;
    }

    /**
     * Update notification content
     *
     * @param text
     */
    public void updateNotificationText(String text) {
        final NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Changes the text in the existing RemoteViews and re-posts under the same id, which
        // replaces the shown notification rather than adding one.
        notification.contentView.setTextViewText(R.id.comp_notification_textview,
                text);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Show the done ticker, then remove the notification.
     */
    public void showDoneNotification() {
        final NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        // The ticker is posted and the notification is then cancelled at once, so it disappears
        // right after the done ticker is sent.
        notification.tickerText = context.getString(R.string.f1);
        notificationManager.notify(notificationId, notification);

        notificationManager.cancel(notificationId);
    }

    /**
     * Show a notification when upload fails.
     */
    @SuppressWarnings("deprecation")
    public void showFailedNotification(UploadOptions options) {
        final NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // 通知正文
        String failedString = context.getString(R.string.ez);

        // Plain assignment replaces FLAG_ONGOING_EVENT, so the failed notification can be
        // dismissed and closes itself when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = failedString;

        // PendingIntent
        Intent retryIntent = new Intent();
        retryIntent
                .setClass(this.context.getApplicationContext(),
                        MainService.class);
        retryIntent.setAction("action_retry_upload");
        retryIntent.addCategory("category_upload");
        retryIntent.setData(Uri.parse("upload://"
                + String.valueOf(System.currentTimeMillis())
                + options.getId()));
        retryIntent.putExtra("key_uploadoptions_id", options.getId());

        // FLAG_IMMUTABLE states the PendingIntent's mutability explicitly, which recent Android
        // releases require.
        PendingIntent retryIntentPending = PendingIntent.getService(context, 0,
                retryIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Tapping the notification sends action_retry_upload to MainService with the upload id.
        notification.contentIntent = retryIntentPending;


        Intent removeIntent = new Intent();
        removeIntent
                .setClass(this.context.getApplicationContext(),
                        MainService.class);
        removeIntent.setAction("action_remove_fail_upload");
        removeIntent.addCategory("category_upload");
        removeIntent.setData(Uri.parse("upload://"
                + String.valueOf(System.currentTimeMillis())
                + options.getId()));
        removeIntent.putExtra("key_uploadoptions_id", options.getId());

        PendingIntent removeIntentPending = PendingIntent.getService(context, 0,
                removeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Dismissing the notification sends action_remove_fail_upload instead; the differing
        // actions keep the retry and remove PendingIntents apart even when their data URIs match.
        notification.deleteIntent = removeIntentPending;

        // 设置正文
        notification.contentView.setTextViewText(R.id.comp_notification_textview,
                failedString);

        // 显示通知
        notificationManager.notify(notificationId, notification);
    }

}

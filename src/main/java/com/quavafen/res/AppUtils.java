/*
 * Static helpers around Android framework calls: package lookups, launching activities and URIs,
 * reading running processes and tasks, checking external storage, and posting a notification that
 * removes itself. Several launch paths build an Intent and pass it to startActivitySafely, which
 * turns any thrown exception into a false return instead of a crash. The methods share no state,
 * and each takes the Context it needs. Failures are mostly caught or printed and show up as false,
 * 0 or null.
 */
package com.quavafen.res;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.gardetor.xiongxionghua.R;
import com.quavafen.webview.ContentWebViewActivity;

import java.util.List;

public class AppUtils {
    /**
     * A package counts as installed only when getPackageInfo returns non-null. A missing package
     * throws into the catch and leaves info null, so a null context, a null name or an unknown
     * package all give false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if (context != null && packageName!=null) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager()
                        .getPackageInfo(packageName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (info != null){
                installed = true;
            }
        }
        return installed;
    }

    /**
     * Returns true only when startActivity returns without throwing; a null url gives false.
     * ActivityNotFoundException means no app handles the URI, so a long toast is shown before
     * returning false. Any other exception returns false without a toast.
     */
    public static boolean openUri(Context context, String url){
        boolean openSuc = true;
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e){
                    openSuc =false;
                    Toast.makeText(context, R.string.cp, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    openSuc =false;
                }
            }  else {
                openSuc =false;
            }
        } else {
            openSuc =false;
        }
        return openSuc;
    }

    /**
     * Passes title and URL to ContentWebViewActivity as extras under fixed string keys, with image
     * blocking turned off. The boolean from startActivitySafely is dropped, so callers cannot tell
     * whether the page opened.
     */
    public static void openWebPage(Context context, String url, String title){
        Intent intent = new Intent(context, ContentWebViewActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.putExtra("key_can_block_network_img", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    /**
     * Builds the same intent as openWebPage, with key_show_toolbar set to true as the only added
     * extra.
     */
    public static void openWebPageWithToolbar(Context context, String url, String title){
        Intent intent = new Intent(context, ContentWebViewActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.putExtra("key_show_toolbar", true);
        intent.putExtra("key_can_block_network_img", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    /**
     * Any failure, such as an unknown package or a null context, is caught and leaves the result
     * at 0. A return of 0 can therefore mean either a missing package or a real version code of 0.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Catches every exception from startActivity, including ActivityNotFoundException and
     * SecurityException, prints it and returns false.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean success = true;
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Same catch-all as startActivitySafely. reqCode is passed on so the result reaches this
     * activity's onActivityResult.
     */
    public static boolean startActivityForResultSafely(Activity context, Intent intent, int reqCode) {
        boolean success = true;
        try {
            context.startActivityForResult(intent, reqCode);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }


    /**
     * Matches this process's pid against the running app process list. For example, with pid 1234
     * the entry whose pid is 1234 supplies the name. A null list or no matching entry returns
     * null.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> results = manager
                .getRunningAppProcesses();
        if (results != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : results) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * Requests only the frontmost task. An empty list gives false, and any exception, such as a
     * null topActivity, is swallowed and also gives false.
     */
    public static boolean isTopTaskPackage(Context ctx, String pkgName) {
        try {
            ActivityManager mgr = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = mgr.getRunningTasks(1);
            if (!tasks.isEmpty() && tasks.get(0).topActivity.getPackageName().equals(pkgName)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Compares against the full class name. There is no isEmpty check, so an empty list makes
     * get(0) throw IndexOutOfBoundsException, which the catch turns into false.
     */
    public static boolean isTopActivityClass(Context ctx, String activityCls) {
        try {
            ActivityManager mgr = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = mgr.getRunningTasks(1);
            if (tasks.get(0).topActivity.getClassName().equals(activityCls)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Returns the root path only when the state equals MEDIA_MOUNTED, ignoring case; read-only or
     * removed storage yields null.
     */
    public static String getExternalStoragePath() {
        String path = null;
        boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }

    public static void openMarketDetails(Context mContext) {
        // Builds the details URI from this app's own package name. Whether the launch succeeded is
        // not returned.
        Uri uri = Uri.parse("market://details?id="+mContext.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivitySafely(mContext, intent);
    }

    public static void installApk(String apkName, Context context){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkName),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    public static void showDownloadNotification(Context context, String title, String content){
        try {
            // Delay in milliseconds that the background thread waits before cancelling the
            // notification.
            final int howLong = 2000;
            final NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            final String notifTag = "熊熊花";
            final int notifId = 0x10086;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.gs);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setAutoCancel(true);

            // Tag and id together identify this notification, so cancel removes only it, and a
            // repeat call replaces the earlier one.
            notificationManager.notify(notifTag, notifId, builder.build());
            // Dismiss the notification again after a short delay
            new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(howLong);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Also runs when the sleep is interrupted, because the InterruptedException is
                    // only printed, so the notification can vanish early.
                    notificationManager.cancel(notifTag, notifId);
                }
            }).start();

        } catch (Exception e) {
        }
    }

    /**
     * Any exception from looking up the launch intent or starting it is caught and returns false.
     */
    public static boolean launchApp(Context context, String packageName) {
        boolean out = true;
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            e.printStackTrace();
            out = false;
        }
        return out;
    }
}

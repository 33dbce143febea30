/*
 * Keeps at most one loading dialog per activity in a weak map, so showProgress reuses an existing
 * dialog and dismissProgress removes it again.
 */
package com.gardetor.xiongxionghua.tracking;

import android.app.Activity;
import android.app.ProgressDialog;

import com.gardetor.xiongxionghua.R;

import java.util.WeakHashMap;

/**
 * 页面内的等待框，每个Activity最多一个
 */
public class ProgressDialogUtil {

    /**
     * Weak keys let an activity that has been garbage collected drop out of the map without a
     * dismiss call.
     */
    private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    /**
     * 显示等待框（已显示时不重复创建），按返回键可取消
     */
    public static void showProgress(Activity activity) {
        // Showing a dialog on a finishing activity is skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.account_loading));
            dialog.setCanceledOnTouchOutside(false);
            // Back cancels the dialog but leaves it in the map, so the next showProgress shows the
            // same dialog again.
            dialog.setCancelable(true);
            dialogs.put(activity, dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 关闭等待框
     */
    public static void dismissProgress(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removing the entry means the next showProgress builds a fresh dialog.
        ProgressDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

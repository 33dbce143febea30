package com.quavafen;

import android.widget.Toast;

import com.gardetor.xiongxionghua.QuavafenApplication;

public class ToastHelper {
    private static Toast toast;

    /**
     * Reuses one Toast, so rapid calls replace the visible text instead of queueing.
     */
    public static void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(QuavafenApplication.getInstance(), text, Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }
}

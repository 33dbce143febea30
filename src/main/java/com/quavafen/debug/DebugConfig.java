/*
 * Turns debug mode on from a system property and, in that mode, adds a tappable text line to a
 * page that shows the current base URL and lets the tester enter a custom server URL. Saving goes
 * through ServerUrlStore, after which the line shows the URL BaseApi resolves again.
 */
package com.quavafen.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.ServerUrlStore;

/**
 * 调试开关。
 * <p>
 * 调试模式由系统属性 {@code quavafen.debug} 打开（值为 "true"），例如测试或启动器中
 * {@code System.setProperty("quavafen.debug", "true")}，或 JVM 参数 {@code -Dquavafen.debug=true}。
 * 调试模式下接口使用测试服务器，若 {@link ServerUrlStore} 中设置了自定义地址则使用该地址。
 */
public class DebugConfig {

    public static final String PROPERTY_DEBUG = "quavafen.debug";

    public static boolean isDebug() {
        // parseBoolean ignores case, so "TRUE" also enables debug; any other value, or an unset
        // property, gives false.
        return Boolean.parseBoolean(System.getProperty(PROPERTY_DEBUG, "false"));
    }

    /**
     * 调试模式下在页面中加一个调试入口：显示当前服务器地址，点击可设置自定义服务器地址
     */
    public static void showDebugEntry(ViewGroup parent, final Context context) {
        // Outside debug mode, or with a null parent or context, no view is added.
        if (!isDebug() || parent == null || context == null) {
            return;
        }
        final TextView entry = new TextView(context);
        entry.setText("调试: " + BaseApi.resolveBaseUrl());
        entry.setTextSize(12);
        entry.setPadding(20, 10, 20, 10);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(context);
                input.setText(ServerUrlStore.getInstance().getCustomUrl());
                new AlertDialog.Builder(context)
                        .setTitle("服务器地址")
                        .setView(input)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The trimmed text is stored; an empty entry clears the saved URL.
                                ServerUrlStore.getInstance().setCustomUrl(input.getText().toString().trim());
                                // Re-read after saving so the label reflects the new setting.
                                entry.setText("调试: " + BaseApi.resolveBaseUrl());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        parent.addView(entry, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}

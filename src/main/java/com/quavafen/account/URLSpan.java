/*
 * A ClickableSpan that, when its text is tapped, opens its URL in an in-app web page titled with
 * its label.
 */
package com.quavafen.account;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quavafen.res.AppUtils;

/**
 * 协议链接：点击后在应用内网页打开url，label作为页面标题
 */
public class URLSpan extends ClickableSpan {

    private final String url;
    private final String label;

    public URLSpan(String url, String label) {
        this.url = url;
        this.label = label;
    }

    @Override
    public void onClick(View widget) {
        // A null or empty URL makes the tap do nothing.
        if (!TextUtils.isEmpty(url)) {
            AppUtils.openWebPageWithToolbar(widget.getContext(), url, label);
        }
    }

    /**
     * super is not called, so ClickableSpan's default link color is not applied here.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // 颜色由同一段的ForegroundColorSpan决定，只去掉下划线
        ds.setUnderlineText(false);
    }
}

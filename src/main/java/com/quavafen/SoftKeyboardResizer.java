/*
 * Keeps an activity's content view sized to the area left above the soft keyboard. attach builds a
 * resizer and stores it in a static field, replacing any earlier one. register must follow once
 * the content view is set, because it takes the first child of android.R.id.content and runs
 * adjustLayout on every global layout pass.
 */
package com.quavafen;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.quavafen.res.KeyboardUtils;

public class SoftKeyboardResizer {
    private static SoftKeyboardResizer instance;
    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int lastVisibleHeight;

    public static SoftKeyboardResizer attach(Activity activity) {
        instance = new SoftKeyboardResizer(activity);
        return instance;
    }

    public SoftKeyboardResizer(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        // Null when the content frame has no child yet, which makes the next call throw.
        this.contentView = ((FrameLayout) this.activity.findViewById(android.R.id.content)).getChildAt(0);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SoftKeyboardResizer.this.adjustLayout();
            }
        });
        this.contentParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
    }

    // Shrinks the content to the visible area while the keyboard covers more than a quarter of it.
    private void adjustLayout() {
        int currentVisibleHeight = computeVisibleHeight();
        // requestLayout below causes another global layout; storing the height stops that pass
        // from resizing again. lastVisibleHeight starts at 0, so the first pass always applies.
        if (currentVisibleHeight != this.lastVisibleHeight) {
            int actualActivityHeight = this.contentView.getRootView().getHeight() - KeyboardUtils.getNavigationBarHeight(this.activity.getApplicationContext());
            int heightDiff = actualActivityHeight - currentVisibleHeight;
            // Example: root 2000 and navigation bar 100 give 1900; a visible height of 1000 gives
            // a difference of 900, above 475, so the height becomes 1900 - 900 + 100 = 1100.
            if (heightDiff > actualActivityHeight / 4) {
                this.contentParams.height = (actualActivityHeight - heightDiff) + KeyboardUtils.getNavigationBarHeight(this.activity.getApplicationContext());
            } else {
                this.contentParams.height = actualActivityHeight;
            }
            this.contentView.requestLayout();
            this.lastVisibleHeight = currentVisibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(r);
        // Visible frame height plus status bar minus navigation bar, e.g. 1850 + 50 - 100 = 1800.
        return (r.bottom - r.top) + KeyboardUtils.getStatusBarHeight(this.activity.getApplicationContext()) - KeyboardUtils.getNavigationBarHeight(this.activity.getApplicationContext());
    }
}

package com.quavafen.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The list and pager widgets laid out together in one screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsLayoutTest {

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drags the view down from its top, well past its pull-to-refresh header, and lets go. */
    private static void pullDown(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, 400, 0));
    }

    @Test
    public void widgetsWorkInALayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);

        ServiceItemContainer grid = new ServiceItemContainer(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxCount, "6").addAttribute(R.attr.perLineCount, "3")
                .addAttribute(R.attr.sidePadding, "10px").addAttribute(R.attr.itemSpacingHorizontal, "5px")
                .build());
        for (int i = 0; i < 6; i++) {
            TextView item = new TextView(activity);
            item.setText("item" + i);
            grid.addView(item);
        }
        screen.addView(grid);

        ItemScrollerViewGroup pager = new ItemScrollerViewGroup(activity);
        for (int i = 0; i < 3; i++) {
            pager.addView(new TextView(activity));
        }
        screen.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));

        LinearLayout tabs = new LinearLayout(activity);
        TabFrameLayout tab = (TabFrameLayout) activity.getLayoutInflater().inflate(R.layout.main_tab_item, tabs, false);
        tabs.addView(tab);
        screen.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));

        ItemScrollListView list = new ItemScrollListView(activity);
        list.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("row0", "row1", "row2")));
        screen.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        QuavafenPullToRefreshWebView web = new QuavafenPullToRefreshWebView(activity, PullToRefreshBase.Mode.PULL_FROM_START);
        screen.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        QuavafenPullToRefreshX5WebView x5 = new QuavafenPullToRefreshX5WebView(activity, PullToRefreshBase.Mode.PULL_FROM_START);
        screen.addView(x5, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));

        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();

        // a 3 x 2 grid inside the side padding; the measured width is the width, no measure spec
        int width = screen.getWidth();
        assertEquals(width, grid.getMeasuredWidthAndState());
        int cell = (width - 2 * 5 - 2 * 10) / 3;
        assertEquals(10, grid.getChildAt(3).getLeft());
        assertEquals(10 + 2 * (cell + 5), grid.getChildAt(5).getLeft());
        assertTrue(grid.getChildAt(3).getTop() >= grid.getChildAt(0).getBottom());

        // one page per width; a snap scrolls to the page when the next frame is drawn
        assertEquals(2 * width, pager.getChildAt(2).getLeft());
        pager.snapToScreen(2, 0);
        screen.draw(new Canvas(Bitmap.createBitmap(width, screen.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(2 * width, pager.getScrollX());

        tab.setSelected(true);
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.icon_af).getVisibility());

        assertTrue(showsText(list, "row2"));
        // pulled down and let go, the Gable header of the pull-to-refresh views shows the refreshing text
        pullDown(web);
        pullDown(x5);
        String refreshing = activity.getString(R.string.dv);
        assertTrue(showsText(web, refreshing));
        assertTrue(showsText(x5, refreshing));
    }
}

/*
 * Tests the custom list, grid, pager, tab and pull-to-refresh views. Three pager tests each build
 * a three-page ItemScrollerViewGroup in its own activity, with a 100 px wide button on page 0.
 * They send hand-made touch sequences, and settle then runs the looper and draws the parent so the
 * scroll position catches up. The last test lays out every widget in one vertical screen. It
 * checks the grid's cell positions, pager page offsets and snapping, the tab's icon swap, a
 * visible list row, and the refreshing text shown after a pull-down.
 */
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The list and pager widgets laid out together in one screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsLayoutTest {

    /**
     * Searches depth-first. A matching TextView that is not shown returns false for that branch,
     * so the search goes on among the later siblings.
     */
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
        // All four events share one down time. The pointer moves from y 1 to 400, well past a
        // small header.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, 400, 0));
    }

    /** Three pages filling the screen, settled on the given page; the first page holds a 100 px button. */
    private static ItemScrollerViewGroup pager(int page) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ItemScrollerViewGroup pager = new ItemScrollerViewGroup(activity);
        for (int i = 0; i < 3; i++) {
            pager.addView(new LinearLayout(activity));
        }
        Button button = new Button(activity);
        button.setOnClickListener(v -> { });
        ((ViewGroup) pager.getChildAt(0)).addView(button, new LinearLayout.LayoutParams(100, 50));
        activity.setContentView(pager);
        // Lays out the activity before snapping, so the pager has a width to scroll by.
        shadowOf(Looper.getMainLooper()).idle();
        pager.snapToScreen(page, 0);
        settle(pager);
        return pager;
    }

    /** Lets a snap run out; drawing the parent moves the pager to the scroller's position. */
    private static void settle(View pager) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View parent = (View) pager.getParent();
        // The bitmap takes its size from the parent, so the parent must already be laid out.
        parent.draw(new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float x, long time) {
        // Every event has down time 0 and y 20. Only the action, x and event time change.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 20, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aSwipeFromAButtonAfterATapOnThePagerIsNoClick() {
        ItemScrollerViewGroup pager = pager(0);
        int[] clicks = {0};
        pager.setOnClickListener(v -> clicks[0]++);
        // A plain tap at x 200 is outside the button and counts as one click on the pager.
        touch(pager, MotionEvent.ACTION_DOWN, 200, 0);
        touch(pager, MotionEvent.ACTION_UP, 200, 50);
        assertEquals(1, clicks[0]);
        // from the button, past the paging slop, then on slowly
        touch(pager, MotionEvent.ACTION_DOWN, 90, 100);
        touch(pager, MotionEvent.ACTION_MOVE, 50, 120);
        touch(pager, MotionEvent.ACTION_MOVE, 40, 140);
        touch(pager, MotionEvent.ACTION_UP, 35, 160);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void aDragBackThatTheCheckerRefusesStillSnapsToAPage() {
        // Starts on page 1 with a checker that always refuses.
        ItemScrollerViewGroup pager = pager(1);
        pager.setScrollChecker(() -> false);
        touch(pager, MotionEvent.ACTION_DOWN, 200, 0);
        // Drags right by 80 px, then back by 10, and lets go at x 270.
        touch(pager, MotionEvent.ACTION_MOVE, 240, 20);
        touch(pager, MotionEvent.ACTION_MOVE, 280, 40);
        touch(pager, MotionEvent.ACTION_MOVE, 270, 60);
        touch(pager, MotionEvent.ACTION_UP, 270, 80);
        settle(pager);
        // After settling, scrollX is exactly one width, so the pager rests on page 1.
        assertEquals(pager.getWidth(), pager.getScrollX());
    }

    @Test
    public void aSlowDragPastTheLastPageReachesTheEnd() {
        // Starts on page 2, the last page.
        ItemScrollerViewGroup pager = pager(2);
        int[] ends = {0};
        pager.setScreenChangeListner(new ItemScrollerViewGroup.ScreenChangeListener() {
            @Override
            public void onScreenChanged(int curIndex, int lastIndex) {
            }

            @Override
            public void onReachEnd() {
                ends[0]++;
            }
        });
        touch(pager, MotionEvent.ACTION_DOWN, 200, 0);
        // Eleven moves 20 ms apart take x from 180 to 160, which is 2 px per step: a slow drag
        // toward a page past the end.
        for (int i = 0; i <= 10; i++) {
            touch(pager, MotionEvent.ACTION_MOVE, 180 - 2 * i, 20 + 20 * i);
        }
        assertTrue(ends[0] > 0);
    }

    @Test
    public void widgetsWorkInALayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);

        // The attributes give six items, three per line, 10 px side padding and 5 px horizontal
        // spacing.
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
        // The measured width equals the screen width with no state bits set.
        assertEquals(width, grid.getMeasuredWidthAndState());
        // Worked example for a 480 px width: cell = (480 - 10 - 20) / 3 = 150. Item 3 starts the
        // second row at 10, and item 5 sits at 10 + 2 × 155 = 320.
        int cell = (width - 2 * 5 - 2 * 10) / 3;
        assertEquals(10, grid.getChildAt(3).getLeft());
        assertEquals(10 + 2 * (cell + 5), grid.getChildAt(5).getLeft());
        // The second row starts below the first.
        assertTrue(grid.getChildAt(3).getTop() >= grid.getChildAt(0).getBottom());

        // one page per width; a snap scrolls to the page when the next frame is drawn
        assertEquals(2 * width, pager.getChildAt(2).getLeft());
        pager.snapToScreen(2, 0);
        screen.draw(new Canvas(Bitmap.createBitmap(width, screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // The scroll only reaches the page after the draw on the line above.
        assertEquals(2 * width, pager.getScrollX());

        tab.setSelected(true);
        // Selecting the tab hides icon and shows icon_af.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.icon_af).getVisibility());

        // The third row is laid out and visible in the 150 px list.
        assertTrue(showsText(list, "row2"));
        // pulled down and let go, the Gable header of the pull-to-refresh views shows the refreshing text
        pullDown(web);
        pullDown(x5);
        // The string dv is the text the header is expected to show while refreshing.
        String refreshing = activity.getString(R.string.dv);
        assertTrue(showsText(web, refreshing));
        assertTrue(showsText(x5, refreshing));
    }
}

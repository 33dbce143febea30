package com.quavafen.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.gardetor.xiongxionghua.R;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.webview.ContentWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

/** GiftActivity asks the server for the banners of its gift type and pages them with dots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftActivityTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Test
    public void giftTypeShowsTheServersBannersAsPagesWithDots() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GiftActivity.class)
                .putExtra(GiftActivity.EXTRA_GIFT_TYPE, 12)
                .putExtra(GiftActivity.EXTRA_START_INDEX, 1);
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
        GiftContainer pages = activity.findViewById(R.id.gift_container);
        // The banners come from the server in the background; the wait needs all three pages and
        // pictures on the first two before anything is drawn.
        LocalServerRule.await(() -> pages.getChildCount() == 3
                && ((ImageView) pages.getChildAt(0)).getDrawable() != null
                && ((ImageView) pages.getChildAt(1)).getDrawable() != null);
        // One idle second lets the scroll to the start page and the hiding of the progress bar
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.gift_progressbar).getVisibility());

        // drawn, the start page is scrolled into the middle, and its dot (the second of three) is lit
        View root = activity.getWindow().getDecorView();
        // The whole window is drawn into a bitmap so that dot and page colours can be read back as
        // pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        assertEquals(1, pages.getCurrentPage());
        // Page n sits at scrollX = n × child width, so page 1 is one child width in.
        assertEquals(pages.getChildWidth(), pages.getScrollX());
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        int dot = activity.getResources().getDimensionPixelSize(R.dimen.gift_indicator_spacing);
        int spacing = dot; // 8dp dots, 8dp apart
        // Vertical centre of the dot row: container bottom, minus the bottom padding, minus half a
        // dot.
        int y = at[1] + pages.getHeight()
                - activity.getResources().getDimensionPixelSize(R.dimen.gift_indicator_bottom_padding) - dot / 2;
        // Three dots and two gaps are centred; with width 1080 and dot 16 px, (1080 − 48 − 32) / 2
        // + 8 = 508 is the first dot's centre, and the second falls at 540.
        int first = at[0] + (pages.getWidth() - 3 * dot - 2 * spacing) / 2 + dot / 2;
        int lit = screen.getPixel(first + dot + spacing, y);
        assertEquals(Color.parseColor("#ffffc107"), lit);
        // An unlit dot must differ from the lit one, or any colour at that spot would pass.
        assertNotEquals(lit, screen.getPixel(first, y));
        // the page on screen shows the server's second picture (green)
        int[] page = new int[2];
        pages.getChildAt(1).getLocationInWindow(page);
        // The centre of page 1 as placed in the window; green is the server's second picture.
        assertEquals(Color.rgb(67, 160, 71), screen.getPixel(page[0] + pages.getChildAt(1).getWidth() / 2, page[1] + pages.getHeight() / 2));

        // tapping it opens its target page
        pages.getChildAt(1).performClick();
        // Tapping a banner closes the gift screen as well as opening its target.
        assertTrue(activity.isFinishing());
        Intent next;
        // Other activities may have been started first, so intents are drained until the web page
        // one; if none comes, next ends null and the test fails below.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !ContentWebViewActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(local.server.baseUrl() + "gift2.html", next.getStringExtra("key_url"));
    }

    /** A list handed in the intent opens on its start page; a drag never leaves the pages, and a short one snaps back. */
    @Test
    public void listExtraOpensOnItsStartPageAndShortDragsSnapBack() {
        // Empty banners are enough here: the list comes from the intent, so the server is never
        // asked.
        ArrayList<CommonBannerInfo> banners = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            banners.add(new CommonBannerInfo());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class)
                .putExtra(GiftActivity.EXTRA_DATA_LIST, banners)
                .putExtra(GiftActivity.EXTRA_START_INDEX, 2);
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
        GiftContainer pages = activity.findViewById(R.id.gift_container);
        // Scroll offset of the last of three pages.
        int last = 2 * pages.getChildWidth();
        settle(activity);
        assertEquals(last, pages.getScrollX());

        // past the touch slop the finger goes 50 px on to the left (past the last page), then 70 px back
        touch(pages, MotionEvent.ACTION_DOWN, 300, 0);
        // Every event shares down time 0, so they form one gesture; 300 to 240 is 60 px, past the
        // slop.
        touch(pages, MotionEvent.ACTION_MOVE, 240, 300);
        touch(pages, MotionEvent.ACTION_MOVE, 190, 600);
        // Dragging beyond the last page leaves the scroll clamped where it was.
        assertEquals(last, pages.getScrollX());
        touch(pages, MotionEvent.ACTION_MOVE, 260, 900);
        // The finger is released 40 px left of where it went down, a short drag, so the container
        // stays on page 2.
        touch(pages, MotionEvent.ACTION_UP, 260, 1200);
        settle(activity);
        assertEquals(2, pages.getCurrentPage());
        assertEquals(last, pages.getScrollX());
    }

    private static void touch(View view, int action, float x, long time) {
        // Down time 0, event time as given, y fixed at 100, no meta state.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the snap run out; a frame is drawn so the container takes the scroller's position. */
    private static void settle(GiftActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}

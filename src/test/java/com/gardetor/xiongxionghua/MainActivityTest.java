/*
 * Each test first calls start, which fills controller and main, the fields the tabs, tabNames and
 * page helpers read. Views are found by id, and waits go through LocalServerRule.await, while
 * looper time is advanced directly through the main looper's shadow.
 */
package com.gardetor.xiongxionghua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavafen.jump.JumpLauncher;
import com.quavafen.push.action.BadgeHandler;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.quavafen.MainService;
import com.quavafen.testing.LocalServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start: splash -> first-run guide -> the server's tabs; tab choice by tap, by jump, and tab badges. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Starts the app from the launcher intent and waits for the server's tabs. */
    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        main = controller.get();
        // Polls until the tab bar holds four children, the number of tabs the tests expect from
        // the local server.
        LocalServerRule.await(() -> tabs().getChildCount() == 4);
    }

    private ViewGroup tabs() {
        return main.findViewById(R.id.main_tabs);
    }

    private List<String> tabNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs().getChildCount(); i++) {
            // Each tab child holds an R.id.title TextView, so the list comes out in tab order.
            names.add(((TextView) tabs().getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private View page(int index) {
        // Pages are children of main_pages in tab order, so page(i) belongs to tab i.
        return ((ViewGroup) main.findViewById(R.id.main_pages)).getChildAt(index);
    }

    @Test
    public void startShowsSplashThenGuideThenServerTabs() {
        start();
        View skip = main.findViewById(R.id.tv_jump);
        LocalServerRule.await(skip::isShown);
        assertEquals(Arrays.asList("推荐", "贷款", "信用卡", "我的"), tabNames());
        assertFalse(main.findViewById(R.id.main_loading).isShown());

        // the system runs the service MainActivity started: the background parts send the active report
        for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if ("action_main_activity_create".equals(service.getAction())) {
                Robolectric.buildService(MainService.class, service).create().startCommand(0, 0);
            }
        }
        // Passes once the server has recorded a request on the app-active report path.
        LocalServerRule.await(() -> !local.server.recorded("loan-statistics/app-active/every").isEmpty());

        // Three seconds of clock remove the splash, whose skip view then is no longer in the
        // hierarchy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(main.findViewById(R.id.tv_jump));
        // first run: the intro pager, its first page set up
        assertTrue(main.findViewById(R.id.animation_layout).isShown());
        View startButton = main.findViewById(R.id.start);
        // The start button is not clickable on the first guide page, and moving to page index 2
        // makes it clickable.
        assertFalse(startButton.isClickable());
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertTrue(startButton.isClickable());
        startButton.performClick();
        // Posted work runs here, before the guide's removal is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(main.findViewById(R.id.view_pager));
        assertTrue(tabs().getChildAt(0).isSelected());
        assertTrue(page(0).isShown());
        assertFalse(page(3).isShown());
    }

    @Test
    public void jumpToMineTabSelectsIt() {
        start();
        // The JSON asks for the main tab "my". The activity it starts is delivered to the running
        // MainActivity as a new intent.
        JumpLauncher.launchUrl(main, "{\"launch\":\"launch_main_tab\",\"launchParams\":{\"tab\":\"my\"}}");
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        // The tab chosen by "my" is the one at index 3, the fourth name, "我的".
        assertTrue(tabs().getChildAt(3).isSelected());
        assertTrue(page(3).isShown());
        assertTrue(main.findViewById(R.id.user_layout).isShown());
        assertFalse(page(0).isShown());
    }

    @Test
    public void pushedBadgeShowsOnItsTabUntilTheTabIsChosen() {
        start();
        MessageInfo message = new MessageInfo();
        message.setResponseType(0);
        // The asserts that follow expect tabid 1001 to be the tab at index 1.
        message.setResponseParams("{\"operate\":11,\"operateParams\":{\"tabid\":1001,\"state\":1,\"timestamp\":"
                + System.currentTimeMillis() + "}}");
        assertTrue(new BadgeHandler(main).handle(message));
        View badge = tabs().getChildAt(1).findViewById(R.id.badge);
        LocalServerRule.await(badge::isShown);

        // Choosing the tab must both show its page and clear its badge.
        tabs().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page(1).isShown());
        assertFalse(page(0).isShown());
        assertFalse(badge.isShown());
    }
}

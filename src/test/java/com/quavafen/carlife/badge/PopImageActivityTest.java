/*
 * Each test builds BadgeInfo values from JSON whose pop image and web target both point at the
 * LocalServerRule server. It passes them to the shared BadgeManager singleton and reads back the
 * intents the Robolectric application recorded as started. setUp clears that singleton before
 * every test, so each test gets a manager made for its own Application. The first test follows one
 * badge in order: before the guide, outside its window, inside it, then the opened
 * PopImageActivity and the click on its image. The second test checks one stored field through
 * mergeBadges and findBadge.
 */
package com.quavafen.carlife.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.fragment.GuideFragment;
import com.quavafen.testing.LocalServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * BadgeManager.updateBadge shows a badge's pop image (PopImageActivity, layout bt) only after the first run
 * (the intro guide's end) and only inside the badge's time window; the image then follows its launch params.
 */
@RunWith(RobolectricTestRunner.class)
public class PopImageActivityTest {

    /**
     * One hour in milliseconds, used to place starttime and endtime an hour either side of now.
     */
    private static final long HOUR = 3600_000L;

    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Before
    public void setUp() throws Exception {
        // BadgeManager keeps the preferences of the first Application; Robolectric makes a new one for every test
        Field instance = BadgeManager.class.getDeclaredField("instance");
        // getDeclaredField plus setAccessible lets the write go through whatever access modifier
        // the field has.
        instance.setAccessible(true);
        // The null target works because the field is static; after this, getInstance no longer
        // hands back the manager holding the earlier Application's preferences.
        instance.set(null, null);
    }

    /**
     * Both bounds are epoch milliseconds. The test treats 0 as an open side: badge(now - HOUR, 0)
     * pops, while badge(now + HOUR, 0) and badge(0, now - 1) do not.
     */
    private BadgeInfo badge(long start, long end) throws Exception {
        // launch_param is stored as a JSON string rather than a nested object; its htmlUrl is the
        // page the final image click must open.
        String launch = new JSONObject().put("launch", "launch_vc_webView")
                .put("launchParams", new JSONObject().put("htmlUrl", local.server.baseUrl() + "tab1.html").put("title", "活动")).toString();
        return new BadgeInfo().parseFrom(new JSONObject().put("action", 1).put("value", "tab1").put("resident", 1)
                .put("state", 1).put("pop_img_url", local.server.baseUrl() + "img/icon.png")
                .put("launch_param", launch).put("starttime", start).put("endtime", end));
    }

    /**
     * A bare FragmentActivity hosts the guide, and its start button is clicked; the test relies on
     * this click to end the first run.
     */
    private static void finishTheGuide() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuideFragment guide = new GuideFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, guide).commitAllowingStateLoss();
        // The transaction is committed asynchronously, so the main looper must be idled before
        // getView() is non-null and the button can be found.
        shadowOf(Looper.getMainLooper()).idle();
        guide.getView().findViewById(R.id.start).performClick();
    }

    @Test
    public void popImageShowsInItsWindowAfterTheFirstRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BadgeManager badges = BadgeManager.getInstance();
        long now = System.currentTimeMillis();
        // This badge is inside its window, yet nothing may start because the guide is not finished
        // yet.
        badges.updateBadge(BadgeManager.BadgeType.MAIN_TAB, badge(now - HOUR, now + HOUR));
        assertNull(shadowOf(app).getNextStartedActivity());

        finishTheGuide();
        // Drops whatever the guide's click started, so the next null check sees only what
        // updateBadge starts.
        shadowOf(app).clearNextStartedActivities();
        // This badge starts an hour from now; the next one ended a millisecond ago, so both are
        // outside the window.
        badges.updateBadge(BadgeManager.BadgeType.MAIN_TAB, badge(now + HOUR, 0));
        badges.updateBadge(BadgeManager.BadgeType.MAIN_TAB, badge(0, now - 1));
        assertNull(shadowOf(app).getNextStartedActivity());

        BadgeInfo inWindow = badge(now - HOUR, 0);
        // The URL is kept now, because showing the pop empties it on the badge, as the next check
        // shows.
        String image = inWindow.getPopImgUrl();
        badges.updateBadge(BadgeManager.BadgeType.MAIN_TAB, inWindow);
        assertEquals("", inWindow.getPopImgUrl());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(PopImageActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(image, shown.getStringExtra(PopImageActivity.IMAGE_URI_KEY));

        PopImageActivity pop = Robolectric.buildActivity(PopImageActivity.class, shown).setup().get();
        assertEquals(R.style.TranslucentTheme, pop.getPackageManager().getActivityInfo(pop.getComponentName(), 0).getThemeResource());
        ImageView imageView = pop.findViewById(R.id.pop_image);
        // The image is fetched from the local server asynchronously, so the test waits for a
        // drawable before clicking.
        LocalServerRule.await(() -> imageView.getDrawable() != null);
        imageView.performClick();
        assertTrue(pop.isFinishing());
        Intent jump;
        // Skips the started intents that carry no key_url until it reaches the web page opened
        // from launch_param.
        do {
            jump = shadowOf(app).getNextStartedActivity();
        } while (jump != null && !jump.hasExtra("key_url"));
        assertEquals(local.server.baseUrl() + "tab1.html", jump.getStringExtra("key_url"));
    }

    @Test
    public void storedBadgesKeepMsgCenterShow() throws Exception {
        // badge() sets neither msg_center_show nor timestamp, so both are added to its serialized
        // JSON.
        JSONObject json = badge(0, 0).toJson().put("msg_center_show", 1).put("timestamp", System.currentTimeMillis());
        // The immutable singleton list is copied into a mutable ArrayList before it is handed to
        // mergeBadges.
        BadgeManager.getInstance().mergeBadges(BadgeManager.BadgeType.MAIN_TAB,
                new ArrayList<>(Collections.singletonList(new BadgeInfo().parseFrom(json))));
        // The lookup uses the same type, action 1 and value "tab1" that badge() writes.
        assertEquals(1, BadgeManager.getInstance().findBadge(BadgeManager.BadgeType.MAIN_TAB, 1, "tab1").getMsgCenterShow());
    }
}

/*
 * Opens DialogActivity from an intent carrying a title, HTML content and action text. It then
 * checks the declared theme, that each view shows its extra, and that a click on the action
 * finishes the activity.
 */
package com.quavafen.carlife.violate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DialogActivity (layout b0), started by its Intent extras: shows title, HTML content and action; the action closes it. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views are filled from
     * the extras before the checks run.
     */
    private DialogActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra(DialogActivity.titleKey, "违章提醒")
                .putExtra(DialogActivity.contentKey, "<p>您有一条新的违章记录</p>")
                .putExtra(DialogActivity.actionKey, "知道了");
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void showsItsExtrasOverTheScreenBelowAndClosesOnAction() throws Exception {
        DialogActivity activity = open();
        // The theme is read from the activity's manifest entry, so this checks the declared theme
        // rather than one set at runtime.
        assertEquals(R.style.TranslucentTheme, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource());
        assertEquals("违章提醒", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("知道了", ((TextView) activity.findViewById(R.id.action)).getText().toString());
        WebView webView = activity.findViewById(R.id.webView);
        // The content goes to the WebView as load data, not as text; the shadow keeps the last
        // data string passed.
        assertEquals("<p>您有一条新的违章记录</p>", shadowOf(webView).getLastLoadData().data);
        // This is checked before the click, so the later isFinishing result comes from the action
        // itself.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.action).performClick();
        assertTrue(activity.isFinishing());
    }
}

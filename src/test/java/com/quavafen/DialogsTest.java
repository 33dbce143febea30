/*
 * Runs two dialog builders inside a Robolectric activity, shows each dialog and checks by view id
 * that the title, text, gravity, picture and button labels set on the builder reached the views.
 * It then clicks the buttons and compares the recorded `which` values. Both tests share the
 * recorder listener, which appends every `which` to `pressed`, so the expected list follows the
 * click order. The prompt dialog's picture comes from the local server through the rule, and the
 * test pumps the main looper until Glide's cross-fade drawable appears.
 */
package com.quavafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.gardetor.xiongxionghua.R;
import com.quavafen.testing.LocalServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** ImageDialog and PromptDialog show title, text, picture and buttons, and report the button pressed. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Starts the local server for each test; only the prompt dialog test uses its base URL, for
     * the picture.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test and
     * holds the clicks in the order they happened.
     */
    private final List<Integer> pressed = new ArrayList<>();

    /**
     * The same listener is passed for every button, so the list shows which button index each
     * click reported.
     */
    private final DialogInterface.OnClickListener recorder = (dialog, which) -> pressed.add(which);

    /**
     * The view for the id is cast to TextView; if the dialog has no such view, getText throws
     * NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void imageDialogShowsItsPartsAndReportsTheButton() {
        // setup() takes the activity through create, start and resume, so the dialog is shown over
        // a resumed activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        ImageDialog dialog = new ImageDialog.ImageDialogBuilder(activity)
                .setTitle("新人礼包").setTitleGravity(Gravity.LEFT)
                .setContent("首笔借款免息")
                .setImage(picture, 2f)
                .setFirstButton("以后再说", recorder).setFirstButtonColor(Color.GRAY)
                .setSecondButton("立即领取", recorder).setSecondButtonColor(Color.RED)
                .create();
        dialog.show();

        assertEquals("新人礼包", text(dialog, R.id.title));
        // The mask keeps only the horizontal bits, so vertical gravity from the layout does not
        // affect the check: LEFT (0x03) combined with CENTER_VERTICAL (0x10) gives 0x13, and 0x13
        // & 0x07 is 3 again.
        assertEquals(Gravity.LEFT, ((TextView) dialog.findViewById(R.id.title)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("首笔借款免息", text(dialog, R.id.tv_content));
        // assertSame passes only if the ImageView's BitmapDrawable holds the very Bitmap object
        // given to setImage, not a scaled copy.
        assertSame(picture, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_pic)).getDrawable()).getBitmap());
        assertEquals("以后再说", text(dialog, R.id.btn1));
        assertEquals("立即领取", text(dialog, R.id.btn2));
        // each button keeps its own colour
        assertNotSame(dialog.findViewById(R.id.btn1).getBackground(), dialog.findViewById(R.id.btn2).getBackground());

        // The second button is clicked first, so BUTTON_POSITIVE (-1) must be recorded before
        // BUTTON_NEGATIVE (-2), the value the first button reports.
        dialog.findViewById(R.id.btn2).performClick();
        dialog.findViewById(R.id.btn1).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), pressed);
    }

    @Test
    public void promptDialogLoadsItsPictureAndReportsTheButton() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromptDialog.PromptDialogBuilder builder = new PromptDialog.PromptDialogBuilder(activity)
                .setTitle("额度提升").setContent("完善资料可提升额度")
                .setImageUrl(local.server.baseUrl() + "img/gift1.png")
                .setSeeListener(recorder).setIgnoreListener(recorder);
        // The builder is kept so that a second dialog with the same listeners can be created after
        // the first one is dismissed.
        PromptDialog dialog = builder.create();
        dialog.show();

        assertEquals("额度提升", text(dialog, R.id.tv_title));
        assertEquals("完善资料可提升额度", text(dialog, R.id.tv_content));
        ImageView picture = dialog.findViewById(R.id.iv_pic);
        // Glide sizes the view on a frame, loads from the server and cross-fades from the placeholder
        for (int i = 0; i < 500 && !(picture.getDrawable() instanceof TransitionDrawable); i++) {
            // At most 500 rounds of 100 ms looper time plus 20 ms real sleep. idleFor runs the
            // paused main looper, and the sleep gives the loader's background threads time to
            // work. If the drawable never arrives, the cast below fails with ClassCastException.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Layer 1 of the TransitionDrawable is the image the fade ends on, so this checks that the
        // loaded bitmap replaced the placeholder.
        assertTrue(((TransitionDrawable) picture.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
        // The button labels are not set on the builder; they come from string resources.
        assertEquals(activity.getString(R.string.misc_see), text(dialog, R.id.btn_see));
        assertEquals(activity.getString(R.string.misc_ignore), text(dialog, R.id.btn_ignore));

        dialog.findViewById(R.id.btn_see).performClick();
        // The see button reports BUTTON_POSITIVE and closes the dialog; the ignore button does the
        // same with BUTTON_NEGATIVE.
        assertFalse(dialog.isShowing());
        // create() on the kept builder gives a new dialog with the same listeners, so the second
        // click adds to the same list.
        PromptDialog again = builder.create();
        again.show();
        again.findViewById(R.id.btn_ignore).performClick();
        assertFalse(again.isShowing());
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), pressed);
    }
}

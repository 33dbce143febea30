/*
 * Drives AddMorePictureComp inside a plain Activity whose shadow records started activities. The
 * add tile starts the picker for request 103 with the max count. The picker's answer is fed
 * straight into grid.onActivityResult. Thumbnails decode on the main looper, so settle keeps the
 * looper running until they appear. Clicking a thumbnail starts the viewer for request 105 with
 * that thumbnail's position.
 */
package com.quavafen.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.quavafen.gallery.CompFullScreenViewActivity;
import com.quavafen.imagechoose.ImageChooseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The picture grid: the add tile opens the picker, picked files show as thumbnails that open the viewer. */
@RunWith(RobolectricTestRunner.class)
public class AddMorePictureCompTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void twoPickedFilesShowAsTwoThumbnails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every launch the grid makes goes through this activity, which its shadow records.
        AddMorePictureComp grid = new AddMorePictureComp(activity);
        grid.setNumColumns(3);
        activity.setContentView(grid);
        // With a limit of 2, the add tile is gone once two pictures are shown.
        grid.setMaxCount(2);
        grid.setActivityForDefaultAdd(activity);
        // Before anything is picked, the grid holds only the add tile.
        settle(() -> grid.getChildCount() == 1);

        // the add tile opens the picker for request 103
        grid.getChildAt(0).performClick();
        // The picker is started for result, so it is read from the activity shadow's for-result
        // queue.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageChooseActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(103, picker.requestCode);
        // The picker gets the grid's maximum count.
        assertEquals(2, picker.intent.getIntExtra(ImageChooseActivity.KEY_MAX_COUNT, 0));

        // the picker answers with two files: with maxCount reached there is no add tile
        ArrayList<String> picked = new ArrayList<>();
        // Real PNG files are copied into a temporary folder, so the thumbnails decode actual
        // images.
        for (String name : new String[]{"gift1.png", "gift2.png"}) {
            File file = new File(folder.getRoot(), name);
            Files.copy(Paths.get("stubs/server-data/www/img", name), file.toPath());
            picked.add(file.getAbsolutePath());
        }
        // Calls the grid's own handler with the picker's extras, without a picker activity
        // returning.
        grid.onActivityResult(103, new Intent()
                .putStringArrayListExtra(ImageChooseActivity.KEY_SELECT_IMAGE_PATHS, picked)
                .putExtra(ImageChooseActivity.KEY_EDIT_TYPE, 0));
        // Loading is done when both children hold decoded BitmapDrawables, not just when two views
        // exist.
        settle(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) grid.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
        // getIconPath returns the paths in picked order.
        assertEquals(Arrays.asList(picked.get(0), picked.get(1)), Arrays.asList(grid.getIconPath()));

        // the second thumbnail opens the viewer on the second picture
        grid.getChildAt(1).performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CompFullScreenViewActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(105, viewer.requestCode);
        // The position is zero-based, so the second thumbnail passes 1.
        assertEquals(1, viewer.intent.getIntExtra(CompFullScreenViewActivity.positionKey, -1));
    }

    /** Runs the main looper (layout passes, image loader answers) until the condition holds. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds. Each round advances the main looper by 50 ms and sleeps 20 ms so
        // background loaders can post. That is at most about 25 s of looper time and 10 s of real
        // time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Fails the test if the condition never held.
        assertTrue(condition.getAsBoolean());
    }
}

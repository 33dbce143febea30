/*
 * Drives CompFullScreenViewActivity only through its intent extras and the views in its layout.
 * Local pictures are copies of the server's PNGs kept in a TemporaryFolder; online pictures are
 * served by LocalServerRule. One test pages two local files, deletes the shown one and reads the
 * result intent. Another starts the viewer with no extras at all. The third saves a downloaded
 * page into Constants.PICTURE_DIR and compares the new file byte for byte with the served one.
 */
package com.quavafen.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gardetor.xiongxionghua.R;
import com.quavafen.common.config.Constants;
import com.quavafen.testing.LocalServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The full-screen picture viewer: pages, delete, save. */
@RunWith(RobolectricTestRunner.class)
public class CompFullScreenViewActivityTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A picture file on the phone (a copy of one of the server's PNGs). */
    private String picture(String name) throws Exception {
        // Each copy lives in the rule's temporary folder, so it is removed after the test.
        File file = new File(folder.getRoot(), name);
        Files.copy(local.server.dataFile("www/img/" + name).toPath(), file.toPath());
        return file.getAbsolutePath();
    }

    @Test
    public void showsTwoLocalPicturesAndReturnsTheDeletedOne() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(picture("gift1.png"), picture("gift2.png")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompFullScreenViewActivity.class)
                .putExtra(CompFullScreenViewActivity.iconPathKey, new ArrayList<>(paths))
                .putExtra(CompFullScreenViewActivity.hideDelButtonKey, false)
                .putExtra(CompFullScreenViewActivity.onlineKey, false)
                .putExtra(CompFullScreenViewActivity.positionKey, 1)
                .putExtra(CompFullScreenViewActivity.typeKey, CompFullScreenViewActivity.TYPE_SECOND);
        Activity viewer = Robolectric.buildActivity(CompFullScreenViewActivity.class, intent).setup().get();
        GalleryViewPager pager = viewer.findViewById(R.id.fullscreen_pager);
        assertEquals(2, pager.getChildCount());
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < 2; i++) {
            Drawable shown = ((CompFullScreenTouchImageView) pager.getChildAt(i)).getDrawable();
            // The shadow bitmap records the file it was decoded from, which ties each page, in
            // order, to its path.
            assertEquals(paths.get(i), shadowOf(((BitmapDrawable) shown).getBitmap()).getCreatedFromPath());
        }

        // The delete acts on the shown page, index 1, which leaves one page; that path is the one
        // later reported as deleted.
        viewer.findViewById(R.id.fullscreen_pic_delete_button).performClick();
        assertEquals(1, pager.getChildCount());
        // Going back finishes the viewer with RESULT_OK, the deleted paths under
        // "deleteIconPaths", and the type it was started with.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(Arrays.asList(paths.get(1)), result.getStringArrayListExtra("deleteIconPaths"));
        assertEquals(CompFullScreenViewActivity.TYPE_SECOND, result.getIntExtra(CompFullScreenViewActivity.typeKey, 0));
    }

    @Test
    public void withoutPathsTheViewerShowsNoPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompFullScreenViewActivity.class);
        Activity viewer = Robolectric.buildActivity(CompFullScreenViewActivity.class, intent).setup().get();
        // Without iconPathKey the pager has no pages, and the viewer still starts.
        assertEquals(0, ((GalleryViewPager) viewer.findViewById(R.id.fullscreen_pager)).getChildCount());
    }

    @Test
    public void saveCopiesTheShownPictureToThePictureFolder() throws Exception {
        // Both URLs point at the local server; only the save button is switched on, so the other
        // extras keep their defaults.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(
                local.server.baseUrl() + "img/gift1.png", local.server.baseUrl() + "img/gift3.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompFullScreenViewActivity.class)
                .putExtra(CompFullScreenViewActivity.iconPathKey, urls)
                .putExtra(CompFullScreenViewActivity.showSaveButtonKey, true);
        Activity viewer = Robolectric.buildActivity(CompFullScreenViewActivity.class, intent).setup().get();
        GalleryViewPager pager = viewer.findViewById(R.id.fullscreen_pager);
        // The save copies the shown page, so the test waits until page 0 has its downloaded
        // bitmap.
        LocalServerRule.await(() -> ((CompFullScreenTouchImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        File dir = new File(Constants.PICTURE_DIR);
        File[] before = dir.listFiles();
        // listFiles returns null when the folder does not exist yet; that case counts as 0 files.
        int known = before == null ? 0 : before.length;

        viewer.findViewById(R.id.fullscreen_pic_save_button).performClick();
        // The save finishes asynchronously; the wait ends when exactly one more file is present.
        LocalServerRule.await(() -> dir.listFiles() != null && dir.listFiles().length == known + 1);
        File saved = null;
        for (File f : dir.listFiles()) {
            // The saved file is the one not listed before; File equality compares paths.
            if (before == null || !Arrays.asList(before).contains(f)) {
                saved = f;
            }
        }
        byte[] served = Files.readAllBytes(local.server.dataFile("www/img/gift1.png").toPath());
        // The content must match gift1.png, the picture at index 0 that was shown when save was
        // pressed.
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }
}

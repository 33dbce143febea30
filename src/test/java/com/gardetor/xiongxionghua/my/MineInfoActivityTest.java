/*
 * Tests the Mine info screen as reached through the app: each test logs in as 13800005678 on the
 * local server, opens the Mine tab, taps its header and builds MineInfoActivity from the intent
 * that tap started. The checks cover the shown nickname and masked phone, a nickname saved through
 * NickActivity and the server, clearing the cache, logout after confirmation, and an avatar
 * picked, cropped, uploaded and shown. page stays bound to the Mine tab so that each test can see
 * the header follow changes made here.
 */
package com.gardetor.xiongxionghua.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.fragment.MyFragmentTest;
import com.gardetor.xiongxionghua.tracking.CacheUtil;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.quavafen.account.service.AccountManager;
import com.quavafen.account.service.AccountManagerTest;
import com.quavafen.server.AccountEndpoints;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.util.file.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Mine info, opened from the Mine header after login: nickname and phone, nickname change, cache, logout, avatar. */
@RunWith(RobolectricTestRunner.class)
public class MineInfoActivityTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * The Mine tab's page from the main screen, kept so that tests can see the header change after
     * actions taken in the info screen.
     */
    private View page;
    private MineInfoActivity info;

    /** Logs in as 13800005678, opens the Mine tab and taps its header. */
    @Before
    public void openMineInfo() throws Exception {
        // Login has to come before openMine, so that the Mine page already shows the user's name
        // when the test asserts it.
        AccountManagerTest.renew();
        MyFragmentTest.login(local.server, "13800005678");
        page = MyFragmentTest.openMine();
        assertEquals("用户5678", MyFragmentTest.header(page));
        page.findViewById(R.id.user_layout).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric only records the started intent, so the activity is built from it here.
        info = Robolectric.buildActivity(MineInfoActivity.class, intent).setup().get();
        // Draining these requests leaves each test's queue holding only the requests its own
        // clicks make.
        while (shadowOf(info).getNextStartedActivityForResult() != null) {
            // what was started before this screen
        }
    }

    private String text(int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheNicknameAndTheMaskedPhone() {
        assertEquals("用户5678", text(R.id.nick));
        // The phone keeps its first three and last four digits, with the middle four shown as
        // asterisks.
        assertEquals("138****5678", text(R.id.phone));
    }

    @Test
    public void aNewNicknameIsSavedOnTheServerAndShownInTheHeader() throws Exception {
        info.findViewById(R.id.nick_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        // The nickname editor is started for result with request code 0x11, which is 17.
        assertEquals(0x11, asked.requestCode);
        NickActivity nick = Robolectric.buildActivity(NickActivity.class, asked.intent).setup().get();
        EditText input = nick.findViewById(R.id.et_nick);
        assertEquals("用户5678", input.getText().toString());

        // A name made only of spaces counts as empty: the editor stays open and shows a toast.
        input.setText("  ");
        nick.findViewById(R.id.btn_save).performClick();
        assertFalse(nick.isFinishing());
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        input.setText("小熊猫");
        nick.findViewById(R.id.btn_save).performClick();
        assertTrue(nick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        // The editor's result is fed back to the info screen by hand, with the same intent it was
        // started with.
        shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(nick).getResultIntent());

        LocalServerRule.await(() -> "小熊猫".equals(MyFragmentTest.header(page)));
        assertEquals("小熊猫", text(R.id.nick));
        // The new nickname is also saved on the server, in the session of the current token.
        assertEquals("小熊猫", AccountEndpoints.sessionUser(local.server, AccountManager.getInstance().getToken()).getString("nickname"));
    }

    @Test
    public void clearingTheCacheShowsTheNewSize() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pages/old.bin");
        cached.getParentFile().mkdirs();
        // A 3000-byte file inside the app cache, placed before the screen is built so that the
        // size it shows includes the file.
        Files.write(cached.toPath(), new byte[3000]);
        info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        long size = CacheUtil.getCacheSize();
        // Other cached files can add to the size, so only a lower bound is checked.
        assertTrue(size >= 3000);
        assertEquals(FileUtils.formatSize(size), text(R.id.cache));

        info.findViewById(R.id.cache_layout).performClick();
        confirm();
        assertFalse(cached.exists());
        // Once cleared, the size is shown as 0KB, and the placed file is gone.
        assertEquals("0KB", text(R.id.cache));
    }

    @Test
    public void loggingOutAfterConfirmingReturnsTheLoggedOutHeader() {
        // The token is saved before logout so the server can be asked afterwards whether that
        // session still exists.
        String token = AccountManager.getInstance().getToken();
        info.findViewById(R.id.logout).performClick();
        assertEquals("确定要退出当前账号吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        LocalServerRule.await(info::isFinishing);
        // Logout ends the session on the server, and the Mine header goes back to its logged-out
        // text.
        assertNull(AccountEndpoints.sessionUser(local.server, token));
        assertEquals("点击登录", MyFragmentTest.header(page));
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAvatarPickedFromAFileIsUploadedAndShown() throws Exception {
        // a gallery answer with no file behind it: nothing to crop
        info.findViewById(R.id.avatar_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A content Uri that no file stands behind: no crop is started, and a toast is shown
        // instead.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        assertNull(shadowOf(info).getNextStartedActivityForResult());
        assertEquals("没有可用的应用", ShadowToast.getTextOfLatestToast());

        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        // A real image from the server's data files is used so that the upload can be compared
        // byte for byte.
        byte[] image = Files.readAllBytes(new File("stubs/server-data/www/img/mine-help.png").toPath());
        Files.write(picked.toPath(), image);
        info.findViewById(R.id.avatar_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pick = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // A picked file goes to the crop action, which gets the picked file's Uri as its data.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // the cropper writes its output where it was asked to
        String cropped = ((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The image is written to the crop request's EXTRA_OUTPUT path, and the result comes back
        // with no data, so the app has to read the output path.
        Files.write(new File(cropped).toPath(), image);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);

        ImageView header = page.findViewById(R.id.avatar);
        LocalServerRule.await(() -> header.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
        // The local account keeps the cropped file's path as a file URL, while the server keeps
        // its own URL for the upload.
        assertEquals("file://" + cropped, AccountManager.getInstance().getUserInfo().getAvatarUrl());
        String url = AccountEndpoints.sessionUser(local.server, AccountManager.getInstance().getToken()).getString("avatar");
        // The server's avatar URL must serve exactly the bytes that were written.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Profile page that shows the signed-in user's avatar, nickname, phone and cache size, and offers
 * logout, cache clearing, avatar change and nickname change. Every account action goes through the
 * AccountManager singleton; its results come back as messages to a Handler that is registered in
 * onCreate and unregistered in onDestroy. An avatar change runs camera (request 2) or gallery
 * (request 3), then crop (request 4), then upload. The file path for each step is kept in
 * currentIconPath, which is saved across activity recreation. A nickname edited in NickActivity
 * comes back through REQUEST_CODE_NICK.
 */
package com.gardetor.xiongxionghua.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.tracking.CacheUtil;
import com.gardetor.xiongxionghua.tracking.ProgressDialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.service.AccountManager;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.debug.DebugConfig;
import com.quavafen.common.config.Constants;
import com.quavafen.imagechoose.ImageChooseUtils;
import com.quavafen.res.PhoneUtils;
import com.quavafen.statistics.StatisticsReporter;
import com.quavafen.util.file.FileUtils;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.util.image.ImagePathUtils;

import java.io.File;

/**
 * 我的页面
 * 
 */
public class MineInfoActivity extends AppCompatActivity implements View.OnClickListener {
   
    /**
     * Equals 17, so it stays apart from request codes 2, 3 and 4 used by the avatar flow.
     */
    private static final int REQUEST_CODE_NICK = 0x11;
    
    /**
     * Null when no user is signed in; the avatar, nickname and cache rows are only wired up when
     * it is set.
     */
    private UserInfo userInfo;
    
    private DisplayImageOptions avatarOptions;

    /**
     * Stays null until refreshUserInfo finds a user, and updateCacheSize does nothing until then.
     */
    private TextView cacheSizeView;

    /**
     * Target file of the current camera or crop step; it must outlive recreation of this activity
     * while the camera or crop screen is in front.
     */
    private String currentIconPath;
    
    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs);
        // initViews runs refreshUserInfo, which assigns cacheSizeView; that must happen before
        // updateCacheSize below, or the size would not be shown.
        initViews();
        setupHandler();
        restoreIconPath(savedInstanceState);
        updateCacheSize(CacheUtil.getCacheSize());
        StatisticsReporter.getInstance().reportEvent("mine", "view", "mine", -1, null);
    }
    
    private void setupHandler() {
        // Created on the main thread in onCreate, so account results are handled on the UI thread.
        handler = new Handler() {
            
            @Override
            public void handleMessage(Message msg) {
                
                // 账户模块发来的结果消息
                switch (msg.what) {

                    case 11010:
                        ProgressDialogUtil.dismissProgress(MineInfoActivity.this);
                        Toast.makeText(getApplicationContext(), R.string.d6, Toast.LENGTH_SHORT).show();
                        // Closes this page after the toast.
                        finish();
                        break;

                    case 11011:
                        ProgressDialogUtil.dismissProgress(MineInfoActivity.this);
                        Toast.makeText(getApplicationContext(), R.string.d5, Toast.LENGTH_SHORT).show();
                        break;

                    case 11012:
                        ProgressDialogUtil.dismissProgress(MineInfoActivity.this);
                        // 11012 and 11014 both reload the views from AccountManager and show the
                        // same toast.
                        refreshUserInfo();
                        Toast.makeText(getApplicationContext(), R.string.da, Toast.LENGTH_SHORT).show();
                        break;

                    case 11013:
                        ProgressDialogUtil.dismissProgress(MineInfoActivity.this);
                        // msg.obj goes to NetErrorHandler unchanged to choose the error text.
                        NetErrorHandler.showError(getApplicationContext(), msg.obj);
                        break;

                    case 11014:
                        ProgressDialogUtil.dismissProgress(MineInfoActivity.this);
                        refreshUserInfo();
                        Toast.makeText(getApplicationContext(), R.string.da, Toast.LENGTH_SHORT).show();
                        break;

                    case 11015:
                        ProgressDialogUtil.dismissProgress(MineInfoActivity.this);
                        Toast.makeText(getApplicationContext(), R.string.d_, Toast.LENGTH_SHORT).show();
                        break;

                    case 11016:
                        refreshUserInfo();
                        break;
                }
            }
        };
        // Registration lets AccountManager post results to this page; onDestroy undoes it.
        AccountManager.getInstance().registerHandler(handler);
    }
    
    private void initViews() {
        // One placeholder drawable serves for loading, empty URL and failure; the avatar is drawn
        // as a circle with a 1dp white border and cached in memory and on disk.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.e0)
                .showImageForEmptyUri(R.drawable.e0)
                .showImageOnFail(R.drawable.e0)
                .displayer(new CircleBitmapDisplayer(Color.WHITE, DensityUtils.dpToPx(1.0f)))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Logout is always clickable; the other rows only get listeners in refreshUserInfo when a
        // user exists.
        findViewById(R.id.logout).setOnClickListener(this);
        
        refreshUserInfo();
    }
    
    /**
     * 显示退出账户对话框
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.d4);
        builder.setMessage(R.string.d3);
        builder.setPositiveButton(R.string.bo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog stays up until a handler message dismisses it.
                ProgressDialogUtil.showProgress(MineInfoActivity.this);
                AccountManager.getInstance().logout();
            }
        });
        builder.setNegativeButton(R.string.b2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    /**
     * 显示清理缓存对话框
     */
    private void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.el);
        builder.setMessage(R.string.ek);
        builder.setPositiveButton(R.string.bo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The size returned by clearCache is shown at once; zero shows the empty-cache
                // text.
                long size = CacheUtil.clearCache();
                updateCacheSize(size);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.b2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    /**
     * 头像点击
     */
    protected void onAvatarClicked() {
        // Without loaded user info the tap does nothing.
        if (userInfo != null) {
            showPhotoPickDialog();
        }
    }
    
    /** 显示选择头像的对话框 */
    private void showPhotoPickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.d1))
                .setItems(R.array.a, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                        boolean started = false;
                        // Item 0 opens the gallery (request 3); any other item opens the camera
                        // (request 2).
                        switch (which) {
                            case 0:
                                started = ImageChooseUtils.pickImage(MineInfoActivity.this, 3);
                                break;
                            default:
                                // The path is stored before the camera starts, so the request-2
                                // result knows which file to crop.
                                currentIconPath = Constants.IMAGE_DIR + File.separator
                                        + ImageChooseUtils.createImageFileName();
                                started = ImageChooseUtils.takePhoto(MineInfoActivity.this, 2,
                                        currentIconPath);
                                break;
                        }
                        
                        // Toast when neither the gallery nor the camera could be launched.
                        if (!started) {
                            Toast.makeText(getApplicationContext(), R.string.d8, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
        builder.create().show();
    }
    
    /**
     * 昵称点击
     */
    protected void showNickEditDialog() {
        if (userInfo != null) {
            String nick = userInfo.getNickName();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText nickInput = new EditText(this);
            nickInput.setFocusable(true);
            nickInput.setFocusableInTouchMode(true);
            nickInput.setText(nick);
            nickInput.setHint(R.string.d0);
            // Input length is capped at NickActivity.MAX_LENGTH, the same limit NickActivity uses.
            nickInput.setFilters(new InputFilter[] {
                    new 
                    InputFilter.LengthFilter(NickActivity.MAX_LENGTH)
            });
            if (nick != null && !TextUtils.isEmpty(nick)) {
                // Places the cursor at the end of the current nickname.
                nickInput.setSelection(nick.length());
            }
            builder.setTitle(R.string.cz);
            builder.setView(nickInput);
            builder.setPositiveButton(R.string.bo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (userInfo != null) {
                        String newNick = null;
                        Editable editable = nickInput.getEditableText();
                        if (editable != null) {
                            newNick = editable.toString();
                        }
                        // A blank or whitespace-only entry is refused with a toast. An update is
                        // sent only when the trimmed text differs from the current nickname, but
                        // the untrimmed text is what gets saved. For example, "Bob " with current
                        // "Bob" sends nothing, while "Ann " with current "Bob" saves "Ann ".
                        if (newNick == null || TextUtils.isEmpty(newNick.trim())) {
                            Toast.makeText(getApplicationContext(), R.string.d9,
                                    Toast.LENGTH_SHORT).show();
                        } else if (!newNick.trim().equals(userInfo.getNickName())) {
                            ProgressDialogUtil.showProgress(MineInfoActivity.this);
                            // The new UserInfo is built from the current one and carries only the
                            // changed nickname; the views refresh when the handler receives the
                            // result.
                            UserInfo newUserInfo = new UserInfo(userInfo);
                            newUserInfo.setNickName(newNick);
                            AccountManager.getInstance().updateUserInfo(newUserInfo);
                        }
                    }
                }
            });
            builder.setNegativeButton(R.string.b2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    
    /**
     * 更新缓存大小
     */
    private void updateCacheSize(long size) {
        if (cacheSizeView != null) {
            // Zero shows a fixed text resource, and any other size is formatted by FileUtils.
            if (size == 0l) {
                cacheSizeView.setText(R.string.em);
            } else {
                cacheSizeView.setText(FileUtils.formatSize(size));
            }
            // Outside debug builds a non-zero size is hidden, so only the zero text is visible;
            // debug builds always show the label.
            if (!DebugConfig.isDebug() && size != 0l) {
                cacheSizeView.setVisibility(View.INVISIBLE);
            } else {
                cacheSizeView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Read again from AccountManager on every call, so update messages from the handler show
        // the latest data.
        userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Row listeners are attached only here, so with no user the avatar, nickname and cache
            // rows do not respond.
            findViewById(R.id.avatar_layout).setOnClickListener(this);
            imageLoader.displayImage(userInfo.getAvatarUrl(), (ImageView) findViewById(R.id.avatar),
                    avatarOptions);
            
            findViewById(R.id.nick_layout).setOnClickListener(this);
            TextView nickView = (TextView) findViewById(R.id.nick);
            String nick = userInfo.getNickName();
            // An empty or missing nickname shows the same placeholder text as an empty phone.
            if (null != nick && !TextUtils.isEmpty(nick)) {
                nickView.setText(nick);
            } else {
                nickView.setText(R.string.d7);
            }
            
            TextView phoneView = (TextView) findViewById(R.id.phone);
            String phone = userInfo.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                phoneView.setText(PhoneUtils.format(phone));
            } else {
                phoneView.setText(R.string.d7);
            }

            findViewById(R.id.cache_layout).setOnClickListener(this);
            // The only place cacheSizeView is assigned.
            cacheSizeView = (TextView) findViewById(R.id.cache);
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and currentIconPath keeps its last value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照返回
                case 2:
                    // 获取裁剪图片的尺寸
                    int width = getResources().getDimensionPixelSize(R.dimen.el);
                    // 裁剪图片
                    String oldIconPath = currentIconPath;
                    // The crop reads the camera file (oldIconPath) and writes to a new file, whose
                    // path replaces currentIconPath for the request-4 result.
                    currentIconPath = Constants.IMAGE_DIR + File.separator
                            + ImageChooseUtils.createImageFileName();
                    
                    // The same width is used for both sizes, so the crop is square; if the crop
                    // cannot start, a toast is shown.
                    if (!ImageChooseUtils.startCrop(this, 4, Uri.fromFile(
                            new File(oldIconPath)), width, width, currentIconPath)) { 
                        Toast.makeText(getApplicationContext(), R.string.d8, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    
                    break;
                case 3:
                    Uri uri = data.getData();
                    // Turns the gallery URI into a file path; null skips the crop, leaves result
                    // false and shows the toast.
                    String filePath = ImagePathUtils.getPathFromUri(getApplicationContext(), uri);
                    boolean result = false;
                    if (filePath != null) {
                        // Reuses the width variable declared in case 2, since all cases of a
                        // switch share one scope.
                        width = getResources().getDimensionPixelSize(R.dimen.el);
                        currentIconPath = Constants.IMAGE_DIR + File.separator
                                + ImageChooseUtils.createImageFileName();
                        result = ImageChooseUtils.startCrop(this, 4, Uri.fromFile(
                                new File(filePath)), width, width, currentIconPath);
                    }
                    
                    if (!result) {
                        Toast.makeText(getApplicationContext(), R.string.d8, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 4:
                    try {
                        // Uploads the cropped file written to currentIconPath; any exception is
                        // caught and shown as a toast.
                        uploadAvatar(currentIconPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.d2, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case REQUEST_CODE_NICK: {
                    if (null != data) {
                        // An empty nickname is ignored. No progress dialog is shown on this path;
                        // the handler refreshes the views when the update lands.
                        String nick = data.getStringExtra(NickActivity.EXTRA_NICK);
                        if (!TextUtils.isEmpty(nick)) {
                            final UserInfo newUserInfo = new UserInfo(this.userInfo);
                            newUserInfo.setNickName(nick);
                            AccountManager.getInstance().updateUserInfo(newUserInfo);
                        }
                    }
                    break;
                }
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreIconPath.
        outState.putString("key_current_icon_path", currentIconPath);
    }
    
    private void restoreIconPath(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Only a recreated activity has saved state; on a fresh start currentIconPath stays
            // null.
            currentIconPath = savedInstanceState.getString("key_current_icon_path", null);
        }
    }
    
    private void uploadAvatar(String path) {
        // Needs a non-empty path and a loaded user; otherwise nothing is sent. The result comes
        // back as a handler message.
        if (path != null && !TextUtils.isEmpty(path) && userInfo != null) {
            AccountManager.getInstance().uploadAvatar(path);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before nulling the field stops AccountManager posting to a destroyed page.
        AccountManager.getInstance().unregisterHandler(handler);
        handler = null;
    }
    
    @Override
    public void onClick(View v) {
        
        // Each clickable row uses this activity as its listener, so the view id selects the
        // action.
        switch (v.getId()) {
            
            case R.id.avatar_layout:
                onAvatarClicked();
                break;
            case R.id.nick_layout:
                // The nickname row opens NickActivity; its result comes back in onActivityResult
                // under REQUEST_CODE_NICK.
                startActivityForResult(new Intent(this, NickActivity.class), REQUEST_CODE_NICK);
                break;
            case R.id.cache_layout:
                showClearCacheDialog();
                break;
            case R.id.logout:
                showLogoutDialog();
                break;
        }
    }
    
}

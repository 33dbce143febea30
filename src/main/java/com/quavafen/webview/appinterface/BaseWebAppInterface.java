/*
 * Implements the JS bridge methods shared by the system and X5 subclasses, which supply the
 * WebView-specific parts (loadJs, refresh switch, page events, view release) through abstract
 * hooks. Most bridge calls hop to the main thread through runOnUiThread and then forward to the
 * ActionBarCallback found on the Fragment container or the Activity; stopRefresh instead posts to
 * the Handler. Image choosing and editing start other screens, and buildImageResultScript turns
 * their results into page script. The page writes the back and close interception flags, and the
 * host reads them. After destory(), calls that need the Activity or views are dropped.
 */
package com.quavafen.webview.appinterface;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.gardetor.xiongxionghua.c.PayCallback;
import com.gardetor.xiongxionghua.c.PayManager;
import com.gardetor.xiongxionghua.c.b.PayInfo;
import com.quavafen.base.activity.ActionBarCallback;
import com.quavafen.base.net.BaseApi;
import com.quavafen.gallery.CompFullScreenViewActivity;
import com.quavafen.imagechoose.ImageChooseUtils;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.res.AppUtils;
import com.quavafen.res.ImageCompressUtils;
import com.quavafen.webview.ItemViewFactory;
import com.quavafen.webview.message.WebMessageCenter;
import com.quavafen.webview.message.WebMessageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 网页JS接口"Platform"的公共部分，WebAppInterface（系统WebView）和X5WebAppInterface（X5 WebView）继承。
 * 网页通过它操作所在的容器：容器是Fragment时通过setContainer给出，否则是Activity本身
 * （实现ActionBarCallback / WebViewListener / WebViewContainer）。
 */
public abstract class BaseWebAppInterface {

    /** 选图结果的请求码，结果回调javascript:imageChoosed() */
    public static final int REQUEST_CODE_CHOOSE_IMAGES = 103;
    /** 编辑（删除）图片的请求码，结果回调javascript:removeChoosedImages() */
    public static final int REQUEST_CODE_EDIT_IMAGES = 105;
    /** 通知容器停止下拉刷新 */
    public static final int WHAT_STOP_REFRESH = -1;

    /**
     * Cleared to null by destory(), so every use checks it first or works through a local copy.
     */
    protected Activity activity;
    /**
     * Set by the container; stopRefresh only works once a Handler has been given.
     */
    protected Handler callBackHandler;
    /**
     * When set, it takes priority over the Activity when looking up the ActionBarCallback.
     */
    protected Fragment container;

    /**
     * Written by the page on the JS bridge thread and read by the host on the main thread, so the
     * two flags are volatile to keep the new value visible across threads.
     */
    private volatile boolean interceptBackPress = false;
    private volatile boolean interceptClose = false;

    public BaseWebAppInterface(Activity activity) {
        this.activity = activity;
    }

    public void setCallBackHandler(Handler handler) {
        this.callBackHandler = handler;
    }

    public void setContainer(Fragment fragment) {
        this.container = fragment;
    }

    /** 返回键是否交给网页处理（javascript:onBackPressed()） */
    public boolean isInterceptBackPress() {
        return interceptBackPress;
    }

    /** 关闭按钮是否交给网页处理（javascript:onClose()） */
    public boolean isInterceptClose() {
        return interceptClose;
    }

    /** 标题栏模式和颜色交给容器 */
    protected abstract void dispatchPageEvent(int mode, String iconColor, String textColor,
                                              String backgroundColor, String titleImg, String scrolledColor);

    /** 下拉刷新开关 */
    protected abstract void applyRefreshEnable(boolean enable);

    /** 释放WebView相关的引用 */
    protected abstract void releaseViews();

    /**
     * The Fragment container is checked before the Activity. A fragment that implements
     * ActionBarCallback therefore gets the calls even when its Activity implements it too. Null
     * means neither does, and callers then skip the action.
     */
    private ActionBarCallback getActionBarCallback() {
        if (container instanceof ActionBarCallback) {
            return (ActionBarCallback) container;
        }
        if (activity instanceof ActionBarCallback) {
            return (ActionBarCallback) activity;
        }
        return null;
    }

    private void runOnUiThread(Runnable runnable) {
        // Copied to a local, so a concurrent destory() cannot null it between the check and the
        // call. A finishing or released Activity drops the runnable silently.
        Activity current = activity;
        if (current != null && !current.isFinishing()) {
            current.runOnUiThread(runnable);
        }
    }

    //=============================== 加载、刷新 ===============================

    @JavascriptInterface
    public void showLoading() {
        // Bridge calls arrive off the main thread, so view work is posted to the UI thread first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBarCallback callback = getActionBarCallback();
                if (callback != null) {
                    callback.showLoading();
                }
            }
        });
    }

    @JavascriptInterface
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBarCallback callback = getActionBarCallback();
                if (callback != null) {
                    callback.hideLoading();
                }
            }
        });
    }

    @JavascriptInterface
    public void reload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBarCallback callback = getActionBarCallback();
                if (callback != null) {
                    callback.reloadPage();
                }
            }
        });
    }

    @JavascriptInterface
    public void setRefreshEnable(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyRefreshEnable(enable);
            }
        });
    }

    /** 停止下拉刷新（容器的Handler处理 what = -1） */
    @JavascriptInterface
    public void stopRefresh() {
        // No UI hop is needed here: the Handler delivers WHAT_STOP_REFRESH on its own looper. If
        // there is no Handler, nothing happens.
        Handler handler = callBackHandler;
        if (handler != null) {
            handler.sendEmptyMessage(WHAT_STOP_REFRESH);
        }
    }

    //=============================== 消息 ===============================

    @JavascriptInterface
    public void registerMessage(final String messageType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBarCallback callback = getActionBarCallback();
                if (callback != null) {
                    callback.registerMessage(messageType);
                }
            }
        });
    }

    /** 发出消息，注册了该消息的网页收到javascript:handleMessage({type, data}) */
    @JavascriptInterface
    public void sendMessage(String messageType, String data) {
        // Blank or whitespace-only types are ignored. The type is mapped to a message id before
        // the broadcast through WebMessageCenter, on the calling thread.
        if (messageType != null && !TextUtils.isEmpty(messageType.trim())) {
            WebMessageCenter.getInstance().sendMessage(WebMessageUtils.getMessageId(messageType), data);
        }
    }

    //=============================== 标题栏 ===============================

    /**
     * 添加标题栏菜单：一个菜单项的JSON或JSON数组（type 1 图片、2 文字; src, badge, tintable, action 或 javascript）
     */
    @JavascriptInterface
    public void addActionBarMenu(final String menuJson) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBarCallback callback = getActionBarCallback();
                // Both an empty string and a missing callback end the call with no menu added.
                if (callback == null || TextUtils.isEmpty(menuJson)) {
                    return;
                }
                try {
                    JSONArray items;
                    String text = menuJson.trim();
                    // Either form is accepted. For example, '{"type":2,"src":"Share"}' is wrapped
                    // into a one-element array, so the loop below handles both cases.
                    if (text.startsWith("[")) {
                        items = new JSONArray(text);
                    } else {
                        items = new JSONArray();
                        items.put(new JSONObject(text));
                    }
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        // Entries that aren't objects, and items that ItemViewFactory cannot turn
                        // into a view, are skipped without stopping the rest.
                        if (item == null) {
                            continue;
                        }
                        View view = ItemViewFactory.createItemView(activity, item);
                        if (view != null) {
                            callback.addActionBarMenu(view);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void showMenuContainer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBarCallback callback = getActionBarCallback();
                if (callback != null) {
                    callback.showMenuContainer();
                }
            }
        });
    }

    @JavascriptInterface
    public void clearActionBarMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBarCallback callback = getActionBarCallback();
                if (callback != null) {
                    // Clearing is done by asking the callback to refresh the bar rather than by
                    // removing items one by one.
                    callback.refreshActionBar();
                }
            }
        });
    }

    /**
     * 标题栏模式：0、1 显示（背景色），2 透明背景不显示标题，3 隐藏，4 只改颜色;
     * titleImg 是 {"icon_src", "callback_js"}; scrolledColor 是沉浸标题栏滚动后图标的颜色
     */
    @JavascriptInterface
    public void setActionBarMode(final int mode, final String iconColor, final String textColor,
                                 final String backgroundColor, final String titleImg, final String scrolledColor) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each WebView flavour routes this differently, so the subclass decides the
                // receiver.
                dispatchPageEvent(mode, iconColor, textColor, backgroundColor, titleImg, scrolledColor);
            }
        });
    }

    //=============================== 返回、关闭、跳转 ===============================

    @JavascriptInterface
    public void setInterceptBackPress(boolean intercept) {
        // Takes effect for the next back press the host checks; no UI work is needed, so it runs
        // on the bridge thread.
        interceptBackPress = intercept;
    }

    @JavascriptInterface
    public void setInterceptClose(boolean intercept) {
        interceptClose = intercept;
    }

    @JavascriptInterface
    public void close() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read again on the main thread because destory() may have run since the call was
                // posted.
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /** 按跳转协议打开页面 {launch, launchParams, callback_url} */
    @JavascriptInterface
    public void launch(final String jumpJson) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !TextUtils.isEmpty(jumpJson)) {
                    // An empty jumpJson, or an Activity released in the meantime, opens nothing.
                    JumpLauncher.launchUrl(activity, jumpJson);
                }
            }
        });
    }

    //=============================== 公共参数、下载 ===============================

    @JavascriptInterface
    public String getPheadJsonString() {
        // Runs on the bridge thread and returns the common request parameters as JSON text to the
        // page.
        return BaseApi.buildCommonParams().toString();
    }

    /**
     * 用系统下载管理下载文件（保存在应用的下载目录，通知栏显示进度）
     */
    @JavascriptInterface
    public void downloadFile(String fileName, String url, String contentDisposition) {
        // Runs directly on the bridge thread. Without an Activity or a url, the call does nothing.
        Activity current = activity;
        if (current == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (fileName != null) {
            // Quotes and semicolons are stripped, so a header-style value such as "report.pdf";
            // becomes report.pdf. A name left empty falls back to one guessed from the url and
            // Content-Disposition.
            fileName = fileName.replace("\"", "").replace(";", "").trim();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = URLUtil.guessFileName(url, contentDisposition, null);
        }
        DownloadManager downloadManager = (DownloadManager) current.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            // Without a DownloadManager, the url is opened externally instead.
            AppUtils.openUri(current, url);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        // The notification stays visible while downloading and after completion. The file goes to
        // the app's external files Downloads folder under the cleaned name.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(current, Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadManager.enqueue(request);
    }

    //=============================== 图片 ===============================

    /**
     * 选择图片 {max_count, edit_type, selected_images: [path 或 {path}]}，结果回到请求码103
     */
    @JavascriptInterface
    public void chooseImages(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                    ArrayList<String> paths = readPaths(object.optJSONArray("selected_images"));
                    // Defaults when a key is missing: up to 9 images, edit type 0. Already
                    // selected paths are passed so the chooser can start with them.
                    int maxCount = object.optInt("max_count", 9);
                    int editType = object.optInt("edit_type", 0);
                    ImageChooseUtils.chooseImages(activity, paths, maxCount, editType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查看、删除已选的图片 {edit_type, images: [path 或 {path}], position}，结果回到请求码105
     */
    @JavascriptInterface
    public void editImages(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                    ArrayList<String> paths = readPaths(object.optJSONArray("images"));
                    // An empty or missing images list opens no screen.
                    if (paths.isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent(activity, CompFullScreenViewActivity.class);
                    intent.putExtra(CompFullScreenViewActivity.iconPathKey, paths);
                    // false keeps the delete button visible, and the images are treated as local
                    // paths, not online ones.
                    intent.putExtra(CompFullScreenViewActivity.hideDelButtonKey, false);
                    intent.putExtra(CompFullScreenViewActivity.onlineKey, false);
                    intent.putExtra(CompFullScreenViewActivity.positionKey, object.optInt("position", 0));
                    intent.putExtra(CompFullScreenViewActivity.typeKey, object.optInt("edit_type", 0));
                    AppUtils.startActivityForResultSafely(activity, intent, REQUEST_CODE_EDIT_IMAGES);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 选图(103)、编辑图片(105)的结果交给网页的脚本：javascript:imageChoosed({selected_images:[{path, md5}], edit_type})
     * 或 javascript:removeChoosedImages({removed_images:[{path}], edit_type})；其他结果返回null
     */
    public static String buildImageResultScript(int requestCode, int resultCode, Intent data) {
        // Only a successful result with extras is turned into a script. Everything else returns
        // null, which the caller can treat as "nothing to send".
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return null;
        }
        try {
            boolean chosen = requestCode == REQUEST_CODE_CHOOSE_IMAGES;
            // 103 reads the chosen paths and 105 reads the deleted ones; any other request code
            // gives null paths and so a null script.
            ArrayList<String> paths = chosen ? data.getStringArrayListExtra("key_select_image_paths")
                    : requestCode == REQUEST_CODE_EDIT_IMAGES ? data.getStringArrayListExtra("deleteIconPaths") : null;
            if (paths == null || paths.isEmpty()) {
                return null;
            }
            JSONArray images = new JSONArray();
            for (String path : paths) {
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                JSONObject item = new JSONObject().put("path", path);
                if (chosen) {
                    // For chosen images, "md5" holds the Base64 text of the bytes compressToBytes
                    // returns for the path with 1280, 1280. A failure there lands in the catch and
                    // drops the whole result.
                    item.put("md5", Base64.encodeToString(ImageCompressUtils.compressToBytes(path, 1280, 1280), Base64.DEFAULT));
                }
                images.put(item);
            }
            // Example for 105 with deleteIconPaths ["/a.jpg"] and type 2:
            // javascript:removeChoosedImages({"removed_images":[{"path":"/a.jpg"}],"edit_type":2}).
            // For 103, the edit type comes from key_edit_type instead.
            JSONObject result = new JSONObject().put(chosen ? "selected_images" : "removed_images", images)
                    .put("edit_type", chosen ? data.getIntExtra("key_edit_type", 0) : data.getIntExtra("type", 0));
            return (chosen ? "javascript:imageChoosed(" : "javascript:removeChoosedImages(") + result + ")";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Never returns null: a missing array gives an empty list.
     */
    private static ArrayList<String> readPaths(JSONArray array) {
        ArrayList<String> paths = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries may be objects with a path or plain strings. For example, ["/a.jpg",
                // {"path":"/b.jpg"}, ""] yields ["/a.jpg", "/b.jpg"], because empty paths are
                // skipped.
                String path = item != null ? item.optString("path") : array.optString(i);
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    //=============================== 支付 ===============================

    /**
     * 支付 {paytype: 0 通用 1 支付宝 2 微信, payinfo, start_callback_js, success_callback_js,
     * fail_callback_js, wait_confirm_callback_js}，结果回调网页给出的callback_js
     */
    @JavascriptInterface
    public void pay(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final PayInfo payInfo = PayInfo.fromJson(json);
                // The start callback runs before payment begins. Each PayManager outcome then runs
                // the matching script the page supplied, and an empty script is skipped.
                loadCallbackJs(payInfo.getStartCallbackJs());
                new PayManager(new PayCallback() {
                    @Override
                    public void onPayWaitConfirm() {
                        loadCallbackJs(payInfo.getWaitConfirmCallbackJs());
                    }

                    @Override
                    public void onPaySuccess() {
                        loadCallbackJs(payInfo.getSuccessCallbackJs());
                    }

                    @Override
                    public void onPayFailed(Throwable error) {
                        loadCallbackJs(payInfo.getFailCallbackJs());
                    }
                }).pay(json, activity);
            }
        });
    }

    /**
     * A script missing the prefix gets it added. For example, "onPaid()" becomes
     * "javascript:onPaid()". Empty input runs nothing.
     */
    private void loadCallbackJs(String js) {
        if (!TextUtils.isEmpty(js)) {
            loadJs(js.startsWith("javascript:") ? js : "javascript:" + js);
        }
    }

    /** 在网页中执行javascript:脚本 */
    protected abstract void loadJs(String script);

    /**
     * 释放
     */
    public void destory() {
        // After this, runOnUiThread drops posted work, stopRefresh finds no Handler, and loadJs
        // has no WebView. Calls that arrive from the page late therefore have no effect on the
        // released screen.
        callBackHandler = null;
        container = null;
        releaseViews();
        activity = null;
    }
}

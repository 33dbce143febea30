/*
 * Hosts one web page in the SDK WebView inside a swipe-refresh container, configured once from
 * Intent extras, and loads a start URL either as a GET with extra headers or as a POST. onCreate
 * runs a fixed order: read extras, build the main-looper handler and register it, create the
 * timeout task, build views and clients, then load. The flags loadFinished, loadFailed and
 * isTimeout are shared load state: loadPage resets them, the error callback, network check and
 * timeout task set them, and onProgressChanged reads them at 100 to choose between content and the
 * no-data view. Page script reaches Java through the interface registered as "Platform", and Java
 * reaches the page by loading javascript: URLs such as onBackPressed or handleMessage. File inputs
 * go through a chooser dialog and onActivityResult, which answers the pending callback exactly
 * once.
 */
package com.quavafen.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.common.log.Logger;
import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.QuavafenApplication;
import com.gardetor.xiongxionghua.tracking.StatusBarUtil;
import com.gardetor.xiongxionghua.widget.LoadingView;
import com.gardetor.xiongxionghua.widget.SwipeRefreshX5WebView;
import com.quavafen.account.service.AccountManager;
import com.quavafen.base.activity.ActionBarCallback;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.BaseApi;
import com.quavafen.debug.DebugConfig;
import com.quavafen.common.config.Constants;
import com.quavafen.imagechoose.ImageChooseUtils;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.res.ImageCompressUtils;
import com.quavafen.util.image.ImagePathUtils;
import com.quavafen.utils.network.NetworkUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.WebActionBar;
import com.quavafen.webview.appinterface.BaseWebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.quavafen.webview.appinterface.X5WebAppInterface;
import com.quavafen.webview.message.WebMessageCenter;
import com.quavafen.webview.message.WebMessageUtils;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * X5 Webview容器
 */
public class ContentX5WebViewActivity extends BaseDialogActivity implements ActionBarCallback,
        WebViewContainer, BaseWebChromeClient.FileChooserCallback {

    /**
     * Intent extra keys read only in initIntentData; a caller sets them on the launching Intent,
     * and any key it leaves out takes the default given there.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";
    public static final String KEY_CAN_BLOCK_NETWORK_IMG = "key_can_block_network_img";
    public static final String KEY_RELOAD_WHEN_LOGIN = "key_reload_when_login";
    public static final String KEY_BACK_LAUNCHPARAMS = "key_back_launchparams";
    public static final String KEY_TAKEOVER_BACKPRESS = "key_takeover_backpress";
    public static final String KEY_SHOW_TITLE = "key_show_title";
    public static final String KEY_CALLBACK_WHEN_RESUME_AND_PAUSE = "key_callback_when_resume_and_pause";
    public static final String KEY_REGISTER_MESSAGE = "key_register_message";
    public static final String KEY_SHOW_TOOLBAR = "key_show_toolbar";
    public static final String KEY_WITH_HEAD = "key_with_head";
    public static final String KEY_USE_POST = "key_use_post";

    /** 是否注入主站特定css */
    public static final String KEY_INJECT_CSS = "key_inject_css";

    /** 从哪个入口进入的 */
    public static final String KEY_FROM = "key_from";

    public static final String KEY_POST_DATA = "key_post_data";
    public static final String KEY_INJECT_JS = "key_inject_js";
    /** 状态栏沉浸，5.0(API 21)以上的系统有效 */
    public static final String KEY_IMMERSE_MODE = "key_immerse_mode";
    /**
     * These javascript: URLs call a global function of that name in the current page, so the page
     * has to define onBackPressed, onResume and onPause for the calls to have any effect.
     */
    public static final String JS_ON_BACK_PRESSED = "javascript:onBackPressed()";
    public static final String JS_ON_RESUME = "javascript:onResume()";
    public static final String JS_ON_PAUSE = "javascript:onPause()";
    /***
     * 注册的消息中心消息都会统一调用这个方法.
     */
    public static final String JS_HANDLE_MESSAGE = "javascript:handleMessage()";

    /**
     * Loaded by handleClose instead of finishing, but only when the page interface reports that it
     * intercepts close.
     */
    public static final String JS_ON_CLOSE = "javascript:onClose()";

    /**
     * Loaded on pull-to-refresh instead of reloading the page, so the refresh is left to the
     * page's reloadXML; the spinner stops on WHAT_STOP_REFRESH or when progress reaches 100.
     */
    private static final String
            JS_RELOAD_XML = "javascript:reloadXML()";
    private WebActionBar actionBar; //Toolbar
    private WebView webView;
    private SwipeRefreshX5WebView swipeRefreshWebView;
    private X5WebAppInterface webAppInterface;
    private CarNoDataView noDataView;
    private LoadingView loadingView;
    /**
     * Posted on callbackHandler by loadPage and removed when progress reaches 100 or in onDestroy;
     * if it runs first, the load counts as timed out.
     */
    private Runnable timeoutRunnable;
    /**
     * Main-looper handler shared by the account manager, the message center and webAppInterface;
     * it is null after onDestroy, and registerMessage checks that.
     */
    private Handler callbackHandler;
    private final boolean isDebug = false;
    private final String tag = "ContentX5WebViewActivity";
    /**
     * Timeout in milliseconds: 30000 ms is 30 seconds from the start of each loadPage call.
     */
    private final long loadTimeout = 30000L;
    /**
     * Reused for every GET load and cleared at its start, so headers from one load never carry
     * into the next.
     */
    private HashMap<String, String> headerMap = new HashMap<>();
    // 加载失败标识
    private boolean loadFailed = false;
    /**
     * True only after progress reaches 100 with no failure and no timeout; onBackPressed hands
     * back to the page only when it is true.
     */
    private boolean loadFinished = false;
    /**
     * Set by the timeout task so that the next progress-100 callback is ignored once, then cleared
     * there or by loadPage.
     */
    private boolean isTimeout = false; // 请求超时标识
    private String pageTitle; //标题
    /**
     * Start URL: reloads, the retry button and message 11001/11010 all load this, not currentUrl;
     * it is also the origin for the geolocation check.
     */
    private String pageUrl; //url
    private boolean withHead = true; //是否带有phead;
    private boolean usePost = false; //是否使用post请求url
    private String postData = null; //post请求是的数据
    private boolean showToolbar = false; //是否显示toolbar;
    private boolean blockNetworkImage = true; //没有网络时是否禁用图片加载
    private boolean reloadWhenLogin = true; //在登录状态发生改变时是否reload当前页面
    /**
     * Passed to JumpLauncher when back leaves the activity; the close button finishes without
     * using it.
     */
    private String backLaunchParams; //从外部给的跳转数据（WebActivity的上一层Activity的跳转参数）
    /**
     * 是否拦截BackPress，进行js onBackPressed回调而不是直接关闭Activity
     */
    private boolean takeoverBackPress = false;
    /**
     * When true, onResume and onPause forward JS_ON_RESUME and JS_ON_PAUSE to the page.
     */
    private boolean callbackOnResumeAndPause = false; //添加是否回调js onResume、onPause的标识
    /**
     * 是否显示标题栏
     */
    private boolean showTitle = true;

    /**
     * 注册关注的消息
     */
    private ArrayList<String> registeredMessages = null;
    /**
     * 是否注入共用css
     */
    private boolean injectCss = false;
    private String from;
    /**
     * Starts as pageUrl and is updated on each overridden navigation; isAppUrl reads it to decide
     * whether loading and no-data views are used.
     */
    private String currentUrl; //当前加载的url
    private String injectJsUrl; //注入的js路径
    private boolean immerseMode; //状态栏沉浸功能

    /**
     * These three colors are stored by setActionBarMode or setX5ActionBarMode and read by the
     * scroll listener in immerse mode; they stay null until the page sets them.
     */
    private String backgroundColor;
    /**
     * 文件选择回调
     */
    private ValueCallback<Uri> uploadFileCallback;
    /**
     * Array form of the file-input callback; like uploadFileCallback it is answered once, with a
     * Uri or null, and then set to null so it is never answered twice.
     */
    private ValueCallback<Uri[]> uploadFilesCallback;
    /**
     * 选取或拍照得到的图片路径
     */
    private String chosenImagePath;
    private String iconColor;
    private String scrolledColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: extras first because every later step reads the flags, the handler before
        // initView because initView hands it to webAppInterface, the timeout task before loadPage
        // which posts it, and loadPage last because it returns without doing anything until
        // webView and webAppInterface exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);
        initIntentData();
        initMessageHandler(); //注册消息
        initTimeoutRunnable();
        initView(); //初始化UI
        loadPage(pageUrl);
    }

    /**
     * 初始化消息listener，注册消息
     */
    private void initMessageHandler() {
        // Bound to the main looper so messages posted from any thread reach views on the UI
        // thread; the inherited destroyed flag makes late messages do nothing.
        callbackHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!ContentX5WebViewActivity.this.destroyed) {
                    switch (msg.what) {
                        // Message 11001 reloads the start page only when reloadWhenLogin is set,
                        // while 11010 reloads it unconditionally.
                        case 11001:
                            if (reloadWhenLogin) {
                                loadPage(pageUrl);
                            }
                            break;
                        case 11010:
                            loadPage(pageUrl);
                            break;
                        case BaseWebAppInterface.WHAT_STOP_REFRESH:
                            if (swipeRefreshWebView != null) {
                                swipeRefreshWebView.stopRefreshing();
                            }
                            break;
                        default:
                            break;
                    }
                    // After the built-in cases, every registered name whose id equals msg.what is
                    // sent to the page as a handleMessage call with the name and msg.obj; a name
                    // listed twice sends two calls for one message.
                    if (registeredMessages != null && !registeredMessages.isEmpty()) {
                        for (String message : registeredMessages) {
                            if (message != null && !TextUtils.isEmpty(message.trim()) && msg.what ==
                                    WebMessageUtils.getMessageId(message)) {
                                consumeJavaScript(WebMessageUtils.buildScript(
                                        ContentX5WebViewActivity.JS_HANDLE_MESSAGE, message, msg.obj));
                            }
                        }
                    }
                }
            }
        };
        // Paired with unregisterHandler in onDestroy; without that the manager would keep posting
        // to a dead activity.
        AccountManager.getInstance().registerHandler(callbackHandler);
        // Each non-blank name is registered by its numeric id; null or blank entries are skipped
        // here exactly as in the handler loop above.
        if (registeredMessages != null && !registeredMessages.isEmpty()) {
            WebMessageCenter messageCenter = WebMessageCenter.getInstance();
            for (String message : registeredMessages) {
                if (message != null && !TextUtils.isEmpty(message.trim())) {
                    messageCenter.register(WebMessageUtils.getMessageId(message), callbackHandler);
                }
            }
        }
    }

    /**
     * 取出传递进来的数据
     */
    private void initIntentData() {
        // A null Intent leaves every field at its declared default, and pageUrl then stays null.
        Intent intent = this.getIntent();
        if (intent != null) {
            pageTitle = intent.getStringExtra(KEY_TITLE);
            pageUrl = intent.getStringExtra(KEY_URL);
            // currentUrl starts equal to pageUrl so that isAppUrl judges the first load by the
            // start URL.
            currentUrl = pageUrl;
            withHead = intent.getBooleanExtra(KEY_WITH_HEAD, true);
            showToolbar = intent.getBooleanExtra(KEY_SHOW_TOOLBAR, false);
            usePost = intent.getBooleanExtra(KEY_USE_POST, false);
            postData = intent.getStringExtra(KEY_POST_DATA);
            blockNetworkImage = intent.getBooleanExtra(KEY_CAN_BLOCK_NETWORK_IMG, true);
            reloadWhenLogin = intent.getBooleanExtra(KEY_RELOAD_WHEN_LOGIN, true);
            backLaunchParams = intent.getStringExtra(KEY_BACK_LAUNCHPARAMS);
            takeoverBackPress = intent.getBooleanExtra(KEY_TAKEOVER_BACKPRESS, false);
            callbackOnResumeAndPause = intent.getBooleanExtra(KEY_CALLBACK_WHEN_RESUME_AND_PAUSE, false);
            showTitle = intent.getBooleanExtra(KEY_SHOW_TITLE, true);
            // Null when the extra is absent; every use of registeredMessages checks for null, and
            // registerMessage creates the list on demand.
            registeredMessages = intent.getStringArrayListExtra(KEY_REGISTER_MESSAGE);
            injectCss = intent.getBooleanExtra(KEY_INJECT_CSS, false);
            from = intent.getStringExtra(KEY_FROM);
            injectJsUrl = intent.getStringExtra(KEY_INJECT_JS);
            immerseMode = intent.getBooleanExtra(KEY_IMMERSE_MODE, false);
        }
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // Immerse mode needs API 21 (Lollipop) or higher; it uses a separate action bar view made
        // transparent over the page, otherwise the normal bar with a white status bar.
        if (immerseMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar = (WebActionBar) findViewById(R.id.action_bar_immerse);
            StatusBarUtil.setTransparentActionBar(actionBar, getWindow());
        } else {
            actionBar = (WebActionBar) findViewById(R.id.action_bar);
            StatusBarUtil.setStatusBarColor(getWindow(), Color.WHITE);
        }
        actionBar.setTitle(pageTitle);
        actionBar.setMenuItemDrawable(0);
        actionBar.setUpToHomeClickOnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up button walks back in web history when back is handled in the page and
                // history exists, then refreshes the close button; otherwise it behaves as a back
                // press, which may still go to the page script.
                if (handleBackInWebView() && webView.canGoBack()) {
                    WebViewInterfaceUtils.goBack(webView, webAppInterface, pageUrl);
                    updateCloseVisibility();
                } else {
                    onBackPressed();
                }
            }
        });
        actionBar.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClose();
            }
        });
        // The action bar is hidden only when both the title and the toolbar are turned off.
        if (!showTitle && !showToolbar) {
            hideActionBar();
        } else {
            showActionBar();
        }
        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        // The retry button always reloads the start URL, not the page that failed.
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(pageUrl);
            }
        });
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        swipeRefreshWebView = (SwipeRefreshX5WebView) findViewById(R.id.X5_webView); //webView
        webView = swipeRefreshWebView.getmWebView();
        // Pull-to-refresh starts disabled; nothing in this class enables it, and the view is
        // handed to webAppInterface below.
        swipeRefreshWebView.setVisibility(View.VISIBLE);
        swipeRefreshWebView.setRefreshEnable(false);
        swipeRefreshWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (webView != null) {
                    webView.loadUrl(JS_RELOAD_XML);
                }
            }
        });

        //设置沉浸的滑动监听
        swipeRefreshWebView.setOnScrollListener(new com.handmark.pulltorefresh.library.OnScrollChangedCallback() {
            @Override
            public void onScrollChanged(int scrollY) {
                // Only immerse mode reacts to scrolling, fading the bar by scrollY with the
                // page-supplied colors.
                if (immerseMode) {
                    StatusBarUtil.updateActionBarAlpha(scrollY, ContentX5WebViewActivity.this.actionBar,
                            backgroundColor, iconColor, scrolledColor);
                }
            }
        });
        // The interface gets its handler, refresh view and web view before it is exposed to page
        // script as "Platform", so the first script call already finds them set.
        webAppInterface = new X5WebAppInterface(this);
        webAppInterface.setCallBackHandler(callbackHandler);
        webAppInterface.setPullToRefreshWebView(swipeRefreshWebView);
        webAppInterface.setWebView(webView);
        webView.addJavascriptInterface(webAppInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(this.getApplicationContext(), webView);
        BaseWebChromeClient chromeClient = new BaseWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // 主要用来改变进度条
                if (actionBar != null) {
                    actionBar.setProgressBar(progress);
                }
                // Progress 100 ends a load. If the timeout already fired, the flag is cleared and
                // nothing else changes; if the load succeeded, content is shown, CSS is injected
                // when asked and the timeout is cancelled; if it failed on an app URL, the no-data
                // view is shown.
                if (progress >= 100) {
                    if (swipeRefreshWebView != null) {
                        swipeRefreshWebView.stopRefreshing();
                    }
                    if (actionBar != null) {
                        actionBar.hideProgressBar();
                    }
                    // 已超时则忽略本次加载结果
                    if (isTimeout) {
                        isTimeout = false;
                    } else {
                        if (!loadFailed) {
                            loadFinished = true;
                            hideLoading();
                            hideNoDataView();
                            showSwipeViewIfNecessary();
                            // The close button state is only refreshed when back is handled in web
                            // history, because only then does history decide it.
                            if (handleBackInWebView()) {
                                updateCloseVisibility();
                            }
                            showWebViewIfNecessary();
                            if (injectCss) {
                                injectCommonCss();
                            }
                        } else if (isAppUrl()) {
                            showNoDataView();
                            hideLoading();
                            hideWebViewIfNecessary();
                            hideSwipeViewIfNecessary();
                        }
                        if (callbackHandler != null && timeoutRunnable != null) {
                            callbackHandler.removeCallbacks(timeoutRunnable);
                        }
                    }
                } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // 网络不可用时，则直接显示加载失败；
                    loadFailed = true;
                }
            }

            /**
             * 只允许应用打开的网页的来源使用HTML5的Geolocation API，不让内核记住.
             */
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissionsCallback callback) {
                // Geolocation is granted only when the requesting origin matches the start URL's
                // origin, and the final false keeps the kernel from remembering the choice.
                callback.invoke(origin, WebViewInterfaceUtils.isSameOrigin(pageUrl, origin), false);
            }

        };
        webView.setWebChromeClient(chromeClient); // 设置WebChromeClient类
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means this code handled the URL. That is the case when
                // handleUrlIntent consumed it, or with usePost, where loadPage reloads it as a
                // POST; a plain GET returns false and the WebView loads it itself, without the
                // headers loadPage adds.
                boolean result = true;
                currentUrl = url;
                if (actionBar != null) {
                    actionBar.showProgressBar();
                }
                if (!WebViewInterfaceUtils.handleUrlIntent(ContentX5WebViewActivity.this, url)) {
                    WebViewInterfaceUtils.bindJsInterface(view, webAppInterface, pageUrl, url);
                    if (usePost) {
                        loadFinished = false;
                        loadFailed = false;
                        loadPage(url);
                    } else {
                        result = false;
                    }
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only records the failure; the switch to the no-data view happens when progress
                // reaches 100.
                loadFailed = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The script tag is added only when the finished URL is the one the view now
                // shows. The URL is placed between double quotes with no escaping, so it must not
                // contain one.
                if (!TextUtils.isEmpty(injectJsUrl)) {
                    if (TextUtils.equals(url, view.getUrl())) {
                        // 注入外部js
                        String newscript = "var newscript = document.createElement(\"script\");";
                        newscript += "newscript.src=\"" + injectJsUrl + "\";";
                        newscript += "newscript.id=\"xmiles\";";
                        newscript += "document.getElementsByTagName('head')[0].appendChild" + "(newscript);";
                        view.loadUrl("javascript:" + newscript);
                    }
                }
            }
        });

        //设置下载时监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String
                    mimetype, long contentLength) {
                // The file name is everything after "filename="; for example, with "attachment;
                // filename=a.apk", indexOf gives the start of "filename=", and adding its 9
                // characters leaves "a.apk". Quotes or later parameters stay in the name, and it
                // is null when the header is empty or lacks the key.
                String apkName = null;
                if (!TextUtils.isEmpty(contentDisposition)) {
                    int idx = contentDisposition.indexOf("filename=");
                    if (idx >= 0) {
                        apkName = contentDisposition.substring(idx + 9);
                    }
                }
                try {
                    Log.i("TAG_DEBUG_UPDATE_APP", "onDownloadStart ");
                    // A failed download is only logged, and the toast below is shown either way.
                    webAppInterface.downloadFile(apkName, url, contentDisposition);
                } catch (Exception e) {
                    Log.e("TAG_DEBUG_UPDATE_APP", "Exception ：" + e.toString());
                }
                Toast.makeText(QuavafenApplication.getContext(), "已开始下载应用，后台可查看进度", Toast
                        .LENGTH_LONG).show();
            }
        });
    }

    /**
     * True when the bar is in default mode or a toolbar was requested; it decides whether up and
     * back walk web history before leaving.
     */
    private boolean handleBackInWebView() {
        return actionBar.isDefaultMode() || showToolbar;
    }

    /**
     * An empty currentUrl counts as an app URL; otherwise it must start with the base API URL.
     * Only app URLs get the loading and no-data overlays.
     */
    private boolean isAppUrl() {
        return TextUtils.isEmpty(currentUrl) || currentUrl.startsWith(BaseApi.resolveBaseUrl());
    }

    private void initTimeoutRunnable() {
        // Sets both flags: isTimeout makes the late progress-100 callback be ignored once, and
        // loadFailed keeps onBackPressed from handing back to the page.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                isTimeout = true;
                loadFailed = true;
                if (swipeRefreshWebView != null) {
                    swipeRefreshWebView.stopRefreshing();
                }
                if (isAppUrl()) {
                    hideWebViewIfNecessary();
                    hideLoading();
                    showNoDataView();
                }
            }
        };
    }

    private void showSwipeViewIfNecessary() {
        if (swipeRefreshWebView != null && swipeRefreshWebView.getVisibility() != View.VISIBLE) {
            swipeRefreshWebView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSwipeViewIfNecessary() {
        if (swipeRefreshWebView != null && swipeRefreshWebView.getVisibility() != View.INVISIBLE) {
            swipeRefreshWebView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The close button is enabled only while there is web history to go back through.
     */
    private void updateCloseVisibility() {
        if (webView != null) {
            actionBar.setCloseEnable(webView.canGoBack());
        }
    }

    /**
     * Returns with no effect until initView has run. Otherwise it resets the three flags and
     * restarts the timeout, removing any pending one first so that only one can ever be queued.
     */
    private void loadPage(String url) {
        if (webView == null || webAppInterface == null) {
            return;
        }
        WebViewInterfaceUtils.bindJsInterface(webView, webAppInterface, pageUrl, url);
        loadFinished = false;
        loadFailed = false;
        isTimeout = false;
        if (actionBar != null) {
            actionBar.showProgressBar();
        }
        // For app URLs the web view is hidden behind the loading view until progress 100 shows it
        // again.
        if (isAppUrl()) {
            showLoading();
            hideNoDataView();
            hideWebViewIfNecessary();
        }
        // 保证每次刷新都是有效的请求超时处理
        // 移除上一次设置的定时器，要保证callbackHandler != null
        if (callbackHandler != null && timeoutRunnable != null) {
            // 请求30秒超时处理,30秒后移除该任务
            callbackHandler.removeCallbacks(timeoutRunnable);
            // 开启超时Timer
            callbackHandler.postDelayed(timeoutRunnable, loadTimeout);
        }

        // With usePost the body is a JSON object: phead when withHead is set, then every top-level
        // key of postData. For example, postData {"a":1} gives {"phead":…, "a":1}, and a "phead"
        // key in postData replaces the built one. If postData is null or not a JSON object,
        // parsing throws, the catch prints it, and the post goes out with what was added before.
        if (usePost) {
            //如果需要使用post需要调用该方法
            JSONObject extraHeaders = new JSONObject();
            try {
                if (withHead) {
                    extraHeaders.put("phead", BaseApi.buildCommonParams());
                }
                JSONObject dataObject = new JSONObject(postData);
                Iterator<String> keys = dataObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extraHeaders.put(key, dataObject.get(key));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            WebViewInterfaceUtils.postUrlData(webView, url, extraHeaders);
        } else {
            headerMap.clear();
            // phead is taken from the page interface for GET, whereas the POST path builds it with
            // BaseApi.
            if (withHead) {
                String phead = webAppInterface.getPheadJsonString();
                headerMap.put("phead", phead);
            }

            // A Referer header is always added, with a test host when the debug config is on and
            // the production host otherwise.
            headerMap.put("Referer", DebugConfig.isDebug() ? "http://test.web.example/" :
                    "https://web.example/");

            if (headerMap.isEmpty()) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, headerMap);
            }
        }
    }

    /**
     * 执行从外部传入的action
     */
    private void launchBackParams() {
        // Null or blank params are skipped, so back simply finishes.
        if (backLaunchParams != null && !TextUtils.isEmpty(backLaunchParams.trim())) {
            JumpLauncher.launchUrlWithoutCallback(getApplicationContext(), backLaunchParams);
        }
    }

    /**
     * 注入css
     */
    private void injectCommonCss() {
        // Appends a stylesheet link to the page head after each successful load when injectCss is
        // set; any exception is ignored.
        if (webView != null) {
            try {
                webView.loadUrl("javascript:{ var head = document.getElementsByTagName('head');  var link=document.createElement('link');   link.setAttribute('rel', 'stylesheet');  link.setAttribute('type', 'text/css');  link.setAttribute('href', 'http://static.example/js_css/site_inject.css');   head[0].appendChild(link); }");
            } catch (Exception e) {
            }
        }
    }

    private void showWebViewIfNecessary() {
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWebViewIfNecessary() {
        if (webView != null && webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading() {
        // The visibility checks keep the animation from restarting when showLoading is called
        // while the view is already visible, and from stopping twice on hide.
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.startAnimation();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showNoDataView() {
        if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoDataView() {
        if (noDataView != null && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void showActionBar() {
        if (actionBar != null) {
            actionBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideActionBar() {
        if (actionBar != null) {
            actionBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadPage() {
        loadPage(pageUrl);
    }

    @Override
    public void registerMessage(String message) {
        // Ignored for blank names and after onDestroy has cleared the handler. A name already in
        // the list is appended again, so the handler loop then sends it to the page twice per
        // message.
        if (message != null && !TextUtils.isEmpty(message.trim()) && callbackHandler != null) {
            if (registeredMessages == null) {
                registeredMessages = new ArrayList<>();
            }
            registeredMessages.add(message);
            WebMessageCenter.getInstance().register(WebMessageUtils.getMessageId(message), callbackHandler);
        }
    }

    /**
     * Consume a provided script.
     */
    private void consumeJavaScript(String script) {
        // Null or blank scripts and calls after the web view is released are ignored, and
        // exceptions from loading are swallowed.
        try {
            if (webView != null && script != null && !TextUtils.isEmpty(script.trim())) {
                webView.loadUrl(script);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is told about resume and pause only when the caller asked for it, and the calls
        // go out after the superclass handling.
        if (callbackOnResumeAndPause) {
            consumeJavaScript(JS_ON_RESUME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callbackOnResumeAndPause) {
            consumeJavaScript(JS_ON_PAUSE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is checked in this order: the page takes it when takeover is requested and the load
        // finished without failure, or when the interface intercepts back; then web history; and
        // only after that are the back launch params run before finishing.
        if (((takeoverBackPress && webView != null && loadFinished && !loadFailed)
                || webAppInterface.isInterceptBackPress())) {
            consumeJavaScript(JS_ON_BACK_PRESSED);
        } else if (handleBackInWebView() && webView.canGoBack()) {
            WebViewInterfaceUtils.goBack(webView, webAppInterface, pageUrl);
            updateCloseVisibility();
        } else {
            launchBackParams();
            super.onBackPressed();
        }
    }

    private void handleClose() {
        // Unlike back, close never walks web history and never runs backLaunchParams.
        if (webAppInterface.isInterceptClose()) {
            consumeJavaScript(JS_ON_CLOSE);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK sees every result first, whatever its request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Image chooser and editor results are handled only when the result is OK and carries
        // extras.
        if (data != null && data.getExtras() != null && resultCode == RESULT_OK) {
            if (requestCode == BaseWebAppInterface.REQUEST_CODE_CHOOSE_IMAGES) {
                Logger.debug("onActivityResult REQUEST_CODE_TO_GALLERY");
                int type = data.getIntExtra("key_edit_type", 0);
                // Selected paths are forwarded only when the list is non-empty; the type defaults
                // to 0 when the extra is missing.
                ArrayList<String> selectedProductPaths = data.getStringArrayListExtra("key_select_image_paths");
                if (selectedProductPaths != null && selectedProductPaths.size() > 0) {
                    handleImageChoosed(type, selectedProductPaths);
                }
            } else if (requestCode == BaseWebAppInterface.REQUEST_CODE_EDIT_IMAGES) {
                Logger.debug("onActivityResult REQUEST_CODE_TO_EDIT_PICTURE");
                //某些被删除的图片
                ArrayList<String> deletedPicturePaths = data.getExtras().getStringArrayList("deleteIconPaths");
                int type = data.getExtras().getInt("type");
                if (deletedPicturePaths != null && deletedPicturePaths.size() > 0) {
                    handleImageRemoved(type, deletedPicturePaths);
                }
            }
        }
        // Request code 2 is the camera and 3 the gallery, as started in showFileChooserDialog. For
        // the camera the path was set before launch, and for the gallery it is resolved here from
        // the returned Uri.
        if ((requestCode == 2 || requestCode == 3)
                && resultCode == RESULT_OK) {
            if (data != null && requestCode == 3 && data.getData() != null) {
                Uri selectedImage = data.getData();
                chosenImagePath = ImagePathUtils.getPathFromUri(this.getApplicationContext(), selectedImage);
            }
            try {
                if (uploadFileCallback != null || uploadFilesCallback != null) {
                    // The path is cleared before use so a later result cannot reuse it; an empty
                    // path or a missing file answers the pending callbacks with null.
                    String path = chosenImagePath;
                    chosenImagePath = null;
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        if (uploadFileCallback != null) {
                            uploadFileCallback.onReceiveValue(null);
                            uploadFileCallback = null;
                        }
                        if (uploadFilesCallback != null) {
                            uploadFilesCallback.onReceiveValue(null);
                            uploadFilesCallback = null;
                        }
                    } else {
                        File file = new File(path);
                        //等待图片文件完全保存，最多等3秒
                        for (int i = 0; file.length() <= 0 && i < 10; i++) {
                            Thread.sleep(300);
                        }
                        Uri uri = Uri.fromFile(new File(path));
                        // Only one callback receives the Uri; the return skips the rest of the
                        // method.
                        if (uploadFileCallback != null) {
                            uploadFileCallback.onReceiveValue(uri);
                            uploadFileCallback = null;
                            return;
                        }
                        if (uploadFilesCallback != null) {
                            uploadFilesCallback.onReceiveValue(new Uri[]{uri});
                            uploadFilesCallback = null;
                            return;
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else if (resultCode != RESULT_OK) {
            //取消上传
            if (uploadFileCallback != null) {
                uploadFileCallback.onReceiveValue(null);
                uploadFileCallback = null;
            } else if (uploadFilesCallback != null) {
                uploadFilesCallback.onReceiveValue(null);
                uploadFilesCallback = null;
            }
        }
    }

    /**
     * 已经从WebUI中选取图片，通过javascript返回图片数据
     *
     * @param type                编辑类型，作为edit_type回传
     * @param selectedImagesPaths 选取的图片绝对路径
     */
    private void handleImageChoosed(int type, ArrayList<String> selectedImagesPaths) {
        // Each non-empty path is compressed, Base64-encoded and stored under the "md5" key, which
        // is the name the page reads; empty paths are skipped. For two paths and type 1, the page
        // gets imageChoosed({"selected_images":[{…},{…}],"edit_type":1}).
        try {
            long startTime = System.currentTimeMillis();
            JSONObject obj = new JSONObject();
            JSONArray jArray = new JSONArray();
            JSONObject imageObj;
            for (String path : selectedImagesPaths) {
                Logger.info("choosed image:" + path);
                if (!TextUtils.isEmpty(path)) {
                    // 压缩到1280x1280以内后再编码
                    byte[] compressedImghBytes = ImageCompressUtils.compressToBytes(path, 1280, 1280);
                    String encodeBytesTmp = Base64.encodeToString(compressedImghBytes, Base64.DEFAULT);
                    imageObj = new JSONObject();
                    imageObj.put("path", path);
                    imageObj.put("md5", encodeBytesTmp);
                    jArray.put(imageObj);
                }
            }
            Logger.info("cost tag#encode:" + (System.currentTimeMillis() - startTime));
            obj.put("selected_images", jArray);
            obj.put("edit_type", type);
            // The JSON text goes straight into the script as an object literal, so no further
            // quoting is needed.
            webView.loadUrl("javascript:imageChoosed(" + obj.toString() + ")");
            Logger.info("cost tag#loadurl:" + (System.currentTimeMillis() - startTime));
        } catch (JSONException e) {
            Logger.error("handleImageChoosed error:" + e.getMessage());
        }
    }

    /**
     * 删除了某些图片后（注意是对于某个javascript回调对应的区域上传的图片），需要调用该方法来进行处理
     *
     * @param type               编辑类型，作为edit_type回传
     * @param deletedImagesPaths 删除的图片绝对路径
     */
    private void handleImageRemoved(int type, ArrayList<String> deletedImagesPaths) {
        // Sends the page removeChoosedImages with only the paths and the edit type; any exception
        // is logged and nothing is sent.
        try {
            JSONObject obj = new JSONObject();
            JSONArray jArray = new JSONArray();
            JSONObject imageObj;
            for (String path : deletedImagesPaths) {
                Logger.debug("remove image:" + path);
                imageObj = new JSONObject();
                imageObj.put("path", path);
                jArray.put(imageObj);
            }
            obj.put("removed_images", jArray);
            obj.put("edit_type", type);
            webView.loadUrl("javascript:removeChoosedImages(" + obj.toString() + ")");
        } catch (Exception e) {
            Logger.error("handleImageRemoved error:" + e.getMessage());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The web view is released here already, and onDestroy checks for null, so destroyWebView
        // runs at most once.
        super.onDetachedFromWindow();
        if (webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }
    }

    @Override
    public void onDestroy() {
        // After the views are released, the handler is removed from both registries and the
        // timeout task is cancelled before the handler is nulled, so it cannot fire on a destroyed
        // activity.
        super.onDestroy();

        if (swipeRefreshWebView != null) {
            swipeRefreshWebView.stopRefreshing();
            swipeRefreshWebView = null;
        }

        if (webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }

        if (webAppInterface != null) {
            webAppInterface.destory();
            webAppInterface = null;
        }

        if (loadingView != null) {
            loadingView.stopAnimation();
            loadingView = null;
        }

        if (noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }

        if (callbackHandler != null) {
            AccountManager.getInstance().unregisterHandler(callbackHandler);
            WebMessageCenter.getInstance().unregister(callbackHandler);
            // 移除超时任务
            callbackHandler.removeCallbacks(timeoutRunnable);
            callbackHandler = null;
        }

        timeoutRunnable = null;
    }

    /**
     * 设置webview标题栏右侧图标点击事件
     *
     * @param view
     */
    @Override
    public void addActionBarMenu(View view) {
        // The view's tag must be a JSONObject. A non-empty "action" is opened through JumpLauncher
        // and wins over "javascript", which otherwise is loaded in the web view when clicked.
        JSONObject json = (JSONObject) view.getTag();
        final String action = json.optString("action");
        if (!TextUtils.isEmpty(action)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpLauncher.launchUrlWithoutCallback(ContentX5WebViewActivity.this, action);
                }
            });
        } else {
            final String javascript = json.optString("javascript");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(javascript);
                }
            });
        }
        actionBar.addMenuItem(view);
    }

    /**
     * 展示标题栏
     */
    @Override
    public void showTitleBar() {
        // Posted with runOnUiThread so callers off the main thread can change the bar.
        if (actionBar != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 隐藏标题栏
     */
    @Override
    public void hideTitleBar() {
        if (actionBar != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBar.hideBar();
                }
            });
        }
    }

    @Override
    public void showMenuContainer() {
        showTitleBar();
    }

    @Override
    public void refreshActionBar() {
        // Refreshing the bar just removes all menu items; the page adds them again through
        // addActionBarMenu.
        if (actionBar != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBar.clearMenuItems();
                }
            });
        }
    }

    /**
     * 处理file input选择事件
     *
     * @param uploadFile
     * @param acceptType
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        // The callback is held until onActivityResult or the dialog's cancel listener answers it.
        uploadFileCallback = uploadFile;
        showFileChooserDialog();
    }

    /**
     * 处理file input选择事件，5.0以上调用方法
     *
     * @param filePathCallback
     */
    @Override
    public void openFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // Same flow as the single-file form, but answered with a one-element array.
        uploadFilesCallback = filePathCallback;
        showFileChooserDialog();
    }

    /**
     * Item 0 opens the gallery with request code 3, and any other item opens the camera with code
     * 2. The camera target path is stored first so onActivityResult for code 2 can find the photo.
     */
    private void showFileChooserDialog() {
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean result = false;
                switch (which) {
                    case 0:
                        result = ImageChooseUtils.pickImage(ContentX5WebViewActivity.this, 3);
                        break;
                    default:
                        chosenImagePath = Constants.IMAGE_DIR + File.separator + ImageChooseUtils.createImageFileName();
                        result = ImageChooseUtils.takePhoto(ContentX5WebViewActivity.this, 2, chosenImagePath);
                        break;
                }
                if (!result) {
                    Toast.makeText(getApplicationContext(), R.string.d8, Toast.LENGTH_SHORT).show();
                    //没能打开相册或相机：按取消处理，网页的文件选择得到空结果
                    dialog.cancel();
                }
            }
        };

        // Picking an item dismisses the dialog without cancelling, so the callbacks wait for
        // onActivityResult; only a real cancel (back, outside tap or dialog.cancel) answers both
        // with null here.
        new AlertDialog.Builder(this)
                .setTitle(R.string.d1)    //设置标题
                .setItems(R.array.a, dialogClickListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //取消上传
                        if (uploadFileCallback != null) {
                            uploadFileCallback.onReceiveValue(null);
                            uploadFileCallback = null;
                        }
                        if (uploadFilesCallback != null) {
                            uploadFilesCallback.onReceiveValue(null);
                            uploadFilesCallback = null;
                        }
                    }
                })
                .create().show();
    }

    /**
     * 网页设置的标题栏模式和颜色
     *
     * @param mode
     * @param iconColor
     * @param textColor
     * @param backgroundColor
     * @param titleImg
     * @param scrolledColor
     * @param webView
     */
    @Override
    public void setActionBarMode(int mode, String iconColor, String textColor, String
            backgroundColor, String titleImg, String scrolledColor, android.webkit.WebView webView) {
        // The colors are stored for the immerse-mode scroll listener and applied to the bar; the
        // call is ignored before the bar exists.
        if (actionBar != null) {
            this.backgroundColor = backgroundColor;
            this.iconColor = iconColor;
            this.scrolledColor = scrolledColor;
            actionBar.applyModeWithWebView(mode, iconColor, textColor, backgroundColor, titleImg, webView);
        }
    }

    @Override
    public void setX5ActionBarMode(int mode, String iconColor, String textColor, String
            backgroundColor, String titleImg, String scrolledColor, WebView webView) {
        // Same as setActionBarMode, but for the SDK web view type, which the bar applies through
        // applyModeWithTbsWebView.
        if (actionBar != null) {
            this.backgroundColor = backgroundColor;
            this.iconColor = iconColor;
            this.scrolledColor = scrolledColor;
            actionBar.applyModeWithTbsWebView(mode, iconColor, textColor, backgroundColor, titleImg, webView);
        }
    }
}

/*
 * Hosts a web page in a WebView inside a dialog-style activity, set up entirely from intent
 * extras, and links the page to native code through a JavaScript interface, message handlers and
 * script calls. onCreate reads the extras, builds a main-looper handler, arms the views and starts
 * the first load. loadPage resets three shared load flags (pageReady, loadFailed, timeoutFired)
 * and schedules a 30-second timeout. The chrome client's progress callback and the timeout
 * runnable then read these flags to decide between showing the page and the no-data view. When the
 * page asks for a file, the request waits in one of two callback fields until onActivityResult or
 * the picker dialog's cancel hands back a Uri or null.
 */
package com.quavafen.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.QuavafenApplication;
import com.gardetor.xiongxionghua.tracking.StatusBarUtil;
import com.gardetor.xiongxionghua.widget.LoadingView;
import com.gardetor.xiongxionghua.widget.SwipeRefreshWebView;
import com.quavafen.account.service.AccountManager;
import com.quavafen.base.activity.ActionBarCallback;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.BaseApi;
import com.quavafen.common.config.Constants;
import com.quavafen.debug.DebugConfig;
import com.quavafen.imagechoose.ImageChooseUtils;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.res.ImageCompressUtils;
import com.quavafen.util.image.ImagePathUtils;
import com.quavafen.utils.network.NetworkUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.WebActionBar;
import com.quavafen.webview.appinterface.BaseWebAppInterface;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.quavafen.webview.message.WebMessageCenter;
import com.quavafen.webview.message.WebMessageUtils;
import com.umeng.socialize.UMShareAPI;
import com.common.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the action-bar callback, web view listener and file-chooser callback for its own
 * WebView, so menu items, page colour events and file requests from the page all come back to this
 * activity.
 */
public class ContentWebViewActivity extends BaseDialogActivity implements
        ActionBarCallback, WebViewListener, ProgressWebChromeClient.FileChooserCallback {
    /**
     * Intent extra keys read in parseIntent, which also sets the default used when an extra is
     * absent.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";
    public static final String KEY_WITH_HEAD = "key_with_head";
    public static final String KEY_SHOW_TOOLBAR = "key_show_toolbar";
    public static final String KEY_USE_POST = "key_use_post";
    public static final String KEY_POST_DATA = "key_post_data";
    public static final String KEY_CAN_BLOCK_NETWORK_IMG = "key_can_block_network_img";
    public static final String KEY_RELOAD_WHEN_LOGIN = "key_reload_when_login";
    public static final String KEY_BACK_LAUNCHPARAMS = "key_back_launchparams";
    public static final String KEY_TAKEOVER_BACKPRESS = "key_takeover_backpress";
    public static final String KEY_CALLBACK_WHEN_RESUME_AND_PAUSE = "key_callback_when_resume_and_pause";
    public static final String KEY_SHOW_TITLE = "key_show_title";
    public static final String KEY_REGISTER_MESSAGE = "key_register_message";
    public static final String KEY_INJECT_CSS = "key_inject_css";
    public static final String KEY_FROM = "key_from";
    public static final String KEY_INJECT_JS = "key_inject_js";
    public static final String KEY_IMMERSE_MODE = "key_immerse_mode";

    /**
     * javascript: URLs evaluated in the page through loadJavascript, so the page has to define the
     * matching global functions; SCRIPT_HANDLE_MESSAGE is instead passed as a template to
     * WebMessageUtils.buildScript.
     */
    public static final String SCRIPT_ON_BACK_PRESSED = "javascript:onBackPressed()";
    public static final String SCRIPT_ON_RESUME = "javascript:onResume()";
    public static final String SCRIPT_ON_PAUSE = "javascript:onPause()";
    public static final String SCRIPT_HANDLE_MESSAGE = "javascript:handleMessage()";
    public static final String SCRIPT_ON_CLOSE = "javascript:onClose()";
    public static final String SCRIPT_NATIVE_LOGIN_SUCCESS = "javascript:nativeLoginSuccess()";

    /**
     * Evaluated on pull-to-refresh, so the page itself decides how to refresh instead of the
     * WebView reloading its URL.
     */
    private static final String RELOAD_XML_SCRIPT = "javascript:reloadXML()";

    private String title;
    /**
     * Original URL from the intent; every reload (retry button, the two reload message codes,
     * reloadPage) returns here rather than to currentUrl.
     */
    private String url;
    private String backLaunchParams;
    private String from;
    /**
     * Last URL the WebView navigated to, updated in shouldOverrideUrlLoading; isHomeUrl tests this
     * value, not url.
     */
    private String currentUrl;
    private String injectJs;
    private boolean immerseMode;
    /**
     * These three colours are only set by onPageEvent and stay null until the page reports them;
     * the scroll listener passes them to the action bar in immerse mode.
     */
    private String backgroundColor;
    private String iconColor;
    private String scrolledColor;

    private WebActionBar actionBar;
    private SwipeRefreshWebView swipeRefreshWebView;
    private WebView webView;
    private WebAppInterface appInterface;
    private CarNoDataView noDataView;
    private LoadingView loadingView;

    /**
     * Main-looper handler shared by the account manager, the message center and the JS interface;
     * set to null in onDestroy after it is unregistered.
     */
    private Handler handler;
    private Runnable timeoutRunnable;

    private final boolean isDebug = false;
    private final String tag = "ContentWebViewActivity";
    /**
     * Delay before timeoutRunnable marks a load as failed, 30 000 ms = 30 s.
     */
    private final long timeoutMillis = 30000L;
    /**
     * Reused for each GET load; loadPage clears it before filling it so headers from an earlier
     * load never carry over.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();

    /**
     * loadFailed is set by onReceivedError, by the timeout, or by a progress update below 100 with
     * no network; pageReady only becomes true after a load reaches 100 with no failure;
     * timeoutFired makes the next progress-100 callback be skipped once.
     */
    private boolean loadFailed = false;
    private boolean pageReady = false;
    private boolean timeoutFired = false;

    // whether put phead attribute,default is true
    private boolean withHead = true;
    // whether used post request method,default is false
    private boolean usePost = false;
    private String postData = null;

    // whether show toolbar,default is false
    private boolean showToolbar = false;
    // whether block network image,default is true
    private boolean blockNetworkImg = true;
    // whether reload page when login,default is true
    private boolean reloadWhenLogin = true;
    // whether intercept back key event,default is false
    private boolean takeoverBackPress = false;
    // whether let js know onResume and onPause event,default is false
    private boolean callbackWhenResumePause = false;
    // whether show title in action bar
    private boolean showTitle = true;
    // a list containing message types
    private ArrayList<String> registeredMessages = null;
    // whether inject css
    private boolean injectCss = false;

    /**
     * Image file path for the file chooser: set before the camera starts, or resolved from the
     * gallery result, and read then cleared in onActivityResult.
     */
    private String pendingImagePath;
    /**
     * Only one of these two is set per chooser request; each is nulled right after it gets a value
     * so the WebView receives exactly one answer.
     */
    private ValueCallback<Uri> uriCallback;
    private ValueCallback<Uri[]> uriArrayCallback;

    /**
     * Order matters: parseIntent must run first because initHandler reads registeredMessages and
     * initViews reads immerseMode and showTitle, and loadPage must run last because it returns
     * early until webView and appInterface exist and only arms the timeout once handler and
     * timeoutRunnable are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);

        parseIntent();
        initHandler();
        initTimeoutRunnable();
        initViews();
        loadPage(url);
    }

    private void initHandler() {
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Messages that arrive after the activity is marked destroyed are dropped, so no
                // view or script work happens on a torn-down screen.
                if (destroyed) {
                    return;
                }

                int what = msg.what;
                switch (what) {
                    case BaseWebAppInterface.WHAT_STOP_REFRESH:
                        if (swipeRefreshWebView != null) {
                            swipeRefreshWebView.stopRefreshing();
                        }
                        break;
                    // Code 11001 reloads the original url only when reloadWhenLogin is set
                    // (default true); code 11010 reloads without that check.
                    case 11001:
                        if (!reloadWhenLogin) {
                            break;
                        }
                        loadPage(url);
                        break;
                    case 11010:
                        loadPage(url);
                        break;
                    default:
                        break;
                }

                // Runs for every message, including those handled by the switch above; each
                // registered type whose id equals msg.what evaluates the handleMessage script with
                // msg.obj, so a type listed twice runs the script twice.
                if ((registeredMessages != null) && !registeredMessages.isEmpty()) {
                    for (String messageType : registeredMessages) {
                        if ((messageType != null) && !TextUtils.isEmpty(messageType.trim())) {
                            int messageId = WebMessageUtils.getMessageId(messageType);
                            if (what == messageId) {
                                String script = WebMessageUtils.buildScript(
                                        SCRIPT_HANDLE_MESSAGE, messageType, msg.obj);
                                loadJavascript(script);
                            }
                        }
                    }
                }
            }
        };
        // Lets account events reach this handler; the matching unregister call is in onDestroy.
        AccountManager.getInstance().registerHandler(handler);

        // 注册消息类型
        if ((registeredMessages != null) && !registeredMessages.isEmpty()) {
            // Subscribes the handler for each message type from the intent; null or blank entries
            // are skipped here and in dispatch, so they never reach the page.
            WebMessageCenter messageCenter = WebMessageCenter.getInstance();
            for (String messageType : registeredMessages) {
                if ((messageType != null) && !TextUtils.isEmpty(messageType.trim())) {
                    messageCenter.register(WebMessageUtils.getMessageId(messageType), handler);
                }
            }
        }
    }

    /**
     * With a null intent every field keeps its initializer default; currentUrl starts equal to url
     * so isHomeUrl works before any navigation.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(KEY_TITLE);
            url = intent.getStringExtra(KEY_URL);
            currentUrl = url;
            withHead = intent.getBooleanExtra(KEY_WITH_HEAD, true);
            showToolbar = intent.getBooleanExtra(KEY_SHOW_TOOLBAR, false);
            usePost = intent.getBooleanExtra(KEY_USE_POST, false);
            postData = intent.getStringExtra(KEY_POST_DATA);
            blockNetworkImg = intent.getBooleanExtra(KEY_CAN_BLOCK_NETWORK_IMG, true);
            reloadWhenLogin = intent.getBooleanExtra(KEY_RELOAD_WHEN_LOGIN, true);
            backLaunchParams = intent.getStringExtra(KEY_BACK_LAUNCHPARAMS);
            takeoverBackPress = intent.getBooleanExtra(KEY_TAKEOVER_BACKPRESS, false);
            callbackWhenResumePause = intent.getBooleanExtra(KEY_CALLBACK_WHEN_RESUME_AND_PAUSE, false);
            showTitle = intent.getBooleanExtra(KEY_SHOW_TITLE, true);
            // May be null; registerMessage creates the list on first use.
            registeredMessages = intent.getStringArrayListExtra(KEY_REGISTER_MESSAGE);
            injectCss = intent.getBooleanExtra(KEY_INJECT_CSS, false);
            from = intent.getStringExtra(KEY_FROM);
            injectJs = intent.getStringExtra(KEY_INJECT_JS);
            immerseMode = intent.getBooleanExtra(KEY_IMMERSE_MODE, false);
        }
    }

    private void initViews() {
        // init action bar
        if (immerseMode && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            // Immerse mode needs Lollipop or later; on older versions it falls back to the
            // standard bar with a white status bar even if immerseMode is set.
            actionBar = (WebActionBar) findViewById(R.id.action_bar_immerse);
            StatusBarUtil.setTransparentActionBar(actionBar, getWindow());
        } else {
            actionBar = (WebActionBar) findViewById(R.id.action_bar);
            StatusBarUtil.setStatusBarColor(getWindow(), Color.WHITE);
        }
        actionBar.setTitle(title);
        actionBar.setMenuItemDrawable(0);
        actionBar.setUpToHomeClickOnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up goes back in WebView history only while the bar is shown and history exists;
                // otherwise it acts like the back key, with its interception and back-launch
                // rules.
                if (isActionBarShown() && webView.canGoBack()) {
                    WebViewInterfaceUtils.goBack(webView, appInterface, url);
                    // Called after each history step so the close button stays enabled only while
                    // there is still history to go back through.
                    updateCloseEnable();
                } else {
                    onBackPressed();
                }
            }
        });
        actionBar.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        // The bar is hidden only when both showTitle and showToolbar are false.
        if (showTitle || showToolbar) {
            showActionBar();
        } else {
            hideActionBar();
        }

        // init no data view
        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        // Retry always reloads the original url, even if the failure happened on a later page.
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(url);
            }
        });

        // init loading view
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        // init web view
        swipeRefreshWebView = (SwipeRefreshWebView) findViewById(R.id.webView);
        webView = swipeRefreshWebView.getmWebView();
        swipeRefreshWebView.setVisibility(View.VISIBLE);
        // Pull-to-refresh starts disabled; the swipe view is later handed to appInterface along
        // with the handler.
        swipeRefreshWebView.setRefreshEnable(false);
        swipeRefreshWebView
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (null != webView) {
                            webView.loadUrl(RELOAD_XML_SCRIPT);
                        }
                    }
                });

        swipeRefreshWebView.setOnScrollListener(new com.handmark.pulltorefresh.library.OnScrollChangedCallback() {
            @Override
            public void onScrollChanged(int dy) {
                // Alpha follows scroll only in immerse mode, using the colours last stored by
                // onPageEvent.
                if (immerseMode) {
                    StatusBarUtil.updateActionBarAlpha(dy,
                            actionBar,
                            backgroundColor,
                            iconColor,
                            scrolledColor);
                }
            }
        });

        // The page reaches appInterface as the global "Platform"; it gets the handler so it can
        // post messages such as WHAT_STOP_REFRESH back here.
        appInterface = new WebAppInterface(ContentWebViewActivity.this);
        appInterface.setCallBackHandler(handler);
        appInterface.setPullToRefreshWebView(swipeRefreshWebView);
        appInterface.setWebView(webView);
        webView.addJavascriptInterface(appInterface, "Platform");

        WebViewInterfaceUtils.setFullFunctionForWebView(getApplicationContext(), webView);
        ProgressWebChromeClient chromeClient = new ProgressWebChromeClient(
                ContentWebViewActivity.this) {

            // Drives the view state for each load: at 100 a timed-out load just clears
            // timeoutFired and keeps the views the timeout set; otherwise success shows the page,
            // while a failure on a home URL shows the no-data view and a failure elsewhere changes
            // nothing. For example, if the network drops at 40%, loadFailed is set, and at 100 a
            // home page shows no-data and the timer is cancelled.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if ((null != actionBar)) {
                    actionBar.setProgressBar(progress);
                }
                if (progress >= 100) {
                    if (swipeRefreshWebView != null) {
                        swipeRefreshWebView.stopRefreshing();
                    }
                    if (null != actionBar) {
                        actionBar.hideProgressBar();
                    }
                    // The timer already fired and its callback already ran, so there is nothing to
                    // cancel; clearing the flag lets the next load be judged normally.
                    if (timeoutFired) {
                        timeoutFired = false;
                    } else {
                        if (!loadFailed) {
                            // web page loaded successfully
                            pageReady = true;
                            hideLoading();
                            hideNoData();
                            showSwipeView();
                            if (isActionBarShown()) {
                                updateCloseEnable();
                            }
                            showWebView();
                            if (injectCss) {
                                injectCss();
                            }
                        } else if (isHomeUrl()) {
                            showNoData();
                            hideLoading();
                            hideWebView();
                            hideSwipeView();
                        }
                        if ((handler != null) && (timeoutRunnable != null)) {
                            handler.removeCallbacks(timeoutRunnable);
                        }
                    }

                } else {
                    // Checked on each update below 100, so losing the network at any point in a
                    // load makes its completion count as a failure.
                    if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        loadFailed = true;
                    }
                }
            }

            // for H5 positioning
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                    GeolocationPermissions.Callback callback) {
                // isSameOrigin compares the requesting origin with the original url, so pages from
                // other origins are refused.
                callback.invoke(origin, WebViewInterfaceUtils.isSameOrigin(url, origin), false);//注意个函数，第二个参数就是是否同意定位权限（只给应用打开的网页的来源），第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        };

        webView.setWebChromeClient(chromeClient);
        // Returning true cancels the WebView's own navigation. URLs that handleUrlIntent takes are
        // consumed. Others rebind the JS interface and, in POST mode, are reloaded through
        // loadPage as a POST (true); in GET mode they are left to the WebView (false). The
        // parameter url hides the field, hence ContentWebViewActivity.this.url.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Updated before any check so isHomeUrl already reflects the new target when
                // loadPage or the progress callback runs.
                currentUrl = url;

                if (actionBar != null) {
                    actionBar.showProgressBar();
                }

                boolean overrideUrlLoading = true;
                if (!WebViewInterfaceUtils.handleUrlIntent(ContentWebViewActivity.this, url)) {
                    WebViewInterfaceUtils.bindJsInterface(view, appInterface, ContentWebViewActivity.this.url, url);
                    if (usePost) {
                        pageReady = false;
                        loadFailed = false;
                        loadPage(url);
                    } else {
                        overrideUrlLoading = false;
                    }
                }
                return overrideUrlLoading;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only records the failure; onProgressChanged decides which views to show when
                // progress reaches 100.
                loadFailed = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler,
                    SslError sslError) {
                // Any certificate error cancels the request instead of proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // Adds a script tag with src set to injectJs to the first head element, only when
                // the finished url equals the WebView's current URL.
                if (!TextUtils.isEmpty(injectJs) && TextUtils.equals(url, webView.getUrl())) {
                    String jsStr = "var newscript = document.createElement(\"script\");";
                    jsStr += "newscript.src=\"" + injectJs + "\";";
                    jsStr += "newscript.id=\"xmiles\";";
                    jsStr += "document.getElementsByTagName('head')[0].appendChild(newscript);";
                    webView.loadUrl("javascript:" + jsStr);
                }
            }

        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // fileName is everything after the first "filename=" in Content-Disposition, with
                // quotes and any later parameters kept; e.g. attachment; filename="a.apk" gives
                // "a.apk" with its quotes. It stays null when the header is empty or has no such
                // key.
                String fileName = null;
                if (!TextUtils.isEmpty(contentDisposition)) {
                    String file_name = "filename=";
                    int indexOf_file_name = contentDisposition.indexOf(file_name);
                    if (indexOf_file_name >= 0) {
                        fileName = contentDisposition.substring(indexOf_file_name + file_name.length());
                    }

                }

                try {
                    Log.i("TAG_DEBUG_UPDATE_APP", "onDownloadStart ");
                    appInterface.downloadFile(fileName, downloadUrl, contentDisposition);
                } catch (Exception e) {
                    Log.e("TAG_DEBUG_UPDATE_APP", "Exception ：" + e.toString());
                }
                // Shown after the try block, so it appears even when downloadFile threw.
                Toast.makeText(QuavafenApplication.getContext(), "已开始下载应用，后台可查看进度", Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean isActionBarShown() {
        // True when the bar is in its default mode or the toolbar extra was set; back and Up only
        // use WebView history while this holds.
        return actionBar.isDefaultMode() || showToolbar;
    }

    private boolean isHomeUrl() {
        // An empty currentUrl counts as home; otherwise it is a prefix match on the base URL. Only
        // home pages get the full-screen loading and no-data states, and other pages keep the
        // WebView visible on failure.
        return TextUtils.isEmpty(currentUrl)
                || currentUrl.startsWith(BaseApi.resolveBaseUrl());
    }

    private void initTimeoutRunnable() {
        // Sets both flags: loadFailed so the load counts as failed, and timeoutFired so the late
        // progress-100 callback leaves the no-data view in place.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                timeoutFired = true;
                loadFailed = true;
                if (swipeRefreshWebView != null) {
                    swipeRefreshWebView.stopRefreshing();
                }
                if (isHomeUrl()) {
                    hideWebView();
                    hideLoading();
                    showNoData();
                }
            }
        };
    }

    private void updateCloseEnable() {
        if (null != webView) {
            actionBar.setCloseEnable(webView.canGoBack());
        }
    }

    /**
     * Every load starts here: it rebinds the JS interface, resets the three flags, shows progress,
     * shows the loading state for home URLs, re-arms the timeout, then sends either a JSON POST or
     * a GET with headers.
     */
    private void loadPage(String url) {
        // Returns early before initViews has run and once onDestroy has cleared appInterface.
        if ((webView == null) || (appInterface == null)) {
            return;
        }
        WebViewInterfaceUtils.bindJsInterface(webView, appInterface, this.url, url);

        pageReady = false;
        loadFailed = false;
        timeoutFired = false;

        if (actionBar != null) {
            actionBar.showProgressBar();
        }

        if (isHomeUrl()) {
            showLoading();
            hideNoData();
            hideWebView();
        }

        if ((handler != null) && (timeoutRunnable != null)) {
            // Removing first keeps at most one timeout pending, so a reload restarts the full 30 s
            // count instead of adding a second timer.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }

        // The POST body starts with "phead" (when withHead is set), then every key of postData is
        // copied over it, so a postData key named phead replaces it; e.g. {"id":5} becomes
        // {"phead":{...},"id":5}. If postData is null or not valid JSON the exception is caught
        // and the body holds only what was put before it.
        if (usePost) {
            JSONObject postParamsWithHead = new JSONObject();
            try {
                if (withHead) {
                    // put head
                    JSONObject commonParam = BaseApi.buildCommonParams();
                    postParamsWithHead.put("phead", commonParam);
                }
                JSONObject userParam = new JSONObject(postData);
                Iterator<String> it = userParam.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    Object object = userParam.get(key);
                    postParamsWithHead.put(key, object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            WebViewInterfaceUtils.postUrlData(webView, url, postParamsWithHead);
        } else {
            // GET path: the phead header comes from appInterface when withHead is set, and Referer
            // is picked by DebugConfig.isDebug().
            headers.clear();

            if (withHead) {
                headers.put("phead", appInterface.getPheadJsonString());
            }
            headers.put("Referer", (DebugConfig.isDebug() ? "http://test.webhost.example/" : "https://webhost.example/"));
            if (headers.isEmpty()) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, headers);
            }
        }
    }

    /**
     * These visibility helpers change a view only when its state differs; the web and swipe views
     * use INVISIBLE so they keep their layout space, while loading and no-data use GONE.
     */
    private void showSwipeView() {
        if ((swipeRefreshWebView != null)
                && (swipeRefreshWebView.getVisibility() != View.VISIBLE)) {
            swipeRefreshWebView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSwipeView() {
        if ((swipeRefreshWebView != null)
                && (swipeRefreshWebView.getVisibility() != View.INVISIBLE)) {
            swipeRefreshWebView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs only when backLaunchParams is non-blank, and only from the final branch of
     * onBackPressed just before the activity finishes.
     */
    private void runBackLaunch() {
        if ((backLaunchParams != null) && !TextUtils.isEmpty(backLaunchParams.trim())) {
            JumpLauncher.launchUrlWithoutCallback(getApplicationContext(), backLaunchParams);
        }
    }

    /**
     * Called only after a successful load when the injectCss extra is set; adds a stylesheet link
     * to the first head element and ignores any exception.
     */
    private void injectCss() {
        if (webView == null) {
            return;
        }
        try {
            webView
                    .loadUrl("javascript:{ var head = document.getElementsByTagName('head');  var link=document.createElement('link');   link.setAttribute('rel', 'stylesheet');  link.setAttribute('type', 'text/css');  link.setAttribute('href', 'http://static.webhost.example/js_css/page_inject.css');   head[0].appendChild(link); }");
        } catch (Exception e) {

        }
    }

    private void showWebView() {
        if ((webView != null)
                && (webView.getVisibility() != View.VISIBLE)) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWebView() {
        if ((webView != null)
                && (webView.getVisibility() != View.INVISIBLE)) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The animation starts only when the view becomes visible and stops when it is hidden, so show
     * and hide calls must stay paired.
     */
    @Override
    public void showLoading() {
        if ((loadingView != null) && (loadingView.getVisibility() != View.VISIBLE)) {
            loadingView.startAnimation();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if ((loadingView != null) && (loadingView.getVisibility() != View.GONE)) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        if ((noDataView != null)
                && (noDataView.getVisibility() != View.VISIBLE)) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData() {
        if ((noDataView != null)
                && (noDataView.getVisibility() != View.GONE)) {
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

    /**
     * Always reloads the original url, not the page currently shown.
     */
    @Override
    public void reloadPage() {
        loadPage(url);
    }

    @Override
    public void registerMessage(String messageType) {
        // Ignored once handler is null after onDestroy. Duplicates are appended, not merged, so a
        // matching message runs the script once per entry.
        if ((messageType != null) && !TextUtils.isEmpty(messageType.trim()) && (handler != null)) {
            if (registeredMessages == null) {
                registeredMessages = new ArrayList<String>();
            }
            registeredMessages.add(messageType);
            WebMessageCenter.getInstance().register(WebMessageUtils.getMessageId(messageType),
                    handler);
        }
    }

    /**
     * Does nothing for a null or blank script or after webView has been released, and swallows
     * exceptions, so lifecycle callbacks can call it at any time.
     */
    private void loadJavascript(String script) {
        try {
            if ((webView != null) && (script != null) && !TextUtils.isEmpty(script.trim())) {
                webView.loadUrl(script);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only when the intent asked for it; pages that do not define onResume never get the call.
        if (callbackWhenResumePause) {
            loadJavascript(SCRIPT_ON_RESUME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (callbackWhenResumePause) {
            loadJavascript(SCRIPT_ON_PAUSE);
        }
    }

    @Override
    public void onBackPressed() {
        // Priority: the page gets the back key when takeover is on and the current load finished
        // without failure, or whenever appInterface asks to intercept; next comes WebView history;
        // only then the back launch and finish.
        if ((takeoverBackPress && (webView != null) && pageReady && !loadFailed)
                || appInterface.isInterceptBackPress()) {
            loadJavascript(SCRIPT_ON_BACK_PRESSED);
        } else if (isActionBarShown() && webView.canGoBack()) {
            WebViewInterfaceUtils.goBack(webView, appInterface, url);
            updateCloseEnable();
        } else {
            runBackLaunch();
            super.onBackPressed();
        }
    }

    private void onCloseClicked() {
        // The page can claim the close button through appInterface; otherwise the activity
        // finishes without running the back launch.
        if (appInterface.isInterceptClose()) {
            loadJavascript(SCRIPT_ON_CLOSE);
        } else {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share SDK first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // The image chooser and image editor results are used only with RESULT_OK and a non-null
        // extras bundle; empty path lists are ignored.
        if ((data != null) && (data.getExtras() != null) && resultCode == RESULT_OK) {
            if (requestCode == BaseWebAppInterface.REQUEST_CODE_CHOOSE_IMAGES) {
                Logger.debug("onActivityResult REQUEST_CODE_TO_GALLERY");
                int editType = data.getIntExtra("key_edit_type", 0);
                ArrayList<String> selectedImages = data
                        .getStringArrayListExtra("key_select_image_paths");

                if ((selectedImages != null) && (selectedImages.size() > 0)) {
                    handleImageChoosed(editType, selectedImages);
                }
            } else if (requestCode == BaseWebAppInterface.REQUEST_CODE_EDIT_IMAGES) {
                Logger.debug("onActivityResult REQUEST_CODE_TO_EDIT_PICTURE");
                ArrayList<String> deleteIconPaths = data.getExtras().getStringArrayList("deleteIconPaths");
                int editType = data.getExtras().getInt("type");
                if ((deleteIconPaths != null) && (deleteIconPaths.size() > 0)) {
                    handleImageRemoved(editType, deleteIconPaths);
                }
            }
        }

        // 2: camera, 3: gallery
        if ((requestCode == 2
                || requestCode == 3)
                && (resultCode == RESULT_OK)) {
            // Codes 2 and 3 come from showPickerDialog. A gallery result replaces pendingImagePath
            // with the path resolved from its Uri, while a camera result keeps the path set before
            // the camera opened.
            if (data != null) {
                if ((requestCode == 3)
                        && (data.getData() != null)) {
                    Uri uri = data.getData();
                    pendingImagePath = ImagePathUtils.getPathFromUri(
                            getApplicationContext(), uri);
                }
            }

            try {
                // The path is consumed and cleared before it is checked, so a stale path cannot be
                // delivered to a later request.
                if ((uriCallback != null) || (uriArrayCallback != null)) {
                    String imagePath = pendingImagePath;
                    pendingImagePath = null;
                    if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                        // 防止拍摄图片返回太快，导致拍摄的图片为空（最多等3秒）
                        File file = new File(imagePath);
                        // Polls at most 10 times at 300 ms while the file is still empty, then
                        // delivers the Uri whether or not data has appeared.
                        for (int i = 0; file.length() <= 0 && i < 10; i++) {
                            Thread.sleep(300);
                        }

                        Uri uri = Uri.fromFile(new File(imagePath));
                        // The single-Uri callback is preferred; the array form gets a one-element
                        // array.
                        if (uriCallback != null) {
                            uriCallback.onReceiveValue(uri);
                            uriCallback = null;
                        } else if (uriArrayCallback != null) {
                            uriArrayCallback.onReceiveValue(new Uri[]{
                                    uri
                            });
                            uriArrayCallback = null;
                        }
                    } else {
                        // A missing or empty path, or no such file, answers both pending callbacks
                        // with null so the page's file input is not left waiting.
                        if (uriCallback != null) {
                            uriCallback.onReceiveValue(null);
                            uriCallback = null;
                        }
                        if (uriArrayCallback != null) {
                            uriArrayCallback.onReceiveValue(null);
                            uriArrayCallback = null;
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else if (resultCode != RESULT_OK) {
            // A cancelled or failed result answers the pending callback with null; this runs for
            // any non-OK request code, not only 2 and 3.
            if (uriCallback != null) {
                uriCallback.onReceiveValue(null);
                uriCallback = null;
            } else if (uriArrayCallback != null) {
                uriArrayCallback.onReceiveValue(null);
                uriArrayCallback = null;
            }
        }
    }

    /**
     * Each non-empty path is compressed with the 1280, 1280 bounds, Base64-encoded and stored
     * under "md5" next to its "path"; the page gets
     * imageChoosed({"selected_images":[...],"edit_type":n}). Only JSONException is caught.
     */
    private void handleImageChoosed(int editType, ArrayList<String> selectedImages) {
        try {
            long begin = System.currentTimeMillis();
            final JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            for (String imagePath : selectedImages) {
                Logger.info("choosed image:" + imagePath);
                if (TextUtils.isEmpty(imagePath))
                    continue;
                byte[] bytes = ImageCompressUtils.compressToBytes(imagePath, 1280, 1280);
                String encodeString = Base64.encodeToString(bytes, Base64.DEFAULT);

                JSONObject itemObject = new JSONObject();
                itemObject.put("path", imagePath);
                itemObject.put("md5", encodeString);
                jsonArray.put(itemObject);

            }
            Logger.info("cost tag#encode:" + (System.currentTimeMillis() - begin));
            jsonObject.put("selected_images", jsonArray);
            jsonObject.put("edit_type", editType);

            webView.loadUrl("javascript:imageChoosed("
                    + jsonObject.toString() + ")");
            Logger.info("cost tag#loadurl:" + (System.currentTimeMillis() - begin));
        } catch (JSONException e) {
            Logger.error("handleImageChoosed error:" + e.getMessage());
        }
    }

    /**
     * Sends the page removeChoosedImages({"removed_images":[{"path":...}],"edit_type":n}); unlike
     * handleImageChoosed, any exception is caught and logged.
     */
    private void handleImageRemoved(int editType, ArrayList<String> deleteIconPaths) {
        try {
            final JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            for (String imagePath : deleteIconPaths) {
                Logger.debug("remove image:" + imagePath);

                JSONObject itemObject = new JSONObject();
                itemObject.put("path", imagePath);
                jsonArray.put(itemObject);

            }
            jsonObject.put("removed_images", jsonArray);
            jsonObject.put("edit_type", editType);

            webView.loadUrl("javascript:removeChoosedImages("
                    + jsonObject.toString() + ")");

        } catch (Exception e) {
            Logger.error("handleImageRemoved error:" + e.getMessage());
        }

    }

    /**
     * Destroys the WebView as soon as the window detaches and nulls it, so onDestroy skips that
     * step and later script calls become no-ops.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Each resource is released and nulled; the null checks let this run after
        // onDetachedFromWindow has already released the WebView.
        super.onDestroy();

        if (swipeRefreshWebView != null) {
            swipeRefreshWebView.stopRefreshing();
            swipeRefreshWebView = null;
        }

        if (webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }

        if (appInterface != null) {
            appInterface.destory();
            appInterface = null;
        }

        if (loadingView != null) {
            loadingView.stopAnimation();
            loadingView = null;
        }

        if (noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }

        // The handler is unregistered from both registries and the timeout is removed before the
        // fields are nulled, so no later message or timeout reaches the released views.
        if (handler != null) {
            AccountManager.getInstance().unregisterHandler(handler);
            WebMessageCenter.getInstance().unregister(handler);
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
        }
        // Must stay after removeCallbacks above, which needs the runnable reference.
        timeoutRunnable = null;
    }

    @Override
    public void addActionBarMenu(View menuView) {
        // The menu view's tag must be a JSONObject. A non-empty "action" opens through
        // JumpLauncher; otherwise the "javascript" value is loaded into the WebView, and optString
        // gives an empty string when that key is absent.
        JSONObject jsonObject = (JSONObject) menuView.getTag();
        final String action = jsonObject.optString("action");
        if (!TextUtils.isEmpty(action)) {
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpLauncher.launchUrlWithoutCallback(ContentWebViewActivity.this, action);
                }
            });
        } else {
            final String script = jsonObject.optString("javascript");
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webView.loadUrl(script);
                }
            });
        }
        actionBar.addMenuItem(menuView);
    }

    @Override
    public void showMenuContainer() {
        if (actionBar != null) {
            // Posted with runOnUiThread so callers off the main thread can still change the bar.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void refreshActionBar() {
        if (actionBar != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only removes the menu items; the bar's visibility is left as it was.
                    actionBar.clearMenuItems();
                }
            });
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        // Stores the single-Uri callback for onActivityResult or the dialog's cancel listener to
        // answer.
        this.uriCallback = valueCallback;
        showPickerDialog();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> valueCallback) {
        // Array-form request; answered the same way as the single-Uri form but with a Uri array.
        this.uriArrayCallback = valueCallback;
        showPickerDialog();
    }

    private void showPickerDialog() {
        // Item 0 opens the gallery with request code 3, and any other item opens the camera with
        // code 2, writing to a new file under Constants.IMAGE_DIR whose path is kept in
        // pendingImagePath. If the picker cannot be opened, the toast is shown and the dialog is
        // cancelled.
        new AlertDialog.Builder(this)
                .setTitle(R.string.d1)
                .setItems(R.array.a, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        boolean opened = false;
                        if (position == 0) {
                            // gallery
                            opened = ImageChooseUtils.pickImage(
                                    ContentWebViewActivity.this,
                                    3);
                        } else {
                            // camera
                            pendingImagePath = Constants.IMAGE_DIR
                                    + File.separator
                                    + ImageChooseUtils.createImageFileName();
                            opened = ImageChooseUtils.takePhoto(
                                    ContentWebViewActivity.this,
                                    2,
                                    pendingImagePath);
                        }
                        if (!opened) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.d8,
                                    Toast.LENGTH_SHORT).show();
                            // no picker opened: cancel, so the page's file input gets no file
                            dialogInterface.cancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Any cancel, whether from back, a tap outside or the failure path above,
                        // answers both pending callbacks with null and clears them.
                        if (uriCallback != null) {
                            uriCallback.onReceiveValue(null);
                            uriCallback = null;
                        }
                        if (uriArrayCallback != null) {
                            uriArrayCallback.onReceiveValue(null);
                            uriArrayCallback = null;
                        }
                    }
                })
                .create().show();
    }

    //=====================沉浸式回调================================
    @Override
    public void onPageEvent(int mode,
            String iconColor,
            String textColor,
            String backgroundColor,
            String titleImg,
            String scrolledColor,
            WebView inWebView) {
        // The colours are stored only while the action bar exists and are reused by the scroll
        // listener; the bar applies the mode using the page's WebView.
        if (actionBar != null) {
            this.backgroundColor = backgroundColor;
            this.iconColor = iconColor;
            this.scrolledColor = scrolledColor;
            actionBar.applyModeWithWebView(mode,
                    iconColor,
                    textColor,
                    backgroundColor,
                    titleImg,
                    inWebView);
        }
    }

    @Override
    public void onPageEvent(int mode,
            String iconColor,
            String textColor,
            String backgroundColor,
            String titleImg,
            String scrolledColor,
            com.tencent.smtt.sdk.WebView webView) {
        // Same as the overload above, but for the other WebView type, whose bar method takes that
        // view.
        if (actionBar != null) {
            this.backgroundColor = backgroundColor;
            this.iconColor = iconColor;
            this.scrolledColor = scrolledColor;
            actionBar.applyModeWithTbsWebView(mode,
                    iconColor,
                    textColor,
                    backgroundColor,
                    titleImg,
                    webView);
        }
    }
}

/*
 * Hosts one web page, configured by launch parameters parsed from the JSON in the service item's
 * value: the URL, GET or POST, headers, title bar style, injected script or stylesheet, and which
 * named messages reach the page. onCreateView reads those parameters, builds the main-looper
 * handler, the timeout task and the views, then loads at once if the fragment is visible;
 * otherwise setUserVisibleHint loads it the first time it is shown. Each load shows the loading
 * view and arms a 30-second timeout, and the chrome client's 100% progress, the error callbacks
 * and the timeout decide between showing the page and the no-data view. The handler is shared with
 * the JS interface and the message centers, and turns login, reload and registered messages into
 * reloads or page script calls. File-chooser requests go through a picker dialog and are answered
 * in onActivityResult.
 */
package com.gardetor.xiongxionghua.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.tracking.StatusBarUtil;
import com.gardetor.xiongxionghua.widget.LoadingView;
import com.gardetor.xiongxionghua.widget.SwipeRefreshX5WebView;
import com.common.log.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quavafen.account.service.AccountManager;
import com.quavafen.base.activity.ActionBarCallback;
import com.quavafen.base.net.BaseApi;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.debug.DebugConfig;
import com.quavafen.common.config.Constants;
import com.quavafen.imagechoose.ImageChooseUtils;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.util.image.ImagePathUtils;
import com.quavafen.utils.network.NetworkUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.WebActionBar;
import com.quavafen.webview.BaseWebChromeClient;
import com.quavafen.webview.appinterface.BaseWebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.quavafen.webview.appinterface.X5WebAppInterface;
import com.quavafen.webview.message.WebMessageCenter;
import com.quavafen.webview.message.WebMessageUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * X5 内核 WebView
 *
 */
public class X5WebFragment extends BaseFragment implements ActionBarCallback, BaseWebChromeClient.FileChooserCallback {

    /**
     * ３０秒超时
     */
    private static final long loadTimeout = 30 * 1000;

    /**
     * Run by pull-to-refresh instead of reloading the URL, so the page's own reloadXML function
     * refreshes its content.
     */
    private static final String reloadXmlScript = "javascript:reloadXML()";

    private ViewGroup rootView;
    private WebView webView;
    private X5WebAppInterface appInterface;

    private CarNoDataView noDataView;
    private LoadingView loadingView;

    /**
     * Main-looper handler shared by the account manager, the message center and the JS interface;
     * it is replaced whenever the view is rebuilt and cleared in onDestroy.
     */
    private Handler handler;
    /**
     * Reused for every GET load; loadPage clears it first so headers from an earlier load never
     * carry over.
     */
    private HashMap<String, String> headers = new HashMap<>();

    /**
     * Set by onReceivedError, by an offline check during progress or by the timeout; read at 100%
     * progress to choose the no-data view over the page.
     */
    private boolean loadError = false;
    /**
     * Marks that the timeout already showed the no-data view, so the late 100% progress callback
     * is ignored once instead of showing the page.
     */
    private boolean timedOut = false;

    protected String accountId;

    private SwipeRefreshX5WebView swipeRefreshWebView;

    /**
     * 默认url需要增加head信息
     */
    private boolean withHead = true;
    private boolean canBlockNetworkImg = false;

    /**
     * 登录后是否要刷新
     */
    private boolean reloadWhenLogin = true;

    /**
     * Message names the page wants delivered; each name maps to an id through WebMessageUtils and
     * is registered with the handler. Stays null until the first name arrives.
     */
    private ArrayList<String> registerMessages = null;

    private Runnable timeoutRunnable;
    /**
     * True once loadPage has started a load; setUserVisibleHint uses it so becoming visible
     * triggers only the first load.
     */
    private boolean loaded = false;
    /**
     * When usePost is set, postData is parsed as a JSON object and its keys are merged into the
     * POST body.
     */
    private boolean usePost = false;
    private String postData = null;
    private String url;
    private String pageTitle;
    private String backLaunchParams;
    private boolean showTitle = true;
    private WebActionBar actionBar;
    private String actionBarIconColor;
    private String actionBarScrolledColor;
    private String actionBarBackgroundColor;
    private LinearLayout actionbarMenuContainer;
    private boolean showToolbar = false;
    private boolean takeOverBackPressed = false;
    /**
     * When true, onResume and onPause call the page's onResume() and onPause() scripts.
     */
    private boolean callbackWhenResumeAndPause = true;
    private String from;

    private boolean injectCss = false;

    private String injectJsContent;
    /**
     * Static, so one setIconOpen call affects every instance; it is applied to the action bar only
     * when initViews builds a view.
     */
    private static boolean iconOpen;
    private boolean stateFlag = false;
    /**
     * Last scroll offset from the swipe view, reapplied to the immersive action bar alpha when the
     * fragment becomes visible again.
     */
    private int scrollY;
    private boolean titleBarImmerse;
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    public static X5WebFragment newInstance(ServiceItemInfo info, int position) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SERVICE, info);
        args.putInt(EXTRA_POSITION, position);
        X5WebFragment fragment = new X5WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order matters: launch params are read before the handler is built so initMessageHandler
     * registers every requested message, the timeout task must exist before loadPage posts it, and
     * the views must exist because loadPage returns early while webView is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.bf, container, false);
        loadLaunchParams();
        initMessageHandler();
        initTimeoutRunnable();
        initViews();
        if (getUserVisibleHint()) {
            loadPage();
        }
        return rootView;
    }

    /**
     * Only views built after this call pick up the new value; an existing action bar keeps its
     * state.
     */
    public static void setIconOpen(boolean open) {
        iconOpen = open;
    }

    /**
     * Reads launchParams only when the top-level launch field equals launch_main_tab; any other
     * value leaves every field unchanged. Missing keys fall back to the optXxx defaults, so a
     * missing postData or injectJsContent becomes an empty string. Also called from
     * refreshContent, so it runs again on the same fragment.
     */
    private void loadLaunchParams() {
        if (null != serviceInfo) {
            try {
                JSONObject jsonObject = new JSONObject(serviceInfo.getValue());
                if (jsonObject.optString("launch").equals("launch_main_tab")) {

                    JSONObject params = jsonObject.optJSONObject("launchParams");
                    tabName = params.optString("tab");
                    url = params.optString("htmlUrl");
                    pageTitle = params.optString("title");
                    titleUrl = params.optString("titleUrl");
                    withHead = params.optBoolean("withHead", true);
                    showToolbar = params.optBoolean("showToolbar", false);

                    usePost = params.optBoolean("usePost", false);
                    postData = params.optString("postData");
                    canBlockNetworkImg = params.optBoolean("canBlockNetworkImg", true);
                    reloadWhenLogin = params.optBoolean("reloadWhenLogin", true);
                    backLaunchParams = params.optString("backLaunchParams");
                    takeOverBackPressed = params.optBoolean("takeOverBackPressed", false);
                    callbackWhenResumeAndPause = params.optBoolean("callbackWhenResumeAndPause", true);
                    showTitle = params.optBoolean("showTitle", true);
                    from = params.optString("from");
                    injectCss = params.optBoolean("injectCss", false);
                    injectJsContent = params.optString("injectJsContent");
                    titleBarImmerse = params.optBoolean("isTitleBarImmerse", true);

                    // While the handler is still null, as on the first onCreateView, names are
                    // only collected and initMessageHandler registers them. Example: a first list
                    // [a, b] followed by [b, c] leaves [a, b, c], with only c newly registered.
                    JSONArray msgArray = params.optJSONArray("registerMessage");
                    if (null != msgArray) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            if (registerMessages == null) {
                                registerMessages = new ArrayList<>();
                            }
                            // A rebind (parseLaunchParams) keeps one entry per name and registers only new names.
                            String message = msgArray.get(i).toString();
                            if (!registerMessages.contains(message)) {
                                registerMessages.add(message);
                                if (handler != null) {
                                    WebMessageCenter.getInstance().register(WebMessageUtils.getMessageId(message), handler);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Fields assigned before the failing key keep their new values.
                e.printStackTrace();
            }
        }
    }

    /**
     * May run before the view exists; the isAdded check and the null check in loadPage prevent a
     * load then, and the loaded flag limits the visibility-triggered load to the first time. Each
     * time the fragment becomes visible the bar style is reapplied, restoring the immersive alpha
     * from the last scroll offset and the stored colours.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded() && !loaded) {
            loadPage();
        }

        if (isVisibleToUser && getActivity() != null) {
            if (titleBarImmerse) {
                StatusBarUtil.setTransparentActionBar(actionBar, getActivity().getWindow());
                StatusBarUtil.updateActionBarAlpha(scrollY, actionBar, actionBarBackgroundColor, actionBarIconColor, actionBarScrolledColor);
            } else {
                StatusBarUtil.setWebActionBarStyle(actionBar, getActivity().getWindow());
            }
        }
    }

    /**
     * Builds a fresh main-looper handler and registers it with the account manager and, for each
     * stored message name, with the message center.
     */
    private void initMessageHandler() {
        // 视图重建时先注销旧的handler
        if (handler != null) {
            AccountManager.getInstance().unregisterHandler(handler);
            WebMessageCenter.getInstance().unregister(handler);
        }
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (X5WebFragment.this.isDetached()) {
                    return;
                }

                // The switch handles fixed ids; the loop after it still runs for every message, so
                // a registered name whose id matches a fixed id gets both behaviours.
                int messageId = msg.what;
                switch (messageId) {
                    case BaseWebAppInterface.WHAT_STOP_REFRESH:
                        if (swipeRefreshWebView != null) {
                            swipeRefreshWebView.stopRefreshing();
                        }
                        break;
                    // 登录成功
                    case 11001:
                        // reloadWhenLogin defaults to true, so a login reloads unless the launch
                        // params turn it off.
                        if (reloadWhenLogin) {
                            loadPage();
                        }
                        break;
                    case 11010:
                        loadPage();
                        break;
                }
                // For each stored name whose id equals msg.what, the page's handleMessage script
                // runs with the name and msg.obj built into the script; blank names are skipped.
                if (registerMessages != null && !registerMessages.isEmpty()) {
                    int size = registerMessages.size();
                    for (int i = 0; i < size; i++) {
                        String message = registerMessages.get(i);
                        if (message != null && !TextUtils.isEmpty(message.trim())) {
                            if (messageId == WebMessageUtils.getMessageId(message)) {
                                executeJs(WebMessageUtils.buildScript("javascript:handleMessage()", message, msg.obj));
                            }
                        }
                    }
                }
            }
        };
        AccountManager.getInstance().registerHandler(handler);

        if (registerMessages != null && !registerMessages.isEmpty()) {
            WebMessageCenter center = WebMessageCenter.getInstance();
            for (String message : registerMessages) {
                if (message != null && !TextUtils.isEmpty(message.trim())) {
                    int id = WebMessageUtils.getMessageId(message);
                    center.register(id, handler);
                }
            }
        }
    }

    /**
     * Must run after initMessageHandler, since the JS interface receives the handler here; it also
     * binds that interface under the name Platform and installs both WebView clients.
     */
    private void initViews() {
        // The divider is shown only when colour g resolves to pure white.
        rootView.findViewById(R.id.divider).setVisibility(getResources().getColor(R.color.g) == Color.WHITE ? View.VISIBLE : View.GONE);
        noDataView = (CarNoDataView) rootView.findViewById(R.id.no_data_view);
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        actionbarMenuContainer = (LinearLayout) rootView.findViewById(R.id.actionbar_menu_container);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        swipeRefreshWebView = (SwipeRefreshX5WebView) rootView.findViewById(R.id.webView);
        // Pull-to-refresh starts disabled; when it fires, the page's reloadXML script runs, and
        // WHAT_STOP_REFRESH or full progress stops the spinner.
        swipeRefreshWebView.setRefreshEnable(false);
        swipeRefreshWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (webView != null) {
                    webView.loadUrl(reloadXmlScript);
                }
            }
        });
        // Each offset is stored so setUserVisibleHint can restore the bar alpha; the alpha follows
        // scrolling only in immersive mode.
        swipeRefreshWebView.setOnScrollListener(new com.handmark.pulltorefresh.library.OnScrollChangedCallback() {
            @Override
            public void onScrollChanged(int dy) {
                scrollY = dy;
                if (titleBarImmerse) {
                    StatusBarUtil.updateActionBarAlpha(dy, actionBar, actionBarBackgroundColor, actionBarIconColor, actionBarScrolledColor);
                }
            }
        });

        // The immersive bar is used only on API 21 or newer; older devices get the plain bar even
        // when titleBarImmerse is true.
        if (titleBarImmerse && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar = (WebActionBar) rootView.findViewById(R.id.action_bar_immerse);
            actionBar.setUserInfoTitleStyle(false);
            actionBar.setIconOpen(iconOpen);
            StatusBarUtil.setTransparentActionBar(actionBar, getActivity().getWindow());
        } else {
            actionBar = (WebActionBar) rootView.findViewById(R.id.action_bar);
            actionBar.setIconOpen(iconOpen);
            actionBar.setUserInfoTitleStyle(true);
        }

        actionBar.setTitle(pageTitle);
        // The bar stays visible if either the title or the toolbar is requested.
        if (showTitle || showToolbar) {
            showActionBar();
        } else {
            hideActionBar();
        }
        actionBar.setUpToHomeClickOnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With takeOverBackPressed the page handles the up button through its
                // onBackPressed script; otherwise a local broadcast asks the host to handle the
                // slide menu with close_slide_menu set to false.
                if (takeOverBackPressed) {
                    executeJs("javascript:onBackPressed()");
                } else {
                    Intent intent = new Intent("handle_slide_menu");
                    intent.putExtra("close_slide_menu", false);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });


        webView = swipeRefreshWebView.getmWebView();

        appInterface = new X5WebAppInterface(getActivity());
        appInterface.setCallBackHandler(handler);
        appInterface.setWebView(webView);
        appInterface.setPullToRefreshWebView(swipeRefreshWebView);
        appInterface.setContainer(this);
        // Platform is the name page scripts use to reach this interface; loadPage adds it again
        // before every load.
        webView.addJavascriptInterface(appInterface, "Platform");

        WebViewInterfaceUtils.setFullFunctionForWebView(getActivity(), webView);

        BaseWebChromeClient chromeClient = new BaseWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% the outcome is settled: a load that hit an error or went offline shows
                // the no-data view, otherwise the page is shown and the optional stylesheet
                // injected; the pending timeout is then removed.
                if (newProgress >= 100) {

                    if (swipeRefreshWebView != null) {
                        swipeRefreshWebView.stopRefreshing();
                    }
                    // The timeout already showed the no-data view, so the flag is cleared and the
                    // late completion ignored. Example: a page that reaches 100% after 31 seconds
                    // stays on the no-data view.
                    if (timedOut) {
                        timedOut = false;
                        return;
                    }

                    if (!loadError) {
                        hideLoading();
                        hideNoData();
                        showWebView();
                        showSwipeView();
                        if (injectCss) {
                            injectStylesheet();
                        }
                    } else {
                        showNoData();
                        hideLoading();
                        hideWebView();
                        hideSwipeView();
                    }

                    if (handler != null && timeoutRunnable != null) {
                        handler.removeCallbacks(timeoutRunnable);
                    }

                } else {
                    // Below 100% the network is checked on each progress step, and losing it
                    // mid-load marks the load as failed.
                    boolean networkOn = NetworkUtils.isNetworkAvailable(getActivity());
                    if (!networkOn) {
                        loadError = true;
                    }
                }
            }
        };

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never navigates by itself: URLs handled as
            // intents stop here, and any other URL is loaded manually after the interface binding
            // is updated for the new URL against the fragment's starting URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!WebViewInterfaceUtils.handleUrlIntent(getActivity(), url)) {
                    // A new navigation starts clean, so an error on the previous page no longer
                    // forces the no-data view.
                    loadError = false;
                    WebViewInterfaceUtils.bindJsInterface(view, appInterface, X5WebFragment.this.url, url);
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }

            // Every SSL error cancels the request, so a page with a certificate error does not
            // load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Comparing with view.getUrl() skips calls for URLs the view has already moved
                // past. The script tag gets id vendor and its src is injectJsContent placed inside
                // double quotes.
                if (!TextUtils.isEmpty(injectJsContent) && TextUtils.equals(url, view.getUrl())) {
                    // Construct an instance of Script
                    String createScript = "var newscript = document.createElement(\"script\");";
                    String scriptSrc = "newscript.src=" + "\"" + injectJsContent + "\";";
                    String scriptId = "newscript.id=\"vendor\";";
                    String appendScript = "document.getElementsByTagName('head')[0].appendChild(newscript);";
                    String script = createScript + scriptSrc + scriptId + appendScript;
                    view.loadUrl("javascript:" + script);
                }
            }
        });

    }

    private void beforeRefresh() {
    }

    /**
     * Re-reads the launch params first so a changed service item takes effect, then reloads.
     */
    @Override
    void refreshContent() {
        loadLaunchParams();
        beforeRefresh();
        loadPage();
    }

    /**
     * Runs loadTimeout (30 000 ms) after loadPage posts it unless 100% progress removes it first;
     * it forces the failure state and sets timedOut so the later completion does not undo it.
     */
    private void initTimeoutRunnable() {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                loadError = true;
                if (swipeRefreshWebView != null) {
                    swipeRefreshWebView.stopRefreshing();
                }
                hideWebView();
                hideLoading();
                showNoData();
            }
        };
    }

    /**
     * Returns early until initViews has created the WebView and interface. Each call resets the
     * error flags, shows the loading view and restarts the timeout, removing any pending one so
     * timers never stack, then loads by POST or GET and sets loaded.
     */
    private void loadPage() {
        if (webView == null || appInterface == null) {
            return;
        }
        // 应用打开的网页可以使用JS接口（网页内跳到其他网站时移除了）
        webView.addJavascriptInterface(appInterface, "Platform");

        loadError = false;
        timedOut = false;
        showLoading();
        hideNoData();
        hideWebView();
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, loadTimeout);
        }

        // POST body: phead holds the common params when withHead is set, then each top-level key
        // of postData is copied in, overwriting phead if postData has that key. Example: postData
        // {"id":7} gives {"phead":{...},"id":7}. An empty or invalid postData throws before any
        // key is copied, so the body keeps only phead, or stays empty.
        if (usePost) {
            JSONObject postJson = new JSONObject();
            try {
                if (withHead) {
                    postJson.put("phead", BaseApi.buildCommonParams());
                }
                JSONObject data = new JSONObject(postData);
                Iterator iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    postJson.put(key, data.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            WebViewInterfaceUtils.postUrlData(webView, url, postJson);
            loaded = true;
        } else {
            // For GET, phead goes as a request header built by the JS interface when withHead is
            // set, and the Referer value is chosen by the debug flag.
            headers.clear();
            if (withHead) {
                headers.put("phead", appInterface.getPheadJsonString());
            }
            headers.put("Referer", DebugConfig.isDebug() ? "http://test.portal.example/" : "https://portal.example/");

            if (headers.isEmpty()) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, headers);
            }

            loaded = true;

            Logger.debug(url);
        }
    }

    /**
     * Appends a stylesheet link to the page head; called after 100% progress when injectCss is
     * set, and any exception is ignored so the page stays as loaded.
     */
    private void injectStylesheet() {
        if (webView != null) {
            try {
                webView.loadUrl("javascript:" +
                        "{ var head = document.getElementsByTagName('head');" +
                        "  var link=document.createElement('link');" +
                        "   link.setAttribute('rel', 'stylesheet');" +
                        "  link.setAttribute('type', 'text/css');" +
                        "  link.setAttribute('href', 'http://vendor.example/js_css/vendor_inject.css');" +
                        "   head[0].appendChild(link); }");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each visibility helper checks the current state first so a repeated call does nothing; the
     * web view and swipe view hide as INVISIBLE, keeping their layout space.
     */
    private void showWebView() {
        if (null != webView && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWebView() {
        if (null != webView && webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    private void showSwipeView() {
        if (null != swipeRefreshWebView && swipeRefreshWebView.getVisibility() != View.VISIBLE) {
            swipeRefreshWebView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSwipeView() {
        if (null != swipeRefreshWebView && swipeRefreshWebView.getVisibility() != View.INVISIBLE) {
            swipeRefreshWebView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The animation starts only when the view was not already visible, so repeated calls do not
     * restart it.
     */
    @Override
    public void showLoading() {
        if (null != loadingView && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.startAnimation();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (null != loadingView && loadingView.getVisibility() != View.GONE) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        if (null != noDataView && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData() {
        if (null != noDataView && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }


    //******************************************* web call动作 *******************************************

    @Override
    public void reloadPage() {
        // Same full reload path as the no-data view's retry button.
        loadPage();
    }

    /**
     * Ignored for blank names or once the handler is gone. Unlike loadLaunchParams there is no
     * duplicate check, so registering a name twice stores it twice and its handleMessage script
     * runs twice per message.
     */
    @Override
    public void registerMessage(String message) {
        if (message != null && !TextUtils.isEmpty(message.trim())) {
            if (null != handler) {
                if (registerMessages == null) {
                    registerMessages = new ArrayList<>();
                }
                registerMessages.add(message);
                int id = WebMessageUtils.getMessageId(message);
                WebMessageCenter.getInstance().register(id, handler);
            }
        }
    }

    /**
     * Skips null or blank scripts and a missing WebView and swallows exceptions, so callers need
     * no checks of their own.
     */
    private void executeJs(String script) {
        try {

            if (webView != null && null != script && !TextUtils.isEmpty(script.trim())) {
                webView.loadUrl(script);
            }
        } catch (Exception e) {
        }
    }

    /**
     * After these steps accountId always equals the current token; the page's onResume script runs
     * only when callbackWhenResumeAndPause is set.
     */
    @Override
    public void onResume() {
        super.onResume();

        String currentId = AccountManager.getInstance().getToken();
        if (null == accountId) {
            accountId = currentId;
        }
        if (!TextUtils.equals(accountId, currentId)) // 帐号已经变化
        {
            accountId = currentId;
        }
        if (callbackWhenResumeAndPause) {
            executeJs("javascript:onResume()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callbackWhenResumeAndPause) {
            executeJs("javascript:onPause()");
        }
    }

    /**
     * Back goes to the page's onBackPressed script when takeOverBackPressed is set and the page
     * loaded without error, or whenever the JS interface asks to intercept it; false lets the host
     * handle back.
     */
    @Override
    public boolean shouldInterceptBack() {
        if ((takeOverBackPressed && webView != null && !loadError) || appInterface.isInterceptBackPress()) {
            executeJs("javascript:onBackPressed()");
            return true;
        }
        return false;
    }

    /**
     * Every result is first passed to the page as an image-result script; request codes 2 and 3
     * also answer a pending file chooser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        executeJs(BaseWebAppInterface.buildImageResultScript(requestCode, resultCode, data));
        // 2: 拍照, 3: 相册，结果交给网页的文件选择
        if (requestCode == 2 || requestCode == 3) {
            // The path is null unless RESULT_OK; code 2 uses cameraImagePath set when the camera
            // launched, code 3 resolves the returned content URI. Example: OK on code 3 with a
            // picked image gives that file's path, while a path whose file does not exist yields a
            // null Uri.
            String path = resultCode != Activity.RESULT_OK ? null : requestCode == 2 ? cameraImagePath
                    : data != null && data.getData() != null ? ImagePathUtils.getPathFromUri(getActivity(), data.getData()) : null;
            Uri uri = !TextUtils.isEmpty(path) && new File(path).exists() ? Uri.fromFile(new File(path)) : null;
            // Each callback is cleared after one use so a later result cannot answer it again; the
            // array form gets a one-element array or null.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(uri);
                filePathCallback = null;
            }
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(uri == null ? null : new Uri[]{uri});
                filePathCallbackLollipop = null;
            }
        }
    }

    /**
     * Releases the views, the WebView and the interface, unregisters the handler from both centers
     * and removes a pending timeout before dropping the handler, so the timeout cannot run against
     * released views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != swipeRefreshWebView) {
            swipeRefreshWebView.stopRefreshing();
            swipeRefreshWebView = null;
        }

        if (null != webView) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }

        if (null != appInterface) {
            appInterface.destory();
            appInterface = null;
        }

        if (null != noDataView) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }

        if (null != loadingView) {
            loadingView.stopAnimation();
            loadingView = null;
        }

        if (null != handler) {
            AccountManager.getInstance().unregisterHandler(handler);
            WebMessageCenter.getInstance().unregister(handler);

            handler.removeCallbacks(timeoutRunnable);
            handler = null;
        }

        timeoutRunnable = null;
    }


    /**
     * Overload for the platform WebView. Both overloads store the colours so scroll and visibility
     * updates can recompute the bar alpha later, and both do nothing before the bar exists.
     */
    @Override
    public void dispatchWebAction(int mode, String iconColor, String textColor, String backgroundColor, String titleImg, String scrolledColor, android.webkit.WebView webView) {
        if (null != actionBar) {
            actionBarBackgroundColor = backgroundColor;
            actionBarIconColor = iconColor;
            actionBarScrolledColor = scrolledColor;
            actionBar.applyModeWithWebView(mode, iconColor, textColor, backgroundColor, titleImg, webView);
        }
    }

    /**
     * Same as the overload above, for the imported WebView class.
     */
    @Override
    public void dispatchWebAction(int mode, String iconColor, String textColor, String backgroundColor, String titleImg, String scrolledColor, WebView webView) {
        if (null != actionBar) {
            actionBarBackgroundColor = backgroundColor;
            actionBarIconColor = iconColor;
            actionBarScrolledColor = scrolledColor;
            actionBar.applyModeWithTbsWebView(mode, iconColor, textColor, backgroundColor, titleImg, webView);
        }
    }

    /**
     * The item's tag must be a JSONObject. A non-empty action opens through JumpLauncher on click;
     * otherwise the javascript field is loaded into the WebView. The background comes from theme
     * attribute d8, and the TypedArray is recycled after reading.
     */
    @Override
    public void addActionBarMenu(View menuItem) {
        JSONObject actionButton = (JSONObject) menuItem.getTag();
        final String action = actionButton.optString("action");
        if (!TextUtils.isEmpty(action)) {
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpLauncher.launchUrlWithoutCallback(getActivity(), action);
                }
            });
        } else {
            final String javascript = actionButton.optString("javascript");
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(javascript);
                }
            });
        }
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.d8});
        int background = typedArray.getResourceId(0, 0);
        menuItem.setBackgroundResource(background);
        typedArray.recycle();
        actionBar.addMenuItem(menuItem);
    }

    @Override
    public void showMenuContainer() {
        if (actionbarMenuContainer != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionbarMenuContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Clears the bar's menu items on the UI thread; actionBar is checked again inside the task
     * because it may be cleared before the task runs.
     */
    @Override
    public void refreshActionBar() {
        if (actionBar != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (actionBar != null) {
                            actionBar.clearMenuItems();
                        }
                    }
                });
            }
        }
    }

    /**
     * Pending chooser callbacks, one per overload; each gets one answer, from onActivityResult or
     * the dialog's cancel listener, and the field is then cleared.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    /**
     * Set just before the camera launches and read when request code 2 returns.
     */
    private String cameraImagePath;

    /**
     * acceptType is ignored; both overloads offer the same gallery-or-camera choice.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        this.filePathCallback = filePathCallback;
        showImagePickerDialog();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallbackLollipop = filePathCallback;
        showImagePickerDialog();
    }

    /**
     * Item 0 opens the gallery with request code 3, any other item the camera with code 2 and a
     * new file name under IMAGE_DIR. Picking an item dismisses the dialog without cancelling it,
     * so the callbacks then wait for onActivityResult; closing it by back or an outside touch runs
     * the cancel listener.
     */
    private void showImagePickerDialog() {
        final AlertDialog imagePickerDialog =
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.d1)
                        .setItems(R.array.a,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        boolean imagePickerAppLaunched = false;
                                        switch (which) {
                                            case 0:
                                                imagePickerAppLaunched = ImageChooseUtils.pickImage(getActivity(), 3);
                                                break;
                                            default:
                                                cameraImagePath = Constants.IMAGE_DIR + File.separator + ImageChooseUtils.createImageFileName();
                                                imagePickerAppLaunched = ImageChooseUtils.takePhoto(getActivity(), 2, cameraImagePath);
                                        }
                                        if (!imagePickerAppLaunched) {
                                            Toast.makeText(getContext(), R.string.d8, Toast.LENGTH_SHORT).show();
                                            // 没能打开相册或相机：按取消处理，网页的文件选择得到空结果
                                            dialogInterface.cancel();
                                        }
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Answering null releases the page's chooser so it can be opened
                                // again.
                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(null);
                                    filePathCallback = null;
                                }

                                if (filePathCallbackLollipop != null) {
                                    filePathCallbackLollipop.onReceiveValue(null);
                                    filePathCallbackLollipop = null;
                                }
                            }
                        })
                        .create();
        imagePickerDialog.show();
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

}

/*
 * Hosts a web page inside a tab and acts as the container that the page's JS bridge calls back
 * into. The service item's JSON launch parameters set the page URL, the header and POST body
 * options and several behaviour flags, and the page is then loaded into a WebView wrapped in a
 * pull-to-refresh view. A main-looper Handler receives account and message-center messages and
 * relays registered message names into the page as script calls. A timeout runnable posted on the
 * same handler switches to the no-data view if progress stalls, and the chrome client's 100%
 * progress callback picks the loading, no-data or web view from loadError and skipProgressFinish.
 * Action bar styling, menu items, back handling and the file chooser are served here, and the
 * chooser's result returns through onActivityResult.
 */
package com.gardetor.xiongxionghua.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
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
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.log.Logger;
import com.handmark.pulltorefresh.library.OnScrollChangedCallback;
import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.tracking.StatusBarUtil;
import com.gardetor.xiongxionghua.widget.LoadingView;
import com.gardetor.xiongxionghua.widget.SwipeRefreshWebView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quavafen.account.service.AccountManager;
import com.quavafen.base.activity.ActionBarCallback;
import com.quavafen.base.net.BaseApi;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.common.config.Constants;
import com.quavafen.debug.DebugConfig;
import com.quavafen.imagechoose.ImageChooseUtils;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.util.image.ImagePathUtils;
import com.quavafen.utils.network.NetworkUtils;
import com.quavafen.SoftKeyboardResizer;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.WebActionBar;
import com.quavafen.webview.ProgressWebChromeClient;
import com.quavafen.webview.message.WebMessageCenter;
import com.quavafen.webview.message.WebMessageUtils;
import com.quavafen.webview.appinterface.BaseWebAppInterface;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebFragment extends BaseFragment implements ActionBarCallback, ProgressWebChromeClient.FileChooserCallback {

    /**
     * 30 * 1000 = 30000 ms. loadPage posts timeoutRunnable with this delay, and the 100% progress
     * callback removes it.
     */
    private static final long loadTimeoutMillis = 30 * 1000;
    /**
     * Pull-to-refresh runs this script URL, which calls the page's own reloadXML function instead
     * of reloading the WebView.
     */
    private static final String reloadXmlJs = "javascript:reloadXML()";
    private ViewGroup rootView;
    private SwipeRefreshWebView swipeWebView;
    private WebView webView;
    private WebActionBar actionBar;

    private CarNoDataView noDataView;
    private LoadingView loadingView;
    private WebAppInterface appInterface;

    /**
     * Set by onReceivedError, by a progress callback under 100 while offline, and by the timeout.
     * Cleared by loadPage and by in-page navigation. It decides whether 100% progress shows the
     * page or the no-data view, and whether back presses are intercepted.
     */
    private boolean loadError = false;
    private String pageTitle;
    /**
     * Set by the timeout so that the next 100% progress callback is consumed without changing
     * views, which leaves the no-data view showing. Reset on that callback or by the next
     * loadPage.
     */
    private boolean skipProgressFinish = false;
    /**
     * When true, loadPage adds "phead", either as a field of the POST body or as a request header.
     */
    private boolean withHead = true;

    private boolean canBlockNetworkImg = false;
    private boolean reloadWhenLogin = true;
    private String pageUrl;
    /**
     * Message names whose ids the handler is registered for in WebMessageCenter. Stays null until
     * the first name is added.
     */
    private ArrayList<String> registerMessages = null;
    /**
     * Lets setUserVisibleHint load the page the first time the tab becomes visible when
     * onCreateView skipped loading.
     */
    private boolean hasLoaded = false;
    private boolean usePost = false;
    private String postData = null;
    private boolean showToolbar = false;
    private boolean takeOverBackPressed = false;
    /**
     * Pending single-Uri chooser callback. Set by the two-argument openFileChooser and delivered
     * at most once, then cleared.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending Uri-array chooser callback. Set by the one-argument openFileChooser and delivered at
     * most once, then cleared.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    private LinearLayout menuContainer;
    /**
     * When true, onResume and onPause call the page's onResume() and onPause() script functions.
     */
    private boolean callbackWhenResumeAndPause = true;
    private boolean callbackNativeLoginSuccess = false;
    private boolean showTitle = true;
    private String fromSource;
    private boolean injectCss = false;
    private String injectJsContent;

    private Handler handler;
    protected String accountId;
    private String backLaunchParams;

    /**
     * Reused for each GET load and cleared before being refilled.
     */
    private HashMap<String, String> headers = new HashMap<>();
    private Runnable timeoutRunnable;
    /**
     * Path the camera was asked to write to. onActivityResult reads it back for request code 2.
     */
    private String cameraImagePath;
    /**
     * Static, so one value is shared by every instance. It is read only when initViews builds the
     * action bar.
     */
    private static boolean iconOpen;
    /**
     * Last scroll offset reported, reapplied to the action bar alpha when the tab becomes visible
     * again.
     */
    private int scrollY;
    private boolean titleBarImmerse;
    /**
     * This and the next two colors are stored by dispatchWebAction and passed to
     * updateActionBarAlpha on scroll and on visibility.
     */
    private String actionBarBackgroundColor;
    private String actionBarIconColor;
    private String actionBarScrolledColor;

    // 网页加载，图片展示图片的配置
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();


    /**
     * Packs the service item and the tab position into the fragment's arguments bundle, so they
     * survive the fragment being recreated.
     */
    public static WebFragment newInstance(ServiceItemInfo info, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_SERVICE, info);
        bundle.putInt(EXTRA_POSITION, position);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. Launch params come first so initHandler can register their message
        // names. Views come before loadPage, because loadPage returns early while webView or
        // appInterface is null.
        rootView = (ViewGroup) inflater.inflate(R.layout.be, container, false);
        loadLaunchParams();

        initHandler();
        initTimeoutRunnable();
        initViews();
        // Loads now only if the tab is already visible. Otherwise setUserVisibleHint loads it
        // later.
        if (getUserVisibleHint()) {
            loadPage();
        }
        return rootView;
    }

    /**
     * Parses serviceInfo's value as JSON and applies launchParams only when "launch" is
     * "launch_main_tab"; otherwise every field keeps its value. For example,
     * {"launch":"launch_main_tab","launchParams":{"htmlUrl":"u","usePost":true}} sets pageUrl to
     * "u" and usePost to true. Missing strings become "" through optString. Malformed JSON is
     * caught and logged, and all fields are left unchanged.
     */
    private void loadLaunchParams() {
        if (serviceInfo != null) {
            try {
                JSONObject obj = new JSONObject(serviceInfo.getValue());
                if (!obj.optString("launch").equals("launch_main_tab")) {
                    return;
                }
                JSONObject paramObj = obj.optJSONObject("launchParams");
                tabName = paramObj.optString("tab");
                pageUrl = paramObj.optString("htmlUrl");
                pageTitle = paramObj.optString("title");
                titleUrl = paramObj.optString("titleUrl");
                withHead = paramObj.optBoolean("withHead", true);
                showToolbar = paramObj.optBoolean("showToolbar", false);
                usePost = paramObj.optBoolean("usePost", false);
                postData = paramObj.optString("postData");
                canBlockNetworkImg = paramObj.optBoolean("canBlockNetworkImg", true);
                reloadWhenLogin = paramObj.optBoolean("reloadWhenLogin", true);
                callbackNativeLoginSuccess = paramObj.optBoolean("callbackNativeLoginSuccess", false);
                backLaunchParams = paramObj.optString("backLaunchParams");
                takeOverBackPressed = paramObj.optBoolean("takeOverBackPressed", false);
                callbackWhenResumeAndPause = paramObj.optBoolean("callbackWhenResumeAndPause", true);
                showTitle = paramObj.optBoolean("showTitle", true);
                fromSource = paramObj.optString("from");
                injectCss = paramObj.optBoolean("injectCss", false);
                injectJsContent = paramObj.optString("injectJsContent");
                titleBarImmerse = paramObj.optBoolean("isTitleBarImmerse", true);

                // The handler is still null when onCreateView gets here, so only the list is
                // filled and initHandler registers the names. On a later rebind the handler
                // exists, so new names are registered at once.
                JSONArray msgArray = paramObj.optJSONArray("registerMessage");
                if (msgArray != null) {
                    int count = msgArray.length();
                    for (int i = 0; i < count; i++) {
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
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Affects only action bars built afterwards in initViews, not ones already shown.
     */
    public static void setIconOpenState(boolean open) {
        iconOpen = open;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded() && !hasLoaded) {
            loadPage();
        }

        if (isVisibleToUser && getActivity() != null) {
            if (titleBarImmerse) {
                StatusBarUtil.setTransparentActionBar(actionBar, getActivity().getWindow());
                SoftKeyboardResizer.attach(getActivity()).register();
                StatusBarUtil.updateActionBarAlpha(scrollY, actionBar, actionBarBackgroundColor, actionBarIconColor, actionBarScrolledColor);
            } else {
                StatusBarUtil.setWebActionBarStyle(actionBar, getActivity().getWindow());
            }
        }
    }

    private void initHandler() {
        // 视图重建时先注销旧的handler
        if (handler != null) {
            AccountManager.getInstance().unregisterHandler(handler);
            WebMessageCenter.getInstance().unregister(handler);
        }
        // Bound to the main looper, so page updates and view changes run on the UI thread whatever
        // thread sends the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ignores messages after the fragment is detached.
                if (isDetached()) {
                    return;
                }
                switch (msg.what) {
                    // Reloads on 11001 only when reloadWhenLogin is true. 11010 reloads
                    // unconditionally.
                    case 11001:
                        Logger.debug(pageUrl);
                        if (reloadWhenLogin) {
                            loadPage();
                        }
                        break;
                    case BaseWebAppInterface.WHAT_STOP_REFRESH:
                        if (swipeWebView != null) {
                            swipeWebView.stopRefreshing();
                        }
                        break;
                    case 11010:
                        loadPage();
                        break;
                    default:
                        break;
                }

                // Every message, including those handled above, is also matched against the
                // registered names. Each name whose id equals msg.what calls the page's
                // handleMessage with the name and msg.obj, so a name listed twice is delivered
                // twice.
                if (registerMessages != null && !registerMessages.isEmpty()) {
                    int count = registerMessages.size();
                    for (int i = 0; i < count; i++) {
                        String message = registerMessages.get(i);
                        if (message != null && !TextUtils.isEmpty(message.trim())) {
                            if (msg.what == WebMessageUtils.getMessageId(message)) {
                                loadJs(WebMessageUtils.buildScript("javascript:handleMessage()", message, msg.obj));
                            }
                        }
                    }
                }
            }
        };
        // Registers with AccountManager, and with the message center for each non-blank name.
        // onDestroy and the next initHandler undo both.
        AccountManager.getInstance().registerHandler(handler);
        if (registerMessages != null && !registerMessages.isEmpty()) {
            WebMessageCenter messageCenter = WebMessageCenter.getInstance();
            for (String message : registerMessages) {
                if (message != null && !TextUtils.isEmpty(message.trim())) {
                    messageCenter.register(WebMessageUtils.getMessageId(message), handler);
                }
            }
        }
    }

    private void initViews() {
        View divider = rootView.findViewById(R.id.divider);
        // The divider is visible only when color resource g is exactly white.
        divider.setVisibility(getResources().getColor(R.color.g) == Color.WHITE ? View.VISIBLE : View.GONE);
        noDataView = (CarNoDataView) rootView.findViewById(R.id.no_data_view);
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        menuContainer = (LinearLayout) rootView.findViewById(R.id.actionbar_menu_container);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        swipeWebView = (SwipeRefreshWebView) rootView.findViewById(R.id.webView);
        // Pull-to-refresh starts disabled. When it fires, it asks the page to reload its data
        // rather than reloading the URL.
        swipeWebView.setRefreshEnable(false);
        swipeWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (webView != null) {
                    webView.loadUrl(reloadXmlJs);
                }
            }
        });

        swipeWebView.setOnScrollListener(new OnScrollChangedCallback() {
            @Override
            public void onScrollChanged(int l) {
                // Stored so that setUserVisibleHint can restore the bar's alpha after a tab
                // switch.
                scrollY = l;
                if (titleBarImmerse) {
                    StatusBarUtil.updateActionBarAlpha(l, actionBar, actionBarBackgroundColor, actionBarIconColor, actionBarScrolledColor);
                }
            }
        });

        // The immersive bar is used only on Lollipop and later. Older devices get the regular bar
        // even when titleBarImmerse is true. getActivity() is non-null here because onCreateView
        // runs while attached.
        if (titleBarImmerse && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar = (WebActionBar) rootView.findViewById(R.id.action_bar_immerse);
            actionBar.setUserInfoTitleStyle(false);
            actionBar.setIconOpen(iconOpen);
            StatusBarUtil.setTransparentActionBar(actionBar, getActivity().getWindow());
        } else {
            actionBar = (WebActionBar) rootView.findViewById(R.id.action_bar);
            actionBar.setUserInfoTitleStyle(true);
            actionBar.setIconOpen(iconOpen);
            StatusBarUtil.setWebActionBarStyle(actionBar, getActivity().getWindow());
        }

        actionBar.setTitle(pageTitle);
        // The bar is hidden only when both showTitle and showToolbar are false.
        if (!showTitle && !showToolbar) {
            hideActionBar();
        } else {
            showActionBar();
        }
        // The up button either forwards to the page's onBackPressed or broadcasts a request with
        // close_slide_menu false, which the host handles.
        actionBar.setUpToHomeClickOnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (takeOverBackPressed) {
                    loadJs("javascript:onBackPressed()");
                } else {
                    // 首页滑出菜单
                    Intent intent = new Intent("handle_slide_menu");
                    intent.putExtra("close_slide_menu", false);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });
        // The inner WebView of the refresh container. Everything below, and loadPage, uses this
        // reference.
        webView = swipeWebView.getmWebView();

        appInterface = new WebAppInterface(getActivity());
        appInterface.setCallBackHandler(handler);
        appInterface.setWebView(webView);
        appInterface.setPullToRefreshWebView(swipeWebView);
        appInterface.setContainer(this);

        // The bridge is exposed to page scripts as "Platform". loadPage adds it again on each
        // load.
        webView.addJavascriptInterface(appInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(getActivity(), webView);
        // At 100% it stops refreshing and then either consumes skipProgressFinish or shows the
        // page or the no-data view according to loadError, and cancels the timeout. Below 100,
        // each callback checks the network and marks an error when offline, so the final callback
        // shows no-data. Example trace: the timeout fires at 30 s and shows no-data; when the page
        // later reaches 100, the flag is consumed and the views stay as they are.
        ProgressWebChromeClient webChromeClient = new ProgressWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    if (swipeWebView != null) {
                        swipeWebView.stopRefreshing();
                    }
                    if (skipProgressFinish) {
                        skipProgressFinish = false;
                    } else {
                        if (!loadError) {
                            hideLoading();
                            hideNoData();
                            showWebView();
                            showSwipeView();
                            if (injectCss) {
                                injectCssStyle();
                            }
                        } else {
                            showNoData();
                            hideLoading();
                            hideWebView();
                            hideSwipeView();
                        }
                        if (handler != null) {
                            if (timeoutRunnable != null) {
                                handler.removeCallbacks(timeoutRunnable);
                            }
                        }
                    }
                } else {
                    boolean isConnected = NetworkUtils.isNetworkAvailable(getActivity());
                    if (!isConnected) {
                        loadError = true;
                    }
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isIntent = WebViewInterfaceUtils.handleUrlIntent(getActivity(), url);
                if (!isIntent) {
                    loadError = false;
                    WebViewInterfaceUtils.bindJsInterface(view, appInterface, pageUrl, url);
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only records the error. The view switch happens on the next 100% progress
                // callback.
                loadError = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!TextUtils.isEmpty(injectJsContent) && TextUtils.equals(url, view.getUrl())) {
                    String jscode = "var newscript = document.createElement(\"script\");";
                    jscode = jscode + "newscript.src=\"" + injectJsContent + "\";";
                    jscode = jscode + "newscript.id=\"appkit\";";
                    jscode = jscode + "document.getElementsByTagName('head')[0].appendChild(newscript);";

                    view.loadUrl("javascript:" + jscode);
                }
            }
        });
    }


    private void onExtraInit() {
    }

    @Override
    void parseLaunchParams() {
        loadLaunchParams();
        onExtraInit();
        loadPage();
    }

    /**
     * Runs loadTimeoutMillis after loadPage unless 100% progress removes it first. It shows
     * no-data and sets skipProgressFinish, so a late finish cannot show the page.
     */
    private void initTimeoutRunnable() {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                skipProgressFinish = true;
                loadError = true;
                if (swipeWebView != null) {
                    swipeWebView.stopRefreshing();
                }
                hideWebView();
                hideLoading();
                showNoData();
            }
        };
    }

    /**
     * 重新加载当前页面
     */
    private void loadPage() {
        // Returns until initViews has created the web view and the bridge. Calls made before that
        // are dropped, apart from the later setUserVisibleHint path.
        if (webView == null || appInterface == null) {
            return;
        }
        // 应用打开的网页可以使用JS接口（网页内跳到其他网站时移除了）
        webView.addJavascriptInterface(appInterface, "Platform");

        loadError = false;
        skipProgressFinish = false;
        showLoading();
        hideNoData();
        hideWebView();
        // Removing before posting leaves at most one pending timeout, so each reload restarts the
        // full 30 s.
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, loadTimeoutMillis);
        }
        // The POST body is phead (when withHead is true) plus every key copied from postData. For
        // example, postData {"a":1} gives {"phead":..., "a":1}. An empty or invalid postData
        // throws in new JSONObject, which is caught, so only phead is sent.
        if (usePost) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (withHead) {
                    jsonObject.put("phead", BaseApi.buildCommonParams());
                }
                JSONObject data = new JSONObject(postData);
                for (Iterator it = data.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    jsonObject.put(key, data.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            WebViewInterfaceUtils.postUrlData(webView, pageUrl, jsonObject);
            hasLoaded = true;
        } else {
            // GET headers are rebuilt on each load. The phead header comes from the bridge, and
            // the Referer differs between debug and release builds.
            headers.clear();
            if (withHead) {
                headers.put("phead", appInterface.getPheadJsonString());
            }
            headers.put("Referer", DebugConfig.isDebug() ? "http://test.lendhub.example/" : "https://lendhub.example/");
            if (headers.isEmpty()) {
                webView.loadUrl(pageUrl);
            } else {

                webView.loadUrl(pageUrl, headers);
            }
            hasLoaded = true;
            Logger.debug(pageUrl);
        }

    }


    /**
     * 向网页中注入样式
     */
    private void injectCssStyle() {
        // Appends a stylesheet link to the first head element. It is called from each 100%
        // progress callback while injectCss is true.
        if (webView != null) {
            try {
                webView.loadUrl("javascript:{ var head = document.getElementsByTagName('head');  var link=document.createElement('link');   link.setAttribute('rel', 'stylesheet');  link.setAttribute('type', 'text/css');  link.setAttribute('href', 'http://appkit.example/js_css/appkit_inject.css');   head[0].appendChild(link); }");
            } catch (Exception e) {
            }
        }
    }

    /**
     * This helper and those below check the current visibility first, to skip redundant calls.
     * They also check for null, since onDestroy nulls the views.
     */
    private void showWebView() {
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWebView() {
        // INVISIBLE rather than GONE keeps the web view's layout size while it is hidden.
        if (webView != null && webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    private void showSwipeView() {
        if (swipeWebView != null && swipeWebView.getVisibility() != View.VISIBLE) {
            swipeWebView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSwipeView() {
        if (swipeWebView != null && swipeWebView.getVisibility() != View.INVISIBLE) {
            swipeWebView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading() {
        // The animation is started only when the view is actually made visible, and it is stopped
        // in hideLoading.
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

    private void showNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadPage() {
        loadPage();
    }

    @Override
    public void registerMessage(String messageName) {
        // Ignores blank names, and names that arrive before initHandler has created the handler.
        if (messageName != null && !TextUtils.isEmpty(messageName.trim()) && handler != null) {
            if (registerMessages == null) {
                registerMessages = new ArrayList<>();
            }
            registerMessages.add(messageName);
            WebMessageCenter.getInstance().register(WebMessageUtils.getMessageId(messageName), handler);
        }
    }

    /**
     * Null, blank or pre-view scripts are ignored, and any exception from loadUrl is swallowed.
     */
    private void loadJs(String javascript) {
        try {
            if (webView != null && javascript != null && !TextUtils.isEmpty(javascript.trim())) {
                webView.loadUrl(javascript);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps accountId in step with the current token, then notifies the page when that
        // callback is enabled.
        String accountId = AccountManager.getInstance().getToken();
        if (this.accountId == null) {
            this.accountId = accountId;
        }
        if (!TextUtils.equals(this.accountId, accountId)) {
            this.accountId = accountId;
        }
        if (callbackWhenResumeAndPause) {
            loadJs("javascript:onResume()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callbackWhenResumeAndPause) {
            loadJs("javascript:onPause()");
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // Intercepts back when the page took over back handling and loaded without error, or when
        // the bridge reports it wants back presses. The page's onBackPressed handles the press.
        if ((takeOverBackPressed && webView != null && !loadError) || appInterface.isInterceptBackPress()) {
            loadJs("javascript:onBackPressed()");
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first passed to the page's image-result script, whatever the request
        // code.
        loadJs(BaseWebAppInterface.buildImageResultScript(requestCode, resultCode, data));
        // 2: 拍照, 3: 相册，结果交给网页的文件选择
        if (requestCode == 2 || requestCode == 3) {
            // Cancelled gives null. Camera (2) uses the stored cameraImagePath. Album (3) resolves
            // the returned Uri to a path.
            String path = resultCode != Activity.RESULT_OK ? null : requestCode == 2 ? cameraImagePath
                    : data != null && data.getData() != null ? ImagePathUtils.getPathFromUri(getActivity(), data.getData()) : null;
            // A Uri is produced only when the path names an existing file, so a cancelled camera
            // capture yields null.
            Uri uri = !TextUtils.isEmpty(path) && new File(path).exists() ? Uri.fromFile(new File(path)) : null;
            // Each pending chooser callback is answered once and cleared, so the page's file input
            // is released.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(uri);
                filePathCallback = null;
            }
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(uri == null ? null : new Uri[]{uri});
                filePathCallbacks = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (swipeWebView != null) {
            swipeWebView.stopRefreshing();
            swipeWebView = null;
        }
        if (webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }
        if (appInterface != null) {
            appInterface.destory();
            appInterface = null;
        }
        if (noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }
        if (loadingView != null) {
            loadingView.stopAnimation();
            loadingView = null;
        }
        if (handler != null) {
            AccountManager.getInstance().unregisterHandler(handler);
            WebMessageCenter.getInstance().unregister(handler);
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
        }
        timeoutRunnable = null;
    }

    @Override
    public void dispatchWebAction(final int mode, final String iconColor, final String textColor,
                                  String backgroundColor, String titleImg, String scrolledColor, WebView webView) {
        if (actionBar != null) {
            actionBarBackgroundColor = backgroundColor;
            actionBarIconColor = iconColor;
            actionBarScrolledColor = scrolledColor;
            actionBar.applyModeWithWebView(mode, iconColor, textColor, backgroundColor, titleImg, webView);
        }
    }

    @Override
    public void dispatchWebAction(final int mode, final String iconColor, final String textColor,
                                  String backgroundColor, String titleImg, String scrolledColor, com.tencent.smtt.sdk.WebView webView) {
        if (actionBar != null) {
            actionBarBackgroundColor = backgroundColor;
            actionBarIconColor = iconColor;
            actionBarScrolledColor = scrolledColor;
            actionBar.applyModeWithTbsWebView(mode, iconColor, textColor, backgroundColor, titleImg, webView);
        }

    }

    @Override
    public void addActionBarMenu(View view) {
        // The view's tag must hold a JSONObject. A non-empty "action" opens through JumpLauncher;
        // otherwise the tag's "javascript" string is run in the page on click.
        JSONObject obj = (JSONObject) view.getTag();
        final String action = obj.optString("action");
        if (!TextUtils.isEmpty(action)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpLauncher.launchUrlWithoutCallback(getActivity(), action);
                }
            });
        } else {
            final String javascript = obj.optString("javascript");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(javascript);
                }
            });
        }

        // The background comes from the theme attribute R.attr.d8, with 0 as the fallback
        // resource.
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.d8});
        int resourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        view.setBackgroundResource(resourceId);

        actionBar.addMenuItem(view);
    }

    @Override
    public void showMenuContainer() {
        if (menuContainer != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menuContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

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

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        filePathCallback = valueCallback;
        showImageChooser();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> filePathCallbacks) {
        this.filePathCallbacks = filePathCallbacks;
        showImageChooser();
    }

    /**
     * Item 0 opens the album with request code 3. Any other item takes a photo with request code
     * 2, into a newly named file under IMAGE_DIR. Choosing an item does not cancel the dialog, so
     * the callback stays pending until onActivityResult. Backing out of the dialog triggers the
     * cancel listener, which answers any pending callback with null.
     */
    private void showImageChooser() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.d1)
                .setItems(R.array.a, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean result = false;
                        if (which == 0) {
                            result = ImageChooseUtils.pickImage(getActivity(), 3);
                        } else {
                            cameraImagePath = Constants.IMAGE_DIR + File.separator + ImageChooseUtils.createImageFileName();
                            result = ImageChooseUtils.takePhoto(getActivity(), 2, cameraImagePath);
                        }
                        if (!result) {
                            Toast.makeText(getContext(), R.string.d8, Toast.LENGTH_SHORT).show();
                            // 没能打开相册或相机：按取消处理，网页的文件选择得到空结果
                            dialog.cancel();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                    filePathCallbacks = null;
                }
            }
        }).create().show();
    }

    /**
     * VISIBLE restores the bar's space in the layout.
     */
    private void showActionBar() {
        if (actionBar != null) {
            actionBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE removes the bar's space, so the content fills the top.
     */
    private void hideActionBar() {
        if (actionBar != null) {
            actionBar.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows a web page inside a dialog-styled activity with a transparent backdrop. The address and
 * request options come from the launching intent, and the page loads either as a POST body or as a
 * GET with extra request headers. A delayed timeout task and the WebView callbacks share the
 * loadError and timedOut flags. When progress reaches 100, those flags decide whether the page or
 * the no-data view with its retry button is shown. Tapping the backdrop closes the activity, retry
 * resets the flags and loads again, and teardown releases the WebView, the JS bridge and any
 * pending timeout.
 */
package com.quavafen.webview;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.gardetor.xiongxionghua.R;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.base.net.BaseApi;
import com.quavafen.utils.network.NetworkUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogWebViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DialogWebViewActivity";

    /**
     * Intent extra holding the page address; it is read once in onCreate and reused by every
     * retry.
     */
    public static final String EXTRA_URL = "key_url";

    /**
     * Boolean extra that defaults to true, so a caller that omits it gets a POST load.
     */
    public static final String EXTRA_USE_POST = "key_use_post";

    /**
     * Boolean extra; when true (the default), the common parameters from BaseApi are sent as
     * phead, either in the POST body or as a header.
     */
    public static final String EXTRA_WITH_HEAD = "key_with_head";

    /**
     * String extra sent as the data field or header; null or empty means it is left out.
     */
    public static final String EXTRA_DATA = "key_data";

    private WebView webView;

    private WebAppInterface appInterface;

    private final boolean disableCache = false;

    /**
     * Delay after which timeoutTask marks the load as failed: 30000 ms, counted from the start of
     * each load or retry.
     */
    private final long TIMEOUT_MS = 30000;

    /**
     * Created by createTimeoutTask before any load is scheduled, and removed from handler once
     * progress reaches 100 or on destroy.
     */
    private Runnable timeoutTask;

    /**
     * 背景层，点击关闭
     */
    private View dialogLayout;

    /**
     * 请求中Layout
     */
    private ProgressBar progressBar;

    /**
     * 没有数据
     */
    private CarNoDataView noDataView;

    /**
     * Created once per activity, so a retry puts the same keys again and overwrites their values
     * instead of adding new ones.
     */
    private JSONObject postData = new JSONObject();

    private String url;

    /**
     * 页面消息入口
     */
    private Handler handler = new Handler();

    /**
     * 标识未能成功访问页面
     */
    private boolean loadError = false;

    /**
     * 访问页面超时
     */
    private boolean timedOut = false;

    /**
     * 是否使用post请求
     */
    private boolean usePost = true;

    /**
     * 是否携带公共参数
     */
    private boolean withHead = true;

    /**
     * 请求附带的数据
     */
    private String data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.k, R.anim.l);
        setContentView(R.layout.b3);

        // Extras must be read before loadPage runs, and the timeout task must exist before it is
        // posted below.
        loadIntentExtras();
        createTimeoutTask();
        initViews();

        // Starts in the loading state: spinner shown and WebView hidden until progress reports
        // 100.
        loadError = false;
        showProgress();
        hideWebView();

        // Removing first keeps a single pending timeout, and the clock starts before the load
        // request is issued.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, TIMEOUT_MS);
        loadPage();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent the fields keep their defaults: url stays null, POST with common
            // params, no data.
            url = intent.getStringExtra(EXTRA_URL);

            usePost = intent.getBooleanExtra(EXTRA_USE_POST, true);
            withHead = intent.getBooleanExtra(EXTRA_WITH_HEAD, true);
            data = intent.getStringExtra(EXTRA_DATA);
        }
    }

    private void initViews() {
        dialogLayout = findViewById(R.id.dialog_webview_layout);
        // The backdrop starts fully transparent and is made opaque (alpha 255) only when progress
        // reaches 100, so it appears together with the result.
        dialogLayout.getBackground().setAlpha(0);
        dialogLayout.setOnClickListener(this);

        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        // This activity handles the retry click in onClick.
        noDataView.setRefrshBtClickListner(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        webView = (WebView) findViewById(R.id.dialog_webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);

        appInterface = new WebAppInterface(this);
        appInterface.setWebView(webView);
        // Exposes the bridge to page scripts as the JavaScript object Platform; loadPage registers
        // it again before each load.
        webView.addJavascriptInterface(appInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(getApplicationContext(), webView);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // On completion, a timeout that already fired is consumed by clearing timedOut and
                // returning, so its no-data screen stays. Otherwise loadError picks between the
                // page and the no-data view.
                if (newProgress >= 100) {
                    dialogLayout.getBackground().setAlpha(255);
                    if (timedOut) {
                        timedOut = false;
                        return;
                    }

                    if (!loadError) {
                        hideNoData();
                        hideProgress();
                        showWebView();
                    } else {
                        showNoData();
                        hideProgress();
                        hideWebView();
                        // Cleared so the next load starts without a stale failure.
                        loadError = false;
                    }

                    // Cancels the pending timeout; handler and timeoutTask are null after
                    // onDestroy.
                    if (handler != null && timeoutTask != null) {
                        handler.removeCallbacks(timeoutTask);
                    }
                } else {
                    // While the page is still loading, a lost network connection marks the load
                    // failed, so the 100% callback will show the no-data view.
                    if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        loadError = true;
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only flags the failure; the views switch when progress reaches 100 or the
                // timeout fires.
                loadError = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Flags the failure after the base handling; the no-data view follows on
                // completion.
                loadError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                // Links the utility handles as intents are consumed here. Every other URL gets the
                // bridge rebound against the original page url and loads in this same WebView, so
                // returning true in both branches keeps navigation inside the activity.
                if (WebViewInterfaceUtils.handleUrlIntent(DialogWebViewActivity.this, url)) {
                    result = true;
                } else {
                    WebViewInterfaceUtils.bindJsInterface(view, appInterface, DialogWebViewActivity.this.url, url);
                    view.loadUrl(url);
                    result = true;
                }
                return result;
            }
        });
    }

    private void loadPage() {
        // Re-adding the bridge on each call keeps it present for retries.
        webView.addJavascriptInterface(appInterface, "Platform");
        if (usePost) {
            try {
                if (withHead) {
                    // With both options on, the body becomes {"phead": <common params>, "data":
                    // "<extra string>"} and is sent to url by postUrlData.
                    postData.put("phead", BaseApi.buildCommonParams());
                }
                if (data != null && !TextUtils.isEmpty(data)) {
                    postData.put("data", data);
                }
            } catch (JSONException e) {
                // A JSON failure is only logged; the POST still goes out with whatever fields were
                // already put.
                e.printStackTrace();
            }
            WebViewInterfaceUtils.postUrlData(webView, url, postData);
        } else {
            // The GET path sends the same values as HTTP request headers: phead as the JSON text
            // of the common params, and data unchanged.
            HashMap<String, String> extraHeaders = new HashMap<String, String>();
            if (withHead) {
                extraHeaders.put("phead", BaseApi.buildCommonParams().toString());
            }
            if (data != null && !TextUtils.isEmpty(data)) {
                extraHeaders.put("data", data);
            }
            // With withHead false and no data there are no headers, so the plain overload is used.
            if (extraHeaders.isEmpty()) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, extraHeaders);
            }
        }
    }

    private void createTimeoutTask() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // Runs through handler after TIMEOUT_MS. timedOut makes the next 100% progress
                // callback return early, so this error screen stays until retry resets both flags.
                timedOut = true;
                loadError = true;
                hideWebView();
                hideProgress();
                showNoData();
            }
        };
    }

    /**
     * The visibility helpers check for null because onDestroy nulls the views, and they only
     * change visibility when it differs.
     */
    private void showWebView() {
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWebView() {
        // INVISIBLE rather than GONE keeps the WebView's layout space while it loads.
        if (webView != null && webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so share flows started from the page receive
        // their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calling this again does nothing, because webView is nulled after the first call.
     */
    private void destroyWebView() {
        if (webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Releases the WebView when the window detaches; onDestroy then finds it already null.
        destroyWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyWebView();

        if (appInterface != null) {
            // The bridge is torn down after the WebView it was bound to has been released.
            appInterface.destory();
            appInterface = null;
        }

        webView = null;

        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBar = null;
        }
        if (noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }

        if (handler != null) {
            // Removing the timeout before dropping the handler keeps it from firing later and
            // touching views that are now null.
            handler.removeCallbacks(timeoutTask);
            handler = null;
        }
        timeoutTask = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the same transition as onCreate when the activity closes.
        overridePendingTransition(R.anim.k, R.anim.l);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A tap on the transparent backdrop closes the dialog.
        case R.id.dialog_webview_layout:
            finish();
            break;
        case R.id.carlife_nodata_bt:
            // Retry only works while the WebView and bridge are alive. It repeats onCreate's
            // loading sequence and restarts the 30-second timeout from now.
            if (webView != null && appInterface != null) {
                loadError = false;
                timedOut = false;
                showProgress();
                hideNoData();
                hideWebView();
                if (handler != null && timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                    handler.postDelayed(timeoutTask, TIMEOUT_MS);
                }
                loadPage();
            }
            break;
        default:
            break;
        }
    }

}

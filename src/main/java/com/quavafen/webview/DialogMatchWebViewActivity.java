/*
 * Shows a web page in a dialog-like activity, with the URL and options taken from intent extras.
 * The page loads either by POST with a JSON body or by GET with extra request headers. While it
 * loads, a progress bar shows and the web view stays invisible. At progress 100 the chrome client
 * shows either the page or an empty view with a retry button. It shows the empty view when a web
 * client error, the network check or the 30-second timeout has flagged a failure. The loadFailed
 * and timedOut flags are shared by those callbacks, the timeout runnable and the retry path.
 */
package com.quavafen.webview;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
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

public class DialogMatchWebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read by readIntent; when absent, KEY_USE_POST defaults to false and
     * KEY_WITH_HEAD to true.
     */
    public static final String KEY_URL = "key_url";
    public static final String KEY_USE_POST = "key_use_post";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_WITH_HEAD = "key_with_head";

    private static final String TAG = "DialogWebViewActivity";

    private final boolean useFakeFlag = false;
    /**
     * 30 seconds, counted from the start of each load or retry, before the timeout runnable shows
     * the empty view.
     */
    private final long timeoutMillis = 30000;
    private WebAppInterface jsInterface;
    private String url, data;
    /**
     * Reused across retries. put overwrites the same keys, so repeated loads send the same body
     * rather than a growing one.
     */
    private JSONObject postData = new JSONObject();
    private WebView webView;
    private ProgressBar progressBar;
    private CarNoDataView emptyDataView;
    private Handler handler = new Handler();
    private Runnable timeoutRunnable;
    /**
     * loadFailed is set by load errors, SSL errors, lost network or the timeout, and read when
     * progress reaches 100. timedOut tells that completion the timeout already showed the empty
     * view.
     */
    private boolean loadFailed = false, timedOut = false, usePost = false, withHead = true;
    private View dialogLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same animation pair as finish, so entry and exit match.
        overridePendingTransition(R.anim.k, R.anim.l);
        setContentView(R.layout.ay);
        // Extras must be read before loadUrl uses url, usePost, withHead and data.
        readIntent();
        createTimeoutRunnable();
        initViews();
        loadFailed = false;
        showProgress();
        hideWebView();
        // Clearing first keeps at most one timeout pending.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, timeoutMillis);
        loadUrl();
    }

    private void readIntent() {
        final Intent intent = getIntent();
        if (null != intent) {
            url = intent.getStringExtra(KEY_URL);
            usePost = intent.getBooleanExtra(KEY_USE_POST, false);
            withHead = intent.getBooleanExtra(KEY_WITH_HEAD, true);
            data = intent.getStringExtra(KEY_DATA);
        }
    }

    /**
     * The backdrop starts fully transparent and turns opaque only when a load completes, so the
     * dialog frame appears once there is something to show.
     */
    private void initViews() {
        dialogLayout = findViewById(R.id.dialog_webview_layout);
        dialogLayout.getBackground().setAlpha(0);
        dialogLayout.setOnClickListener(this);

        emptyDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        emptyDataView.setRefrshBtClickListner(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.dialog_webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        jsInterface = new WebAppInterface(this);
        jsInterface.setWebView(webView);
        // Exposes jsInterface to page scripts under the name Platform.
        webView.addJavascriptInterface(jsInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(getApplicationContext(), webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Completion makes the backdrop opaque in every case, then picks the page or the
                // empty view based on loadFailed.
                if (progress >= 100) {
                    dialogLayout.getBackground().setAlpha(255);
                    // the timeout already showed the empty view
                    if (timedOut) {
                        timedOut = false;
                        return;
                    }
                    // loadFailed is cleared after showing the empty view, so a later successful
                    // navigation in the same view can show content.
                    if (!loadFailed) {
                        hideProgress();
                        hideEmptyView();
                        showWebView();
                    } else {
                        showEmptyView();
                        hideProgress();
                        hideWebView();
                        loadFailed = false;
                    }

                    // Both can be null after onDestroy, when late callbacks may still arrive.
                    if (handler != null && timeoutRunnable != null) {
                        handler.removeCallbacks(timeoutRunnable);
                    }
                } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    loadFailed = true;
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                loadFailed = true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // The base WebViewClient cancels the request on an SSL error, so the load is
                // treated as failed.
                super.onReceivedSslError(webView, handler, sslError);
                loadFailed = true;
            }

            // Always returns true. URLs that handleUrlIntent accepts are handled there. Every
            // other URL loads in this same web view, after the interface is bound for it together
            // with the activity's original url.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean result = false;
                if (WebViewInterfaceUtils.handleUrlIntent(DialogMatchWebViewActivity.this, url)) {
                    result = true;
                } else {
                    WebViewInterfaceUtils.bindJsInterface(webView, jsInterface, DialogMatchWebViewActivity.this.url, url);
                    webView.loadUrl(url);
                    result = true;
                }
                return result;
            }
        });

    }

    /**
     * Registers the interface again before each load, retries included. With usePost, the body's
     * phead holds the common params when withHead is set, and its data holds the extra string.
     * Otherwise the same values go out as HTTP headers: withHead true and data "x" give the
     * headers phead=<params as JSON text> and data=x. With neither value, the URL loads with no
     * extra headers.
     */
    private void loadUrl() {
        webView.addJavascriptInterface(jsInterface, "Platform");
        if (usePost) {
            try {
                if (withHead) {
                    postData.put("phead", BaseApi.buildCommonParams());
                }
                if (data != null && !TextUtils.isEmpty(data)) {
                    postData.put("data", data);
                }
            } catch (JSONException e) {
                // A failed put is logged, and the body is still posted with whatever keys were
                // set.
                e.printStackTrace();
            }
            WebViewInterfaceUtils.postUrlData(webView, url, postData);
        } else {
            HashMap<String, String> map = new HashMap<>();
            if (withHead) {
                map.put("phead", BaseApi.buildCommonParams().toString());
            }
            if (data != null && !TextUtils.isEmpty(data)) {
                map.put("data", data);
            }
            if (map.isEmpty()) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, map);
            }
        }
    }

    /**
     * Sets both flags so that a later progress-100 callback sees timedOut and leaves the empty
     * view in place rather than revealing a page that finished late.
     */
    private void createTimeoutRunnable() {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                loadFailed = true;
                hideWebView();
                hideProgress();
                showEmptyView();
            }
        };
    }

    /**
     * These helpers null-check because onDestroy nulls the views. The web view is hidden with
     * INVISIBLE, keeping its size in layout, while the progress bar and empty view use GONE.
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

    private void showProgress() {
        if (null != progressBar && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (null != progressBar && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (null != emptyDataView && emptyDataView.getVisibility() != View.VISIBLE) {
            emptyDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (null != emptyDataView && emptyDataView.getVisibility() != View.GONE) {
            emptyDataView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK as well.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nulling the field makes the second call, from onDetachedFromWindow or onDestroy, do nothing.
     */
    private void releaseWebView() {
        if (null != webView) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        releaseWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWebView();

        if (null != jsInterface) {
            jsInterface.destory();
            jsInterface = null;
        }

        webView = null;

        if (null != progressBar) {
            progressBar.clearAnimation();
            progressBar = null;
        }

        if (null != emptyDataView) {
            emptyDataView.setRefrshBtClickListner(null);
            emptyDataView = null;
        }

        // Removing the callback stops a pending timeout from running against views that are
        // already released.
        if (null != handler) {
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
        }

        timeoutRunnable = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the empty view. It is ignored once the web view or interface has been
            // released. Otherwise it clears both flags, restarts the 30-second timer and reloads.
            case R.id.carlife_nodata_bt: {
                if (null == webView || null == jsInterface) {
                    return;
                }
                loadFailed = false;
                timedOut = false;
                showProgress();
                hideEmptyView();
                hideWebView();
                if (null != handler && null != timeoutRunnable) {
                    handler.removeCallbacks(timeoutRunnable);
                    handler.postDelayed(timeoutRunnable, timeoutMillis);
                }
                loadUrl();
            }
            break;
            // Taps on the backdrop close the dialog.
            case R.id.dialog_webview_layout:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.k, R.anim.l);
    }

    @Override
    public void onBackPressed() {
        // Only the back key sends this local broadcast; closing from the backdrop calls finish and
        // sends nothing. The intent reaches receivers registered with LocalBroadcastManager in
        // this process.
        super.onBackPressed();
        LocalBroadcastManager.getInstance(getApplicationContext()).
                sendBroadcast(new Intent("action.fragment.dimiss"));
    }
}

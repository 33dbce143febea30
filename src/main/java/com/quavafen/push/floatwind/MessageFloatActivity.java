/*
 * Shows a push message's float window as a dialog activity, driven by the FloatWinParamsInfo read
 * from the launching intent. onCreate sets image options, reads params, then builds the views.
 * Show type 1 fills a native scroll view with title, image, text and an optional intent button.
 * Show type 2 loads HTML or a URL into a WebView, with an optional share bar. In the web case,
 * loadFailed and timedOut are shared by the progress callback, the error callbacks, a 30-second
 * timeout runnable and the retry button to choose between page, spinner and no-data view.
 */
package com.quavafen.push.floatwind;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.widget.LoadingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.utils.network.NetworkUtils;
import com.quavafen.push.data.FloatWinParamsInfo;
import com.quavafen.res.AppUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.net.URISyntaxException;

public class MessageFloatActivity extends BaseDialogActivity {
    /**
     * Native content area; visible only for show type 1.
     */
    private View scrollView;
    /**
     * Holds the WebView, share bar and status views; visible only for show type 2.
     */
    private ViewGroup webContainer;

    private ImageView imageView;
    private TextView contentView;
    private TextView actionButton;
    private TextView titleView;
    private View closeButton;

    private ViewGroup shareContainer;
    private TextView shareWeiboView;
    private TextView shareWeixinView;
    private TextView shareWeixinFriendsView;
    private LoadingView loadingView;
    private CarNoDataView noDataView;
    private WebView webView;

    /**
     * Stays null when the intent has no extra under key_floatwinparams_info, in which case only
     * the close button is wired.
     */
    private FloatWinParamsInfo params;
    private DisplayImageOptions displayOptions;

    /**
     * Built by initShareListener only when the share bar is shown, and shared by all three share
     * buttons.
     */
    private View.OnClickListener shareClickListener;

    /**
     * Exposed to page scripts under the name Platform; released in onDestroy.
     */
    private WebAppInterface webAppInterface;

    /**
     * 30 * 1000 = 30,000 ms for the page to finish before the timeout task shows the no-data view.
     */
    private final long timeoutMillis = 30 * 1000;
    /**
     * Bound to the looper of the thread that constructs the activity, so the timeout runs there.
     * It is set to null in onDestroy, which the later null checks guard against.
     */
    private Handler handler = new Handler();
    /**
     * Created only for show type 2, so it is null in the native case and until initTimeoutTask
     * runs.
     */
    private Runnable timeoutTask;

    /**
     * Set by load errors, SSL errors, offline progress and the timeout. It is read when progress
     * reaches 100 to choose between page and no-data view.
     */
    private boolean loadFailed = false;
    /**
     * Set only by the timeout, so that a page finishing after it is ignored once instead of
     * replacing the no-data view.
     */
    private boolean timedOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bx);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ed)
                .showImageForEmptyUri(R.drawable.ed)
                .showImageOnFail(R.drawable.ed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // readParams must run before initViews, which branches on params.
        readParams();
        initViews();
    }

    private void readParams(){
        Intent intent = getIntent();
        if(intent != null){
            // Null when the extra is absent.
            params = intent.getParcelableExtra("key_floatwinparams_info");
        }
    }

    private void initViews(){
        scrollView = findViewById(R.id.nativeScrollView);
        webContainer = (ViewGroup) findViewById(R.id.webContainer);

        closeButton = findViewById(R.id.closeButton);
        // Wired before the params check, so the dialog can be closed even without params.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFloatActivity.this.finish();
            }
        });

        if(params != null){
            int showType = params.getShowType();
            // Any show type other than 1 or 2 leaves both content areas untouched, with only the
            // close button wired.
            if(showType == 1){
                scrollView.setVisibility(View.VISIBLE);
                webContainer.setVisibility(View.GONE);

                String bgcolor = params.getBgColor();
                if(bgcolor == null || TextUtils.isEmpty(bgcolor.trim())){
                    scrollView.setBackgroundColor(Color.WHITE);
                }else{
                    // A non-blank color goes through Color.parseColor, which accepts forms such as
                    // #RRGGBB and #AARRGGBB.
                    scrollView.setBackgroundColor(Color.parseColor(bgcolor));
                }

                titleView = (TextView) findViewById(R.id.title);
                titleView.setText(params.getTitle());

                imageView = (ImageView) findViewById(R.id.image);
                ImageLoader.getInstance().displayImage(params.getImageUrl(), imageView,
                        displayOptions);

                contentView = (TextView) findViewById(R.id.content);
                contentView.setText(params.getContent());

                actionButton = (TextView) findViewById(R.id.button);
                String buttonText = params.getButtonText();
                // Null or blank text hides the button; its click listener is still set below.
                if(buttonText == null || TextUtils.isEmpty(buttonText.trim())){
                    actionButton.setVisibility(View.GONE);
                }else{
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(buttonText);
                }
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(params != null){
                            String intentString = params.getButtonIntent();
                            // A non-blank intent string is parsed as an intent URI and started,
                            // and the dialog stays open. Without one, the tap closes the dialog.
                            if(intentString != null && !TextUtils.isEmpty(intentString.trim())){
                                Intent intent;
                                try {
                                    intent = Intent.parseUri(intentString, 0);
                                    // setFlags replaces any flags parsed from the URI with
                                    // NEW_TASK, which starting an activity from the application
                                    // context requires.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    AppUtils.startActivitySafely(getApplicationContext(), intent);
                                } catch (URISyntaxException e) {
                                    // A malformed URI is only printed; nothing starts and the
                                    // dialog stays open.
                                    e.printStackTrace();
                                }
                            }else{
                                MessageFloatActivity.this.finish();
                            }
                        }
                    }
                });
            }else if(showType == 2){
                scrollView.setVisibility(View.GONE);
                webContainer.setVisibility(View.VISIBLE);

                shareContainer = (ViewGroup) findViewById(R.id.shareContainer);
                // Share buttons get listeners only in this branch, so shareClickListener stays
                // null otherwise.
                if(params.isShowShare()){
                    shareContainer.setVisibility(View.VISIBLE);
                    initShareListener();
                    shareWeiboView = (TextView) findViewById(R.id.shareWeibo);
                    shareWeiboView.setOnClickListener(shareClickListener);
                    shareWeixinView = (TextView) findViewById(R.id.shareWeixin);
                    shareWeixinView.setOnClickListener(shareClickListener);
                    shareWeixinFriendsView = (TextView) findViewById(R.id.shareWeixinFriends);
                    shareWeixinFriendsView.setOnClickListener(shareClickListener);
                }else{
                    shareContainer.setVisibility(View.GONE);
                }

                noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
                // Retry repeats the initial load sequence: clear both flags, show the spinner,
                // hide the other views, restart the timer and load again.
                noDataView.setRefrshBtClickListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing once onDestroy has cleared webView.
                        if (null != webView) {
                            loadFailed = false;
                            timedOut = false;
                            showLoading();
                            hideNoData();
                            hideWebView();
                            // Removing first keeps at most one pending timeout; the null checks
                            // guard against the handler being cleared in onDestroy.
                            if (handler != null && timeoutTask != null) {
                                handler.removeCallbacks(timeoutTask);
                                handler.postDelayed(timeoutTask, timeoutMillis);
                            }
                            // Non-blank HTML wins over the URL and is loaded as UTF-8 text/html
                            // with an empty base URL.
                            String html = params.getHtml();
                            if(html == null || TextUtils.isEmpty(html.trim())){
                                webView.loadUrl(params.getUrl());
                            }else{
                                webView.loadDataWithBaseURL("", html,
                                        "text/html", "utf-8", null);
                            }
                            // 应用打开的网页可以使用JS接口（网页内跳到其他网站时移除了）
                            webView.addJavascriptInterface(webAppInterface, "Platform");
                        }
                    }
                });

                loadingView = (LoadingView) findViewById(R.id.loading_view);

                webView = (WebView) findViewById(R.id.webView);
                // The interface is bound to the WebView and added before the first load, so the
                // initial page can call it.
                webAppInterface = new WebAppInterface(this);
                webAppInterface.setWebView(webView);
                webView.addJavascriptInterface(webAppInterface, "Platform");
                WebViewInterfaceUtils.setFullFunctionForWebView(this.getApplicationContext(), webView);
                // Made visible here, then switched to INVISIBLE below until the load finishes.
                webView.setVisibility(View.VISIBLE);

                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view,
                                                  int newProgress) {
                        // At 100, a page finishing after a timeout only clears timedOut and leaves
                        // the no-data view. Otherwise loadFailed picks page or no-data view, and
                        // the pending timeout is cancelled.
                        if (newProgress >= 100) {
                            if(timedOut){
                                timedOut = false;
                            }else {
                                if (!loadFailed) {
                                    hideLoading();
                                    hideNoData();
                                    showWebView();
                                } else {
                                    showNoData();
                                    hideLoading();
                                    hideWebView();
                                }
                                if (handler != null && timeoutTask != null) {
                                    handler.removeCallbacks(timeoutTask);
                                }
                            }
                        }else{
                            // 未联网时视为加载失败
                            if (!NetworkUtils.isNetworkAvailable(MessageFloatActivity.this.getApplicationContext())) {
                                // Checked on every progress update below 100, so going offline
                                // mid-load marks the load failed before it completes.
                                loadFailed = true;
                            }
                        }
                    }
                });

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view,
                                                int errorCode, String description,
                                                String failingUrl) {
                        super.onReceivedError(view, errorCode, description,
                                failingUrl);
                        // Only records the failure; the view switch happens when progress reaches
                        // 100 or the timeout fires.
                        loadFailed = true;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // The default handler cancels the load on an SSL error, and the flag makes
                        // the no-data view appear.
                        super.onReceivedSslError(view, handler, error);
                        loadFailed = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Passes the start URL from params and the target URL to bindJsInterface,
                        // then returns false so the WebView loads the target itself.
                        WebViewInterfaceUtils.bindJsInterface(view, webAppInterface, params.getUrl(), url);
                        return false;
                    }
                });

                loadFailed = false;
                showLoading();
                hideWebView();
                hideNoData();
                // initTimeoutTask must run before the post below, since timeoutTask is null until
                // then. Removing first ensures only one timeout is pending.
                initTimeoutTask();
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, timeoutMillis);
                // Same HTML-over-URL choice as the retry button.
                String html = params.getHtml();
                if(html == null || TextUtils.isEmpty(html.trim())){
                    webView.loadUrl(params.getUrl());
                }else{
                    webView.loadDataWithBaseURL("", html,
                            "text/html", "utf-8", null);
                }
            }
        }
    }

    /**
     * Creates the one listener for the share buttons. It maps the tapped view's id to a platform
     * and shares only when one was chosen.
     */
    private void initShareListener(){
        shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(params != null){
                    SHARE_MEDIA media = null;
                    switch (v.getId()){
                        case R.id.shareWeibo:
                            break;
                        case R.id.shareWeixin:
                            media = SHARE_MEDIA.WEIXIN;
                            break;
                        case R.id.shareWeixinFriends:
                            media = SHARE_MEDIA.WEIXIN_CIRCLE;
                            break;
                    }
                    if(media != null){
                        // Shares the text and target URL from params, plus an image only when the
                        // share image URL is non-empty. Each outcome of the callback calls
                        // hideProgress.
                        ShareAction shareAction = new ShareAction(MessageFloatActivity.this)
                                .withText(params.getShareText())
                                .withTargetUrl(params.getShareUrl())
                                .withMedia(TextUtils.isEmpty(params.getShareImageUrl())?null:new UMImage(MessageFloatActivity.this, params.getShareImageUrl()))
                                .setPlatform(media)
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {

                                        hideProgress();
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                        hideProgress();
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                        hideProgress();
                                    }
                                });
                        shareAction.share();
                    }
                }
            }
        };
    }

    /**
     * Thirty seconds after posting, the task sets both flags, hides page and spinner, and shows
     * the no-data view. timedOut then makes the next progress-100 callback leave that view in
     * place.
     */
    private void initTimeoutTask(){
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                loadFailed = true;
                hideWebView();
                hideLoading();
                showNoData();
            }
        };
    }

    /**
     * The show and hide helpers below skip null views, since these views exist only for show type
     * 2 and are nulled in onDestroy. They also skip redundant visibility changes.
     */
    private void showWebView() {
        if (null != webView && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the WebView's layout space while it loads.
     */
    private void hideWebView() {
        if (null != webView && webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    private void showLoading(){
        if (null != loadingView && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading(){
        if (null != loadingView && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showNoData(){
        if (null != noDataView && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData(){
        if (null != noDataView && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the share SDK receives replies from the platform apps it
        // launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The web view, JS interface, status views, handler and timer are released and nulled, so
        // the null checks elsewhere skip work after destruction.
        super.onDestroy();

        if (null != webView) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }

        if(null != webAppInterface){
            webAppInterface.destory();
            webAppInterface = null;
        }

        if (null != loadingView) {
            loadingView.clearAnimation();
            loadingView = null;
        }

        if (null != noDataView) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }

        if (handler != null) {
            // Removing the pending timeout stops it from firing on the destroyed views.
            handler.removeCallbacks(timeoutTask);
            handler = null;
        }

        timeoutTask = null;
    }
}

/*
 * Shows a web page full screen in a WebView that exposes a JavaScript bridge, and removes itself
 * when asked. newInstance stores the url and mode as arguments, and onCreate reads them back and
 * registers a local broadcast receiver. onCreateView inflates the layout, sets up the bridge and
 * then loads the page. dismiss can be reached through that broadcast or a direct call. It removes
 * the fragment and tells the listener. onDestroy undoes the full screen state and the
 * registration.
 */
package com.gardetor.xiongxionghua.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.log.Logger;
import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.fragment.guide.NewUserGuide;
import com.quavafen.SoftKeyboardResizer;
import com.gardetor.xiongxionghua.tracking.StatusBarUtil;
import com.quavafen.debug.DebugConfig;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;

import java.util.HashMap;

public class NewGuideFragment extends Fragment {

    private String url;
    private WebView webView;

    /**
     * Reused on every load, so it is cleared at the start of loadPage.
     */
    private HashMap<String, String> headers = new HashMap<>();
    private WebAppInterface webAppInterface;
    private int mode;
    private DismissListener listener;
    /**
     * Set after the listener is notified, so repeated dismiss calls from the broadcast and from
     * code notify it at most once.
     */
    private boolean dismissed;

    private FragmentManager fragmentManager;

    private BroadcastReceiver dismissReceiver;
    private IntentFilter filter;
    public static final String actionDismiss = "action.fragment.dimiss";
    private Handler handler;

    private static final String argUrlKey = "param1";
    private static final String argModeKey = "param2";

    public static NewGuideFragment newInstance(String url, int mode) {
        NewGuideFragment fragment = new NewGuideFragment();
        Bundle args = new Bundle();
        args.putString(argUrlKey, url);
        args.putInt(argModeKey, mode);
        fragment.setArguments(args);
        return fragment;
    }

    public NewGuideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(argUrlKey);
            mode = getArguments().getInt(argModeKey);
        }

        filter = new IntentFilter();
        filter.addAction(actionDismiss);
        // Any local broadcast with actionDismiss closes this fragment, so other parts of the app
        // can close it without holding a reference.
        dismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismiss();
            }
        };
        // Registered here with the context and unregistered in onDestroy, so the receiver lives as
        // long as the fragment instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dismissReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bo, container, false);
        webView = (WebView) view.findViewById(R.id.guide_web_view);
        // Each navigation link binds the bridge again for the new url, with the fragment's own url
        // passed alongside it. The link then loads in the same WebView, and returning true stops
        // the WebView from handling it itself.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewInterfaceUtils.bindJsInterface(view, webAppInterface, NewGuideFragment.this.url, url);
                view.loadUrl(url);
                return true;
            }
        });
        // Must run before loadPage, which reads the phead value from webAppInterface and would
        // fail if it were still null.
        setupJsBridge();
        if (url != null) {
            loadPage();
        }
        SoftKeyboardResizer.attach(getActivity()).register();
        StatusBarUtil.enableFullScreen(getActivity());
        return view;
    }


    /**
     * When arguments exist, onCreate replaces this value with the argument url. A url set after
     * the view is created only shows once loadPage is called.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * 让fragment消失
     */
    public void dismiss() {
        try {
            fragmentManager = getFragmentManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isAdded keeps a fragment that is not attached from being removed.
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        if (fragmentManager != null && isAdded()) {
            fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .remove(this)
                    .commitAllowingStateLoss();
        }
        if (!dismissed && listener != null) {
            listener.onDismiss();
            dismissed = true;
        }
    }

    /**
     * 设置javascript接口
     */
    private void setupJsBridge() {
        webAppInterface = new WebAppInterface(getActivity());
        webAppInterface.setWebView(webView);
        webAppInterface.setContainer(this);
        webView.addJavascriptInterface(webAppInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(getActivity(), webView);
    }

    public void loadPage() {
        headers.clear();
        // mode 1 sends the phead header along with the page request
        if (mode == NewUserGuide.enabledCode) {
            headers.put("phead", webAppInterface.getPheadJsonString());
        }
        headers.put("Referer", DebugConfig.isDebug() ? "http://test.loanportal.example/" : "https://loanportal.example/");
        if (headers.isEmpty()){
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
        Logger.debug(url);
    }

    /**
     * Full screen is turned off before the receiver is unregistered. The getActivity check skips
     * unregistering when the fragment is already detached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        StatusBarUtil.disableFullScreen(getActivity());
        if (getActivity() != null && dismissReceiver != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dismissReceiver);
        }
    }

    public interface DismissListener {
        public void onDismiss();
    }

}

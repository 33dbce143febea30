/*
 * Shows a full-screen WebView page with a JavaScript bridge object named Platform, loading a URL
 * given through arguments or set later. onCreate reads the URL and registers a local receiver so
 * that an ACTION_DISMISS broadcast removes the fragment, and onDestroy unregisters it.
 * onCreateView builds the bridge before loading, because loadUrl reads the phead header from it,
 * and keeps every link inside the same WebView. dismiss() removes the fragment, notifies the
 * DismissListener at most once and leaves full-screen mode.
 */
package com.quavafen;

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
import com.quavafen.SoftKeyboardResizer;
import com.gardetor.xiongxionghua.tracking.StatusBarUtil;
import com.quavafen.debug.DebugConfig;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;

import java.util.HashMap;

public class LoginFragment extends Fragment {

    public static final String ACTION_DISMISS = "action.fragment.dimiss";
    private static final String ARG_PARAM = "param1";

    private WebView webView;

    private String url;

    private DismissListener dismissListener;

    /**
     * Set after the first notification, so repeated dismiss calls reach the listener only once.
     */
    private boolean dismissed;

    /**
     * Cleared and refilled on each loadUrl call, so no earlier header values remain.
     */
    private HashMap<String, String> headers = new HashMap<>();

    private WebAppInterface appInterface;

    private Handler handler;
    private int index;

    private BroadcastReceiver dismissReceiver;

    private IntentFilter dismissFilter;

    public static LoginFragment newInstance(String url) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Null arguments or a missing key leave url null, and onCreateView then loads nothing.
            url = getArguments().getString(ARG_PARAM);
        }

        dismissFilter = new IntentFilter(ACTION_DISMISS);
        dismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismiss();
            }
        };
        // getInstance resolves to an application-wide manager, so unregistering through the
        // activity in onDestroy reaches this same instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dismissReceiver, dismissFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bp, container, false);
        webView = (WebView) v.findViewById(R.id.login_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Rebinds the bridge on each navigation with the fragment's starting URL and the
                // target; the parameter url here is the target, LoginFragment.this.url the start.
                WebViewInterfaceUtils.bindJsInterface(view, appInterface, LoginFragment.this.url, url);
                // Loading here and returning true keeps navigation in this WebView; these loads go
                // without the headers set in loadUrl.
                view.loadUrl(url);
                return true;
            }
        });
        // Must come before loadUrl, which reads appInterface for the phead header.
        setupJsInterface();
        if (url != null) {
            loadUrl();
        }
        // Attached to the host activity on every onCreateView call.
        SoftKeyboardResizer.attach(getActivity()).register();
        StatusBarUtil.enableFullScreen(getActivity());
        return v;
    }

    /**
     * Only stores the URL; call loadUrl afterwards if the view already exists.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void dismiss() {
        FragmentManager manager = getFragmentManager();
        // Skipped when the fragment is no longer added; commitAllowingStateLoss lets removal run
        // even after the activity has saved its state, though the removal is then not part of that
        // saved state.
        if (manager != null && isAdded()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.remove(this).commitAllowingStateLoss();
        }
        if (!dismissed && dismissListener != null) {
            dismissListener.onDismiss();
            dismissed = true;
        }
        // Full-screen mode is turned off on every call, even when nothing was removed.
        StatusBarUtil.disableFullScreen(getActivity());
    }

    private void setupJsInterface() {
        appInterface = new WebAppInterface(getActivity());
        appInterface.setWebView(webView);
        appInterface.setContainer(this);
        webView.addJavascriptInterface(appInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(getActivity(), webView);
    }

    /**
     * Requires onCreateView to have run, since webView and appInterface are assigned there.
     */
    public void loadUrl() {
        headers.clear();
        headers.put("phead", appInterface.getPheadJsonString());
        headers.put("Referer", DebugConfig.isDebug() ? "http://test.app.example/" : "https://app.example/");
        webView.loadUrl(url, headers);
        Logger.debug(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends full-screen mode also when the fragment is destroyed without dismiss().
        StatusBarUtil.disableFullScreen(getActivity());
        // Skipped when the fragment has no activity or the receiver was never created.
        if (getActivity() != null && dismissReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dismissReceiver);
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}

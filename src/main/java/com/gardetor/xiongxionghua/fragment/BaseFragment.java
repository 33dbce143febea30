/*
 * Base for tab fragments that are bound to a ServiceItemInfo whose value is a JSON string.
 * onCreate restores the service and the tab position from the arguments. parseLaunchParams copies
 * the "launchParams" fields into tabName, htmlUrl, title and titleUrl. bindServiceItem compares
 * the "tab" of a newly bound service against tabName and calls refreshContent only on a match.
 * Subclasses run parseLaunchParams while building their view, so tabName has to be set before a
 * later bind can match.
 */
package com.gardetor.xiongxionghua.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.quavafen.carlife.bean.ServiceItemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
    /**
     * Argument keys that subclass factory methods write and onCreate reads back.
     */
    static final String EXTRA_SERVICE = "extra_service";
    static final String EXTRA_POSITION = "extra_position";

    String tabName;

    ServiceItemInfo serviceInfo;
    int position;

    String htmlUrl;
    String titleUrl;
    String title;

    /**
     * 绑定ServiceItemInfo，仅当传入新的服务且未匹配到当前tab时返回false
     */
    public boolean bindServiceItem(ServiceItemInfo info) {
        boolean ret = true;
        // A null service, or one equal to the current one, skips parsing and returns true. A
        // different service is stored before parsing, even if it then fails to match, so binding
        // the same object again returns true.
        if (info != null && !info.equals(serviceInfo)) {
            ret = false;
            String value = info.getValue();
            serviceInfo = info;
            try {
                JSONObject json = new JSONObject(value);

                // optString yields an empty string when "launch" is absent, so such a value falls
                // through and the method returns false.
                if (json.optString("launch").equals("launch_main_tab")) {
                    JSONObject params = json.optJSONObject("launchParams");

                    // For example, with tabName "t1", launchParams {"tab":"t1"} refreshes the
                    // content and returns true, while {"tab":"t2"} leaves the result false.
                    if (TextUtils.equals(tabName, params.optString("tab"))) {
                        refreshContent();
                        ret = true;
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the result stays false.
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 返回是否拦截返回键
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    public int getPosition() {
        return position;
    }

    void parseLaunchParams() {
        if (serviceInfo == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(serviceInfo.getValue());

            // The four fields are overwritten only for launch_main_tab values. Any other value
            // keeps the fields from the previous parse.
            if (json.optString("launch").equals("launch_main_tab")) {
                JSONObject params = json.optJSONObject("launchParams");
                tabName = params.optString("tab");
                htmlUrl = params.optString("htmlUrl");
                title = params.optString("title");
                titleUrl = params.optString("titleUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If the key is missing from the arguments, position is 0.
            serviceInfo = (ServiceItemInfo) args.getSerializable(EXTRA_SERVICE);
            position = args.getInt(EXTRA_POSITION);
        }
    }

    /**
     * 绑定到新的服务后刷新内容：默认重新读取launchParams，子类在此重新加载页面
     */
    void refreshContent() {
        parseLaunchParams();
    }

    /**
     * 处理转交过来的Web Action事件，默认不处理
     */
    public void dispatchWebAction(int mode, String iconColor, String textColor, String backgroundColor, String titleImg, String scrolledColor, com.tencent.smtt.sdk.WebView webView) {

    }

    /**
     * 处理转交过来的Web Action事件，默认不处理
     */
    public void dispatchWebAction(int mode, String iconColor, String textColor, String backgroundColor, String titleImg, String scrolledColor, WebView webView) {

    }
}

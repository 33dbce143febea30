/*
 * Builds the Intent for an in-app web page from a JSON jump string whose launch value is
 * launch_vc_webView or launch_vc_supernatant_webView. It reads the page URL, title and the display
 * and behaviour switches from the launchParams object, applying a default to each missing value.
 * It then copies them into extras for either ContentX5WebViewActivity or ContentWebViewActivity.
 * Any other launch value, a missing launchParams object or a parse failure yields null.
 */
package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;

import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.ContentX5WebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IOSLaunchInnerWebview extends JumpStrategy {

	/**
	 * Any exception is caught and printed, so a malformed jump string ends in a null return rather
	 * than a throw.
	 */
	@Override
	public Intent createIntentMySelf(Context context, String jumpString) {

		JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jumpString);
            // optString gives an empty string when launch is missing, so the equals calls below
            // cannot hit null.
            String launch = jsonObject.optString("launch");

            if (launch.equals("launch_vc_webView")
                    || launch.equals("launch_vc_supernatant_webView")) {
                JSONObject launchParams = jsonObject
                        .optJSONObject("launchParams");

                if (launchParams != null) {
                    String url = launchParams.optString("htmlUrl");
                    String title = launchParams.optString("title");
                    // Defaults differ per flag: withHead, canBlockNetworkImg, reloadWhenLogin and
                    // showTitle default to true, the rest to false, so an empty launchParams
                    // object still yields a page with a head and title.
                    boolean withHead = launchParams.optBoolean("withHead", true);
                    boolean showToolbar = launchParams.optBoolean("showToolbar",
                            false);
                    boolean clearTop = launchParams.optBoolean("clearTop", false);
                    boolean canBlockNetworkImg = launchParams.optBoolean(
                            "canBlockNetworkImg", true);
                    boolean reloadWhenLogin = launchParams.optBoolean(
                            "reloadWhenLogin", true);
                    boolean takeOverBackPressed = launchParams.optBoolean(
                            "takeOverBackPressed", false);
                    boolean callbackWhenResumeAndPause = launchParams.optBoolean(
                            "callbackWhenResumeAndPause", false);
                    boolean showTitle = launchParams.optBoolean("showTitle", true);

                    // The explicit null fallback leaves backLaunchParams null, not empty, when
                    // absent; injectJs and postData use the default fallback and become empty
                    // strings instead.
                    String backLaunchParams = launchParams.optString("backLaunchParams",
                            null);
					boolean injectCss=launchParams.optBoolean("injectCss",false);
					String injectJs=launchParams.optString("injectJs");

                    // Null when registerMessage is absent, which keeps messages null and the
                    // key_register_message extra unset.
                    String register = launchParams.optString("registerMessage",
                            null);

                    // usePost is read as an int and passed on as usePost != 0, so 1 or 2 mean POST
                    // and a missing value, read as 0, means not.
                    int usePost = launchParams.optInt("usePost", 0);
					String postData = launchParams.optString("postData");

                    ArrayList<String> messages = null;
                    if (register != null) {
                        try {
                            // optString also returns the text of a JSON array, so registerMessage
                            // may be an array or a string holding one; an array of a and b gives
                            // the list a, b. Text that is not an array throws here, and messages
                            // stays null because it is assigned only after parsing succeeds.
                            JSONArray jsonArray = new JSONArray(register);
                            messages = new ArrayList<String>();
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                messages.add(jsonArray.optString(i));
                            }
                        } catch (Exception e) {
                            // a malformed message list is ignored
                        }

                    }

					boolean useX5 = launchParams.optBoolean("useX5",false);
                    Intent intent = new Intent();
                    // useX5 only picks the target activity; every extra below is the same for
                    // both, so either activity receives identical keys.
                    Class cls=useX5?ContentX5WebViewActivity.class:ContentWebViewActivity.class;
                    intent.setClass(context, cls);
                    // isTitleBarImmerse is read inline and defaults to false.
                    intent.putExtra("key_immerse_mode", launchParams.optBoolean("isTitleBarImmerse", false));
                    intent.putExtra("key_title", title);
                    intent.putExtra("key_url", url);
                    intent.putExtra("key_with_head",
                            withHead);
                    intent.putExtra("key_show_toolbar",
                            showToolbar);
                    intent.putExtra("key_can_block_network_img",
                            canBlockNetworkImg);
                    intent.putExtra("key_reload_when_login",
                            reloadWhenLogin);
                    intent.putExtra("key_takeover_backpress",
                            takeOverBackPressed);
                    intent.putExtra("key_callback_when_resume_and_pause",
                            callbackWhenResumeAndPause);
                    intent.putExtra("key_show_title",
                            showTitle);
                    intent.putExtra("key_back_launchparams",
                            backLaunchParams);
					intent.putExtra("key_inject_css",injectCss);
                    intent.putExtra("key_use_post", usePost != 0);
					intent.putExtra("key_post_data", postData);
					intent.putExtra("key_inject_js", injectJs);
                    if (messages != null) {
                        intent.putStringArrayListExtra("key_register_message",
                                messages);
                    }
                    // FLAG_ACTIVITY_NEW_TASK is set in both branches so the Intent can be started
                    // from a non-Activity context; clearTop adds FLAG_ACTIVITY_CLEAR_TOP, and
                    // setFlags replaces any flags set earlier.
                    if (clearTop) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    return intent;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for a non-matching launch value, a missing launchParams object, or after a
        // caught exception.
        return null;
    }

}

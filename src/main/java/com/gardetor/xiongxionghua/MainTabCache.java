/*
 * Supplies the main screen's tab list to a caller through a callback, taking it either from a
 * network request or from a SharedPreferences cache. loadTabs chooses the source by network
 * availability. When online it goes straight to requestTabs. When offline it reads the cache first
 * and asks the network only if that read fails. A non-empty network reply is merged into the badge
 * manager, handed to the callback and then stored as JSON text; a network error falls back to the
 * cache, which in turn falls back to a built-in JSON list, with separate cache keys and built-in
 * lists for debug and release builds.
 */
package com.gardetor.xiongxionghua;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.common.log.Logger;
import com.gardetor.xiongxionghua.tracking.FileWriteUtil;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.BusinessJsonRequest;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.parser.ConfigParser;
import com.quavafen.debug.DebugConfig;
import com.quavafen.common.config.Constants;
import com.quavafen.utils.network.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance built on BaseApi; context, requestQueue, buildPath, buildHeadParams and
 * wrapRequestBody are not declared here and come from that base class.
 */
public class MainTabCache extends BaseApi {
    /**
     * On the paths shown in this class, each loadTabs call ends in a call to exactly one of these
     * two methods, after the loading indicator (if shown) has been hidden.
     */
    public interface TabCallback {
        void onSuccess(ArrayList<ServiceItemInfo> serviceItemList);
        void onFailure(String message);
    }

    /**
     * Holds the wall-clock time in milliseconds at which isUpdateDue last found an update due;
     * absent means 0.
     */
    private static final String UPDATE_TIME_KEY = "update_time";
    /**
     * cacheKey picks this key in release builds and CACHE_TEST_KEY in debug builds, so the two
     * kinds of build keep separate cached tab lists in the same preferences file.
     */
    private static final String CACHE_KEY = "cache";
    private static final String CACHE_TEST_KEY = "cache_test";
    /**
     * Name of the private preferences file that holds both the cached tab JSON and the update
     * time.
     */
    private static final String TAB_PREFS_NAME = "main_tab";

    private SharedPreferences prefs;
    /**
     * Last text read by loadCachedTabs, either the stored cache or the built-in default;
     * overwritten on every cache read.
     */
    private String cachedTabs;

    /**
     * Created eagerly when the class is first loaded, so the context the constructor reads must
     * already be usable at that moment or construction fails.
     */
    private static MainTabCache INSTANCE = new MainTabCache();

    private MainTabCache() {
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        prefs = context.getSharedPreferences(TAB_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static MainTabCache getInstance() {
        return INSTANCE;
    }

    /**
     * Entry point: the first branch shows the loading indicator and waits for the server, while
     * the second answers from the cache or built-in list without a request unless parsing that
     * text fails.
     */
    public void loadTabs(final TabCallback callback) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            requestTabs(callback);
        } else {
            // If the cache read fails and the request sent from onFailure then errors, the error
            // listener reads the same cache again, so that case ends in the callback's onFailure
            // with the cache's message.
            loadCachedTabs(new TabCallback() {
                @Override
                public void onSuccess(ArrayList<ServiceItemInfo> serviceItemList) {
                    callback.onSuccess(serviceItemList);
                }

                @Override
                public void onFailure(String message) {
                    requestTabs(callback);
                }
            });
        }
    }

    /**
     * Returns whether more than 60 * 60 * 1000 = 3,600,000 ms have passed since the stored time,
     * and stores the current time when they have. With nothing stored the default 0 makes the
     * first call true; a call made 30 minutes after a true result returns false.
     */
    private boolean isUpdateDue() {
        //如果超过一个小时数据没有更新，则进行数据更新，否则，不进行更新
        long lastUpdateTime = prefs.getLong(UPDATE_TIME_KEY, 0);
        boolean updateDue = System.currentTimeMillis() - lastUpdateTime > (60 * 60 * 1000);
        if (updateDue) {
            // Writing here marks the update as done at the moment of the check, so a second call
            // right after a true result returns false whether or not the caller's update
            // succeeded.
            prefs.edit().putLong(UPDATE_TIME_KEY, System.currentTimeMillis()).apply();
        }
        return updateDue;
    }

    /**
     * Shows the loading indicator before sending; both listeners hide it again as their first real
     * step, so every reply, good or bad, clears it.
     */
    private void requestTabs(final TabCallback callback) {
        MainActivity.showLoading();
        fetchTabsFromNetwork(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.debug(jsonObject);
                MainActivity.hideLoading();
                JSONArray tabArray = jsonObject.optJSONArray("tabs");
                // optJSONArray gives null when "tabs" is absent or not an array; such a response,
                // like an empty list, is reported as a failure.
                if (tabArray != null) {
                    // Serialized up front so the exact array text received is what gets cached and
                    // later re-parsed by loadCachedTabs with the same ConfigParser calls.
                    String cacheContent = tabArray.toString();
                    Log.i("TAG_BADGE_DIALOG", "requestTabWithCache");
                    if (tabArray.length() > 0) {
                        // Records the parsed launch parameters of the received tabs in the tab log
                        // file for tracing.
                        FileWriteUtil.writeStringToFile("网络加载的tab：\n" + ConfigParser.parseLaunchTabParams(tabArray), Constants.TAB_LOG_FILE);
                        //解析badge
                        BadgeManager.getInstance().mergeBadges(BadgeManager.BadgeType.MAIN_TAB, ConfigParser.parseBadges(tabArray));

                        // The callback runs before the cache write, so an exception thrown from
                        // onSuccess would leave this reply unstored and the previous cache in
                        // place.
                        callback.onSuccess(ConfigParser.parseServiceItems(tabArray));
                        // apply() saves asynchronously; the key depends on the build type, so a
                        // debug build never overwrites the release cache.
                        prefs.edit().putString(cacheKey(), cacheContent).apply();
                    }
                }
                // A missing or empty list fails immediately without trying the cache, unlike a
                // network error, which falls back to it.
                if (tabArray == null || tabArray.length() == 0) {
                    callback.onFailure("no tabs");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.debug(volleyError);
                MainActivity.hideLoading();
                    // A network error, including a timeout after the retry policy in
                    // fetchTabsFromNetwork, falls back to the cache, which yields the built-in
                    // list when nothing has been stored yet.
                    loadCachedTabs(new TabCallback() {
                        @Override
                        public void onSuccess(ArrayList<ServiceItemInfo> serviceItemList) {
                            callback.onSuccess(serviceItemList);
                        }

                        @Override
                        public void onFailure(String message) {
                            // Cache also failed; the failure is passed on.
                            callback.onFailure(message);
                        }
                    });
            }
        });
    }

    /**
     * Sends the request to the "/icon/tabs" path with the base-class head parameters as the
     * wrapped body; the method returns as soon as the request is queued, before either listener
     * runs.
     */
    private void fetchTabsFromNetwork(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final JSONObject body = buildHeadParams();
        BusinessJsonRequest request = new BusinessJsonRequest(buildPath("/icon/tabs"), wrapRequestBody(body), listener, errorListener);
        // 2000 ms timeout, one retry and backoff multiplier 0, so the retry also waits 2000 ms; a
        // server that never answers reaches the error listener after about 4 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 0f));
        requestQueue.add(request);
    }

    /**
     * Parses the stored tab JSON, or the built-in default when nothing is stored, merges its
     * badges and passes the parsed items to the callback; failures go to onFailure instead.
     */
    private void loadCachedTabs(final TabCallback callback) {
        // The default is used only when the key is absent; any stored value, even an unparsable
        // one, takes precedence.
        cachedTabs = prefs.getString(cacheKey(), defaultTabsJson());
        Logger.debug(cachedTabs);

        // Because the built-in default is never empty, this branch is reached only when an empty
        // string is stored under the current cache key.
        if (TextUtils.isEmpty(cachedTabs)) {
            callback.onFailure("null");
            return;
        }

        try {
            // Malformed stored text throws here and is reported through onFailure with the
            // exception text rather than falling back to the built-in list.
            JSONArray result = new JSONArray(cachedTabs);

            Log.i("TAG_BADGE_DIALOG", "requestTabCache");
            //解析badge
            BadgeManager.getInstance().mergeBadges(BadgeManager.BadgeType.MAIN_TAB, ConfigParser.parseBadges(result));
            callback.onSuccess(ConfigParser.parseServiceItems(result));
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(e.toString());
        }
    }

    /**
     * Fixed value returned through BaseApi's overridable path method for this API.
     */
    @Override
    protected String getApiPath() {
        return "loan-app";
    }

    /**
     * Built-in JSON array used when the cache key is absent: four tab objects with action, name,
     * icon, af_icon, value and must_login fields, where value holds nested launch JSON as an
     * escaped string and only the first entry carries a badge object. The debug list points at the
     * test host.
     */
    @NonNull
    private String defaultTabsJson() {
        if (DebugConfig.isDebug()) {
            return "[\n" +
                    "    {\n" +
                    "        \"action\":4,\n" +
                    "        \"name\":\"推荐\",\n" +
                    "        \"icon\":\"http://static.example/banner/2017_03/20170331114305_232_149093178523211.png\",\n" +
                    "        \"af_icon\":\"http://static.example/banner/2017_03/20170331114305_415_149093178542501.png\",\n" +
                    "        \"value\":\"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://test.example//utils_service/common?funid\\u003d24\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d1\\u0026functionid\\u003d推荐\\u0026contentid\\u003d147426698094353\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\"," +
                    "                     \\\"launchParams\\\":{\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"贷款之家\\\",\\\"titleUrl\\\":\\\"\\\",\\\"htmlUrl\\\":\\\"http://test.example/frontend_loan_service/common?funid\\u003d1\\u0026appid\\u003d3\\u0026service\\u003dloan_service\\u0026isapp\\u003d1\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d1\\u0026functionid\\u003d推荐\\u0026contentid\\u003d147426698094353\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\",\\\"withHead\\\":true,\\\"showToolbar\\\":false,\\\"usePost\\\":false,\\\"postData\\\":false,\\\"canBlockNetworkImg\\\":false,\\\"reloadWhenLogin\\\":false,\\\"backLaunchParams\\\":\\\"\\\",\\\"takeOverBackPressed\\\":\\\"\\\",\\\"showTitle\\\":false,\\\"from\\\":\\\"\\\",\\\"injectCss\\\":false,\\\"injectJsContent\\\":\\\"\\\",\\\"registerMessage\\\":[]}}\",\n" +
                    "        \"must_login\":0,\n" +
                    "        \"badge\":{\n" +
                    "            \"state\":0,\n" +
                    "            \"resident\":0,\n" +
                    "            \"timestamp\":1490954519103\n" +
                    "        }\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"action\":4,\n" +
                    "        \"name\":\"贷款\",\n" +
                    "        \"icon\":\"http://static.example/banner/2017_03/20170331114318_927_149093178523251.png\",\n" +
                    "        \"af_icon\":\"http://static.example/banner/2017_03/20170331114319_086_149093178542541.png\",\n" +
                    "        \"value\":\"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://test.example//utils_service/common?funid\\u003d24\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d2\\u0026functionid\\u003d贷款\\u0026contentid\\u003d147896432593160\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\"," +
                    "                     \\\"launchParams\\\":{\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"贷款\\\",\\\"titleUrl\\\":\\\"\\\",\\\"htmlUrl\\\":\\\"http://test.example/frontend_loan_service/common?funid\\u003d2\\u0026appid\\u003d3\\u0026service\\u003dloan_service\\u0026isapp\\u003d1\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d2\\u0026functionid\\u003d贷款\\u0026contentid\\u003d147896432593160\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\",\\\"withHead\\\":true,\\\"showToolbar\\\":false,\\\"usePost\\\":false,\\\"postData\\\":\\\"\\\",\\\"canBlockNetworkImg\\\":true,\\\"reloadWhenLogin\\\":true,\\\"backLaunchParams\\\":\\\"\\\",\\\"takeOverBackPressed\\\":false,\\\"callbackWhenResumeAndPause\\\":true,\\\"showTitle\\\":false,\\\"from\\\":\\\"\\\",\\\"injectCss\\\":false,\\\"injectJsContent\\\":\\\"\\\",\\\"registerMessage\\\":[]}}\",\n" +
                    "        \"must_login\":0\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"action\":4,\n" +
                    "        \"name\":\"信用卡\",\n" +
                    "        \"icon\":\"http://static.example/banner/2017_03/20170331114334_656_149093178542561.png\",\n" +
                    "        \"af_icon\":\"http://static.example/banner/2017_03/20170331114334_809_149093178523271.png\",\n" +
                    "        \"value\":\"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://test.example//utils_service/common?funid\\u003d24\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d3\\u0026functionid\\u003d信用卡\\u0026contentid\\u003d149068481467665\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\"," +
                    "                   \\\"launchParams\\\":{\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"信用卡\\\",\\\"titleUrl\\\":\\\"\\\",\\\"htmlUrl\\\":\\\"http://test.example/frontend_loan_service/common?funid\\u003d4\\u0026appid\\u003d3\\u0026service\\u003dloan_service\\u0026isapp\\u003d1\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d3\\u0026functionid\\u003d信用卡\\u0026contentid\\u003d149068481467665\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\",\\\"withHead\\\":true,\\\"showToolbar\\\":false,\\\"usePost\\\":false,\\\"postData\\\":\\\"\\\",\\\"canBlockNetworkImg\\\":true,\\\"reloadWhenLogin\\\":true,\\\"backLaunchParams\\\":\\\"\\\",\\\"takeOverBackPressed\\\":false,\\\"callbackWhenResumeAndPause\\\":true,\\\"showTitle\\\":false,\\\"from\\\":\\\"\\\",\\\"injectCss\\\":false,\\\"injectJsContent\\\":\\\"\\\",\\\"registerMessage\\\":[]}}\",\n" +
                    "        \"must_login\":0\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"action\":4,\n" +
                    "        \"name\":\"我的\",\n" +
                    "        \"icon\":\"http://static.example/banner/2017_03/20170331114348_370_149093182837011.png\",\n" +
                    "        \"af_icon\":\"http://static.example/banner/2017_03/20170331114348_516_149093182852501.png\",\n" +
                    "        \"value\":\"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://test.example//utils_service/common?funid\\u003d24\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d4\\u0026functionid\\u003d我的\\u0026contentid\\u003d149060143302038\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\"," +
                    "                    \\\"launchParams\\\":{\\\"tab\\\":\\\"my\\\",\\\"title\\\":\\\"我的\\\",\\\"htmlUrl\\\":\\\"\\\",\\\"withHead\\\":true,\\\"showToolbar\\\":false,\\\"usePost\\\":false,\\\"postData\\\":\\\"\\\",\\\"canBlockNetworkImg\\\":true,\\\"reloadWhenLogin\\\":true,\\\"backLaunchParams\\\":\\\"\\\",\\\"takeOverBackPressed\\\":false,\\\"callbackWhenResumeAndPause\\\":true,\\\"showTitle\\\":false,\\\"from\\\":\\\"\\\",\\\"injectCss\\\":false,\\\"injectJsContent\\\":\\\"\\\",\\\"registerMessage\\\":[]}}\",\n" +
                    "        \"must_login\":0\n" +
                    "    }\n" +
                    "]";
        } else {
            // Release list with the same four tab names, pointing at the api host instead of the
            // test host.
            return "[\n" +
                    "    {\n" +
                    "        \"action\":4,\n" +
                    "        \"name\":\"推荐\",\n" +
                    "        \"icon\":\"http://static.example/banner/2017_03/20170331114510_039_149093190515331.png\",\n" +
                    "        \"af_icon\":\"http://static.example/banner/2017_03/20170331114510_271_149093190514821.png\",\n" +
                    "        \"value\":\"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://api.example/utils_service/common?funid\\u003d24\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d1\\u0026functionid\\u003d推荐\\u0026contentid\\u003d147426698094353\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\"," +
                    "                     \\\"launchParams\\\":{\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"贷款之家\\\",\\\"titleUrl\\\":\\\"\\\",\\\"htmlUrl\\\":\\\"http://api.example/frontend_loan_service/common?funid\\u003d1\\u0026appid\\u003d3\\u0026service\\u003dloan_service\\u0026isapp\\u003d1\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d1\\u0026functionid\\u003d推荐\\u0026contentid\\u003d147426698094353\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\",\\\"withHead\\\":true,\\\"showToolbar\\\":false,\\\"usePost\\\":false,\\\"postData\\\":\\\"\\\",\\\"canBlockNetworkImg\\\":true,\\\"reloadWhenLogin\\\":true,\\\"backLaunchParams\\\":\\\"\\\",\\\"takeOverBackPressed\\\":false,\\\"callbackWhenResumeAndPause\\\":true,\\\"showTitle\\\":false,\\\"from\\\":\\\"\\\",\\\"injectCss\\\":false,\\\"injectJsContent\\\":\\\"\\\",\\\"registerMessage\\\":[]}}\",\n" +
                    "        \"must_login\":0,\n" +
                    "        \"badge\":{\n" +
                    "            \"state\":0,\n" +
                    "            \"resident\":0,\n" +
                    "            \"timestamp\":1490954490935\n" +
                    "        }\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"action\":4,\n" +
                    "        \"name\":\"贷款\",\n" +
                    "        \"icon\":\"http://static.example/banner/2017_03/20170331114521_112_149093190515351.png\",\n" +
                    "        \"af_icon\":\"http://static.example/banner/2017_03/20170331114521_259_149093190514841.png\",\n" +
                    "        \"value\":\"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://api.example/utils_service/common?funid\\u003d24\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d2\\u0026functionid\\u003d贷款\\u0026contentid\\u003d147896432593160\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\"," +
                    "                  \\\"launchParams\\\":{\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"贷款\\\",\\\"titleUrl\\\":\\\"\\\",\\\"htmlUrl\\\":\\\"http://api.example/frontend_loan_service/common?funid\\u003d2\\u0026appid\\u003d3\\u0026service\\u003dloan_service\\u0026isapp\\u003d1\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d2\\u0026functionid\\u003d贷款\\u0026contentid\\u003d147896432593160\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\",\\\"withHead\\\":true,\\\"showToolbar\\\":false,\\\"usePost\\\":false,\\\"postData\\\":\\\"\\\",\\\"canBlockNetworkImg\\\":true,\\\"reloadWhenLogin\\\":true,\\\"backLaunchParams\\\":\\\"\\\",\\\"takeOverBackPressed\\\":false,\\\"callbackWhenResumeAndPause\\\":true,\\\"showTitle\\\":false,\\\"from\\\":\\\"\\\",\\\"injectCss\\\":false,\\\"injectJsContent\\\":\\\"\\\",\\\"registerMessage\\\":[]}}\",\n" +
                    "        \"must_login\":0\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"action\":4,\n" +
                    "        \"name\":\"信用卡\",\n" +
                    "        \"icon\":\"http://static.example/banner/2017_03/20170331114534_138_149093190515371.png\",\n" +
                    "        \"af_icon\":\"http://static.example/banner/2017_03/20170331114534_289_149093190514861.png\",\n" +
                    "        \"value\":\"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://api.example/utils_service/common?funid\\u003d24\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d3\\u0026functionid\\u003d信用卡\\u0026contentid\\u003d149068481467665\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\"," +
                    "                     \\\"launchParams\\\":{\\\"tab\\\":\\\"web\\\",\\\"title\\\":\\\"信用卡\\\",\\\"titleUrl\\\":\\\"\\\",\\\"htmlUrl\\\":\\\"http://api.example/frontend_loan_service/common?funid\\u003d4\\u0026appid\\u003d3\\u0026service\\u003dloan_service\\u0026isapp\\u003d1\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d3\\u0026functionid\\u003d信用卡\\u0026contentid\\u003d149068481467665\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\",\\\"withHead\\\":true,\\\"showToolbar\\\":false,\\\"usePost\\\":false,\\\"postData\\\":\\\"\\\",\\\"canBlockNetworkImg\\\":true,\\\"reloadWhenLogin\\\":true,\\\"backLaunchParams\\\":\\\"\\\",\\\"takeOverBackPressed\\\":false,\\\"callbackWhenResumeAndPause\\\":true,\\\"showTitle\\\":false,\\\"from\\\":\\\"\\\",\\\"injectCss\\\":false,\\\"injectJsContent\\\":\\\"\\\",\\\"registerMessage\\\":[]}}\",\n" +
                    "        \"must_login\":0\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"action\":4,\n" +
                    "        \"name\":\"我的\",\n" +
                    "        \"icon\":\"http://static.example/banner/2017_03/20170331114545_797_149093190514881.png\",\n" +
                    "        \"af_icon\":\"http://static.example/banner/2017_03/20170331114545_968_149093190515391.png\",\n" +
                    "        \"value\":\"{\\\"launch\\\":\\\"launch_main_tab\\\",\\\"callback_url\\\":\\\"http://api.example/utils_service/common?funid\\u003d24\\u0026page\\u003dnull\\u0026ck_module\\u003dnull\\u0026position\\u003d4\\u0026functionid\\u003d我的\\u0026contentid\\u003d149060143302038\\u0026log_type\\u003dclick\\u0026prdid\\u003d8000\\\"," +
                    "                     \\\"launchParams\\\":{\\\"tab\\\":\\\"my\\\",\\\"title\\\":\\\"我的\\\",\\\"htmlUrl\\\":\\\"\\\"    ,\\\"withHead\\\":true,\\\"showToolbar\\\":false,\\\"usePost\\\":false,\\\"postData\\\":\\\"\\\",\\\"canBlockNetworkImg\\\":true,\\\"reloadWhenLogin\\\":true,\\\"backLaunchParams\\\":\\\"\\\",\\\"takeOverBackPressed\\\":false,\\\"callbackWhenResumeAndPause\\\":true,\\\"showTitle\\\":false,\\\"from\\\":\\\"\\\",\\\"injectCss\\\":false,\\\"injectJsContent\\\":\\\"\\\",\\\"registerMessage\\\":[]}}\",\n" +
                    "        \"must_login\":0\n" +
                    "    }\n" +
                    "]";
        }
    }

    /**
     * Chooses the cache key by build type so that debug and release cached lists stay apart; both
     * readers and the writer go through here, keeping them on the same key.
     */
    @NonNull
    private String cacheKey() {
        return DebugConfig.isDebug() ? CACHE_TEST_KEY : CACHE_KEY;
    }
}

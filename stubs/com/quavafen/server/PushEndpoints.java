// Part of the local server stand-in: push tokens, messages fetched by URL, ad sources.
package com.quavafen.server;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * loan-push/update (a device's Getui client id, kept per phoneid), loan-push/message/NAME (the message
 * a responseType 3 push points at, from push-messages.json; an unknown NAME answers invalid 1) and
 * utils_service/common?funid=13 (the ad source configuration, ad-sources.json or state AD_SOURCES).
 * Push statistics (loan-statistics/push/*) are recorded by AppEndpoints.
 */
public final class PushEndpoints {

    /** State: Map phoneid -> the device's push client id (gtId). */
    public static final String TOKENS = "push.tokens";
    /** State: a JSON object {list:[...]} that replaces ad-sources.json (the operator changing the ad configuration). */
    public static final String AD_SOURCES = "push.adSources";

    private PushEndpoints() {
    }

    static void register(LocalServer server) {
        Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
        server.state.put(TOKENS, tokens);
        server.route("loan-push/update", (s, call) -> {
            String gtId = call.data().optString("gtId");
            if (gtId.isEmpty()) {
                return LocalServer.fail(0, 20001, "gtId missing");
            }
            s.record(call.path, call.data());
            tokens.put(call.phead().optString("phoneid"), gtId);
            return LocalServer.ok();
        });
        server.route("loan-push/message/*", (s, call) -> {
            s.record(call.path, call.data());
            JSONObject message = s.readJson("push-messages.json").optJSONObject(call.path.substring(call.path.lastIndexOf('/') + 1));
            if (message == null) {
                return LocalServer.ok().put("invalid", 1).put("message", "");
            }
            // the app reads responseParams as text
            message.put("responseParams", message.get("responseParams").toString());
            return LocalServer.ok().put("invalid", 0).put("message", message.toString());
        });
        server.route("utils_service/common?funid=13", (s, call) -> {
            s.record("utils_service/common?funid=13", call.data());
            Object changed = s.state.get(AD_SOURCES);
            JSONObject ads = changed != null ? new JSONObject(changed.toString()) : s.readJson("ad-sources.json");
            return AppEndpoints.merge(LocalServer.ok().put("returnStatus", 1), ads);
        });
    }
}

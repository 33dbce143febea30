// Part of the local server stand-in: the main screen's configuration (tabs, splash ad, new-user guide).
package com.quavafen.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loan-app/icon/tabs (tabs.json), loan-app/advertisement/splash-screen (splash-screen.json),
 * loan-app/new-user-guide/switch (new-user-guide.json). Values the app reads as JSON text (a tab's
 * "value", an ad's "action") are objects in the data files and are sent as text.
 */
final class MainEndpoints {

    /** State: a JSONArray of tabs that replaces tabs.json (the operator changing the tab configuration). */
    static final String TABS = "tabs";

    private MainEndpoints() {
    }

    static void register(LocalServer server) {
        server.route("loan-app/icon/tabs", (s, call) -> {
            Object tabs = s.state.get(TABS);
            JSONArray list = tabs != null ? new JSONArray(tabs.toString()) : s.readJson("tabs.json").getJSONArray("tabs");
            return LocalServer.ok().put("tabs", asText(list, "value"));
        });
        server.route("loan-app/advertisement/splash-screen", (s, call) -> {
            JSONObject ads = s.readJson("splash-screen.json");
            asText(ads.optJSONArray("advertisements"), "action");
            return AppEndpoints.merge(LocalServer.ok(), ads);
        });
        server.route("loan-app/new-user-guide/switch", (s, call) -> AppEndpoints.merge(LocalServer.ok(), s.readJson("new-user-guide.json")));
    }

    private static JSONArray asText(JSONArray items, String key) throws JSONException {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.opt(key) instanceof JSONObject) {
                item.put(key, item.get(key).toString());
            }
        }
        return items;
    }
}

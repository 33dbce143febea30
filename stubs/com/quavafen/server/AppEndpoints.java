// Part of the local server stand-in: app information, business switches and statistics.
package com.quavafen.server;

import org.json.JSONObject;

import java.util.Iterator;

/** loan-app/app-info, loan-app/business-switch/*, loan-statistics/* (recorded). */
final class AppEndpoints {

    private AppEndpoints() {
    }

    static void register(LocalServer server) {
        server.route("loan-app/app-info", (s, call) -> merge(LocalServer.ok(), s.readJson("app-info.json")));
        server.route("loan-app/business-switch/*", (s, call) -> {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1);
            JSONObject switches = s.readJson("business-switch.json");
            return merge(LocalServer.ok(), switches.optJSONObject(name) != null ? switches.getJSONObject(name) : new JSONObject());
        });
        server.route("loan-statistics/*", (s, call) -> {
            s.record(call.path, call.body);
            return LocalServer.ok();
        });
    }

    static JSONObject merge(JSONObject into, JSONObject from) throws Exception {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
        return into;
    }
}

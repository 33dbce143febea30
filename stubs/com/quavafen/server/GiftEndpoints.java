// Part of the local server stand-in: the gift banners (GiftDataLoader).
package com.quavafen.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * utils_service/common?funid=17 answers "list": the banners of the asked gift type (data.type) from
 * gifts.json; a type with no banners gets an empty list, a request without a type fails.
 */
final class GiftEndpoints {

    private GiftEndpoints() {
    }

    static void register(LocalServer server) {
        server.route("utils_service/common?funid=17", (s, call) -> {
            JSONObject data = call.data();
            if (!data.has("type")) {
                return LocalServer.fail(-2, 1, "type missing");
            }
            JSONArray list = s.readJson("gifts.json").optJSONArray(String.valueOf(data.optInt("type")));
            return LocalServer.ok().put("list", list != null ? list : new JSONArray());
        });
    }
}

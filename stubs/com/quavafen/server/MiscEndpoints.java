// Part of the local server stand-in: the mall orders (MallOrderService).
package com.quavafen.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * loan_mall_service/common?funid=4 keeps the orders a user submits ("orders": a JSON array text, or one
 * order as plain text); funid=8 answers that user's orders, oldest first. A user is its access_token,
 * or its phoneid when not logged in.
 */
final class MiscEndpoints {

    private MiscEndpoints() {
    }

    static void register(LocalServer server) {
        server.route("loan_mall_service/common?funid=4", (s, call) -> {
            String orders = call.data().optString("orders", "");
            if (orders.trim().isEmpty()) {
                return LocalServer.fail(-2, 1, "orders missing");
            }
            JSONArray list = ordersOf(s, call);
            synchronized (list) {
                try {
                    JSONArray submitted = new JSONArray(orders);
                    for (int i = 0; i < submitted.length(); i++) {
                        list.put(submitted.get(i));
                    }
                } catch (JSONException e) {
                    list.put(orders);
                }
            }
            s.record(call.path + "?funid=4", call.body);
            return LocalServer.ok();
        });
        server.route("loan_mall_service/common?funid=8", (s, call) -> {
            JSONArray list = ordersOf(s, call);
            synchronized (list) {
                return LocalServer.ok().put("orders", new JSONArray(list.toString()));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static JSONArray ordersOf(LocalServer s, LocalServer.Call call) {
        String token = call.phead().optString("access_token", "");
        String user = token.isEmpty() ? "phone:" + call.phead().optString("phoneid", "") : "token:" + token;
        synchronized (s.state) {
            Map<String, JSONArray> orders = (Map<String, JSONArray>) s.state.get("mall_orders");
            if (orders == null) {
                orders = new HashMap<>();
                s.state.put("mall_orders", orders);
            }
            return orders.computeIfAbsent(user, k -> new JSONArray());
        }
    }
}

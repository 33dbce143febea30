// Part of the local server stand-in: web pages (their requests are recorded) and jump callbacks.
package com.quavafen.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Pages under server-data/www are served by LocalServer; each page request (.html) is recorded under its
 * path with {method, phead, referer, body} as the server saw them. jump/callback records the callback_url
 * requests of jumps (CallbackReporter): {id (query), phead}.
 */
final class WebEndpoints {

    private WebEndpoints() {
    }

    static void register(LocalServer server) {
        server.route("jump/callback", (s, call) -> {
            s.record(call.path, new JSONObject().put("id", call.query.get("id")).put("phead", call.phead()));
            return LocalServer.ok();
        });
    }

    static void recordPage(LocalServer server, LocalServer.Call call) throws Exception {
        if (!call.path.endsWith(".html")) {
            return;
        }
        JSONObject page = new JSONObject().put("method", call.method);
        page.put("phead", header(call, "phead")).put("referer", header(call, "Referer"));
        page.put("body", new String(call.raw, StandardCharsets.UTF_8));
        server.record(call.path, page);
    }

    private static String header(LocalServer.Call call, String name) {
        List<String> values = call.headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}

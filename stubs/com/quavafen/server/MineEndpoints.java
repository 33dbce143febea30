// Part of the local server stand-in: the Mine page's service rows and file uploads.
package com.quavafen.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * loan-app/icon/my-page (my-page.json; a row's "value" is an object there and is sent as text),
 * loan_user/common?funid=10: a multipart upload ("data" = the request's JSON with phead, "file" = the
 * file) by a logged-in user; the file is kept and served at uploads/NAME, its URL is answered and
 * becomes the user's avatar.
 */
final class MineEndpoints {

    /** State: a JSONArray of rows that replaces my-page.json's (the operator changing the page). */
    static final String MY_PAGE = "my-page";

    private MineEndpoints() {
    }

    static void register(LocalServer server) {
        server.route("loan-app/icon/my-page", (s, call) -> {
            JSONObject page = s.readJson("my-page.json");
            if (s.state.get(MY_PAGE) != null) {
                page.put("tabs", new JSONArray(s.state.get(MY_PAGE).toString()));
            }
            JSONArray rows = page.getJSONArray("tabs");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                row.put("value", row.get("value").toString());
            }
            return AppEndpoints.merge(LocalServer.ok(), page);
        });
        server.route("loan_user/common?funid=10", MineEndpoints::upload);
    }

    private static JSONObject upload(LocalServer s, LocalServer.Call call) throws Exception {
        Map<String, byte[]> parts = new HashMap<>();
        String fileName = parseMultipart(call, parts);
        if (fileName == null || !parts.containsKey("data")) {
            return LocalServer.fail(-1, 10010, "没有上传的文件");
        }
        JSONObject data = new JSONObject(new String(parts.get("data"), StandardCharsets.UTF_8));
        JSONObject phead = data.optJSONObject("phead");
        String token = phead != null ? phead.optString("access_token") : "";
        Object account = s.state.get("account");
        synchronized (account) {
            JSONObject user = AccountEndpoints.sessionUser(s, token);
            if (user == null) {
                return LocalServer.fail(-4, 10003, "登录已失效，请重新登录");
            }
            String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
            String path = "uploads/" + user.getString("userid") + "-" + (s.files.size() + 1) + ext;
            s.files.put(path, parts.get("file"));
            user.put("avatar", s.baseUrl() + path);
            s.record("loan_user/common?funid=10", new JSONObject().put("userid", user.getString("userid"))
                    .put("file", fileName).put("size", parts.get("file").length).put("url", s.baseUrl() + path));
            return LocalServer.ok().put("url", "{base}" + path);
        }
    }

    /** Splits a multipart/form-data body into parts by name; returns the file part's file name (null if none). */
    private static String parseMultipart(LocalServer.Call call, Map<String, byte[]> parts) {
        List<String> type = call.headers.get("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type != null && !type.isEmpty() ? type.get(0) : "");
        if (!m.find()) {
            return null;
        }
        String delim = "--" + m.group(1);
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes
        String text = new String(call.raw, StandardCharsets.ISO_8859_1);
        String fileName = null;
        int pos = text.indexOf(delim);
        while (pos >= 0 && !text.startsWith("--", pos + delim.length())) {
            int start = pos + delim.length() + 2;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = headEnd < 0 ? -1 : text.indexOf("\r\n" + delim, headEnd);
            if (next < 0) {
                break;
            }
            String head = new String(text.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(call.raw, headEnd + 4, next));
                if (name.group(1).equals("file") && file.find()) {
                    fileName = file.group(1);
                }
            }
            pos = next + 2;
        }
        return fileName;
    }
}

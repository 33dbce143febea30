/*
 * Volley JSON object request that sends a User-Agent header taken from UserAgentHelper for the
 * application context; both constructors pass their arguments straight to JsonObjectRequest.
 */
package com.quavafen.ad.net;

import com.gardetor.xiongxionghua.QuavafenApplication;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 为request添加user agent
 *
 */
public class UserAgentJsonRequest extends JsonObjectRequest {

	public UserAgentJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}

	public UserAgentJsonRequest(int method, String url, JSONObject jsonRequest, 
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
	
	/**
	 * Builds a new map on each call holding only the User-Agent entry, so this map is the whole
	 * header set sent with the request.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", UserAgentHelper.getUserAgent(QuavafenApplication.getContext()));
		return headers;
	}

}

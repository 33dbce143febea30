/*
 * Volley string request that sends a User-Agent header from UserAgentHelper and gives every
 * request the same long-timeout retry policy.
 */
package com.quavafen.ad.net;

import com.gardetor.xiongxionghua.QuavafenApplication;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class UserAgentStringRequest extends StringRequest {

	public UserAgentStringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		// The policy gives 30000 ms per attempt and 2 retries, so at most three attempts. A
		// backoff multiplier of 0 keeps each retry at 30000 ms instead of growing it.
		setRetryPolicy(new DefaultRetryPolicy(30000, 2, 0));
	}

	public UserAgentStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		setRetryPolicy(new DefaultRetryPolicy(30000, 2, 0));
	}
	
	/**
	 * Replaces the header set with a fresh map holding just the User-Agent value, rebuilt on every
	 * call.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", UserAgentHelper.getUserAgent(QuavafenApplication.getContext()));
		return headers;
	}

}

/*
 * Turns a request failure into a short toast and reports whether it was a Volley error. The
 * overloads narrow any object to an Exception, or to null, and funnel into the four-argument form.
 * That form picks text by error type, falls back to the caller's message or a generic network
 * text, and posts the toast to the main thread when called from another thread.
 */
package com.quavafen.base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.gardetor.xiongxionghua.R;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 网络层的网络请求错误处理类
 * 
 */
public class NetErrorHandler {

	public static boolean showError(final Context context, final Object error) {
		return showError(context, error, null);
	}
	
	/**
	 * Objects that are not exceptions become null, so only the caller's message or the default
	 * text is shown.
	 */
	public static boolean showError(final Context context, final Object error, final String msg) {
		Exception e = null;
		if (error != null && error instanceof Exception) {
			e = (Exception)error;
		}
		
		return showError(context, e, msg);
	}
	
	public static boolean showError(final Context context, final Exception e) {
		return showError(context, e, null);
	}
	
	public static boolean showError(final Context context, Exception e, final String msg) {
		boolean isVolleyError = false;
		String content = msg;

		if (context == null) {
			return isVolleyError;
		}
		
		// For Volley errors the type-based text replaces any message the caller passed; business
		// server errors keep their own message, and AuthFailureError and unlisted types share the
		// generic network text.
		if (e != null && e instanceof VolleyError) {
			isVolleyError = true;
			
			if (e instanceof QuavafenServerError) {
				content = e.getMessage();
			} else if (e instanceof TimeoutError) {
				content = context.getString(R.string.df);
			} else if (e instanceof ServerError) {
				content = context.getString(R.string.de);
			} else if (e instanceof ParseError) {
				content = context.getString(R.string.dd);
			} else if (e instanceof NetworkError) {
				content = context.getString(R.string.dc);
			} else if (e instanceof AuthFailureError) {
				content = context.getString(R.string.dc);
			} else {
				content = context.getString(R.string.dc);
			}
		}
		
		// Null, empty or blank text, such as a business error with an empty message, falls back to
		// the generic network text.
		if (content == null || TextUtils.isEmpty(content.trim())) {
			content = context.getString(R.string.dc);
		}
		
		if(Looper.myLooper() == Looper.getMainLooper()) {
			// 当前线程即主线程，直接显示toast
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
		} else {
			final String toastText = content;
			// 非主线程调用，需要在主线程的handler中显示提示
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					if(context != null) {
						Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		// True only for Volley errors; a null context returns false before any toast.
		return isVolleyError;
	}
	
}

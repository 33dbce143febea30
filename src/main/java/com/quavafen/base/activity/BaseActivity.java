/*
 * Base Activity whose destroyed flag turns true in onDestroy, before super runs, for async
 * callbacks to check.
 */
package com.quavafen.base.activity;

import android.app.Activity;

/**
 * 所有页面的公共父类，记录页面是否已销毁，供异步回调判断
 */
public class BaseActivity extends Activity {

	/** onDestroy之后为true */
	protected boolean destroyed;

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}

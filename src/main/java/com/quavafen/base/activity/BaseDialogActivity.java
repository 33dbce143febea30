/*
 * Keeps one lazily created loading dialog per activity: showProgress creates it on first use and
 * shows it if hidden, and hideProgress dismisses it. Subclasses can supply their own dialog
 * through createProgressDialog. resetProgressDialog dismisses and replaces the instance, and
 * onDestroy dismisses and drops it.
 */
package com.quavafen.base.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.gardetor.xiongxionghua.R;

public class BaseDialogActivity extends BaseActivity {
	protected AlertDialog progressDialog;

	/**
	 * 显示全局的加载状态； 加载窗口支持自定义， 可以定制style和message等
	 * 
	 */
	public void showProgress() {
		if (this.progressDialog == null) {
			this.progressDialog = createProgressDialog();
		}

		if (!isProgressShowing()) {
			this.progressDialog.show();
		}
	}

	/**
	 * 关闭全局加载状态框
	 * 
	 */
	public void hideProgress() {
		if (isProgressShowing()) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * 加载窗口是否正在显示
	 */
	protected boolean isProgressShowing() {
		return (this.progressDialog != null) && (this.progressDialog.isShowing());
	}

	/**
	 * sub activity可以重写来自定义加载窗口
	 */
	protected AlertDialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.dh));
		// Not cancelable, so the back key does not close it; it stays until dismissed in code.
		dialog.setCancelable(false);

		return dialog;
	}

	/**
	 * 释放已显示出来的progress loading窗口
	 *
	 */
	protected void resetProgressDialog() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		
		// 重新创建一个loading对话框
		this.progressDialog = createProgressDialog();
	}
	
	/**
	 * Creates the dialog if needed without showing it; if it is already showing, the text changes
	 * in place.
	 */
	protected void updateProgressMessage(String message) {
		if (this.progressDialog == null) {
			this.progressDialog = createProgressDialog();
		}
		
		this.progressDialog.setMessage(message);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清空 loading 窗口
		if (this.progressDialog != null) {
			// Dismissing before dropping the reference avoids leaving a dialog attached to a
			// destroyed window.
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

}

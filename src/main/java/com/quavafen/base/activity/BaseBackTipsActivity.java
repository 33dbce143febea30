/*
 * Intercepts finish() so that, while exit is unconfirmed and the call comes on the main thread, a
 * confirmation dialog appears instead of closing. Confirming sets exitConfirmed and calls finish()
 * again, which then reaches the parent; cancelling keeps the activity open. Subclasses can set
 * titleResId and messageResId, or override shouldShowTips.
 */
package com.quavafen.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Looper;

import com.gardetor.xiongxionghua.R;

/**
 * 增加退出提示的activity公共父类
 * 
 */
public class BaseBackTipsActivity extends BaseDialogActivity {
	
	protected boolean exitConfirmed;
	protected int titleResId;
	protected int messageResId;
	
	public BaseBackTipsActivity() {
		this.exitConfirmed = false;
	}

	@Override
	public void finish() {
		// On a thread with no Looper, or any thread other than the main one, the prompt is skipped
		// and the activity finishes at once.
		if (shouldShowTips() 
				&& Looper.myLooper() != null
				&& Looper.myLooper() == Looper.getMainLooper()) {
			showExitDialog();
		} else {
			super.finish();
		}
	}
	
	/**
	 * 是否需要退出提示标识
	 *
	 */
	protected boolean shouldShowTips() {
		return !exitConfirmed;
	}
	
	/**
	 * 显示退出确认对话框
	 *
	 */
	protected void showExitDialog() {
		// A zero id means none was set, so defaults are filled in and stay in the fields for later
		// prompts.
		if(titleResId == 0 ) {
			titleResId = R.string.ax;
		}
		if(messageResId == 0) {
			messageResId = R.string.aw;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleResId);
		builder.setMessage(messageResId);
		builder.setPositiveButton(R.string.bo, new OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Setting the flag before the re-entrant finish() makes shouldShowTips false, so
				// the second call closes instead of reopening the dialog.
				exitConfirmed = true;
				finish();
			}	
		});
		
		builder.setNegativeButton(R.string.b2, new OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitConfirmed = false;
			}
		});
		
		Dialog dialog = builder.create();
		dialog.show();
	}

}

/*
 * Opens PushCenterActivity in a new task for jump strings whose launch value is
 * launch_vc_message_center, turning the showMsgType flag into an int extra; other strings, a
 * missing launchParams object or unparseable JSON yield null.
 */
package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;

import com.quavafen.push.center.PushCenterActivity;

import org.json.JSONObject;

public class MessageCenterStrategy extends JumpStrategy {

	/**
	 * Written and then read within a single createIntentMySelf call, so a value left from an
	 * earlier call never reaches a new Intent.
	 */
	private int messageShowType;

@Override
	public Intent createIntentMySelf(Context context, String jumpString) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jumpString);
			String launch = jsonObject.optString("launch");
			// 消息中心
			if (launch.equals("launch_vc_message_center")) {
				JSONObject launchParams = jsonObject.optJSONObject("launchParams");
				if (launchParams != null) {
					// A missing showMsgType reads as false; true gives key_message_showtype 1,
					// while absent or false gives 0.
					boolean showMsgType = launchParams.optBoolean("showMsgType");
					Intent intent = new Intent();
					intent.setClass(context, PushCenterActivity.class);
					// intent创建一个是否显示消息类型的参数
					if (showMsgType) {
						messageShowType = 1;
					} else {
						messageShowType = 0;
					}
					intent.putExtra("key_message_showtype",
							messageShowType);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					return intent;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

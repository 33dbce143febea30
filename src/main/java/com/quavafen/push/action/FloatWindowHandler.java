/*
 * Handles type-1 push messages by opening MessageFloatActivity as a floating window. The response
 * params are parsed into a FloatWinParamsInfo, passed as the "key_floatwinparams_info" extra and
 * launched through JumpLauncher. It returns true only when that succeeds, and false for other
 * types or any exception.
 */
package com.quavafen.push.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.jump.JumpLauncher;
import com.quavafen.push.data.FloatWinParamsInfo;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.MessageMapper;
import com.quavafen.push.floatwind.MessageFloatActivity;

import org.json.JSONObject;

public class FloatWindowHandler extends MessageHandler
{

	public FloatWindowHandler(Context context)
	{
		super(context);
	}

	@Override
	public boolean handle(MessageInfo triggerMessage)
	{
		boolean success = false;
		if (triggerMessage != null)
		{
			int responseType = triggerMessage.getResponseType();
			switch (responseType)
			{
				case 1:
					// 悬浮窗
				{
					try
					{
						String messageContent = triggerMessage.getResponseParams();
						JSONObject json = new JSONObject(messageContent);
						FloatWinParamsInfo floatWinInfo = MessageMapper.parseFloatWinParams(json);
						Intent intent = new Intent();
						intent.setClass(context, MessageFloatActivity.class);
						intent.putExtra("key_floatwinparams_info", floatWinInfo);
						// FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is
						// started from a context that is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						JumpLauncher.launchIntent(context, intent);
						success = true;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
				default:
					break;
			}
		}
		return success;
	}

}

/*
 * Opens the target of a push message through JumpLauncher.launchUrl. Types 2 and 4 use the
 * "intent" field of the response params, or the whole params string when that field is absent.
 * Type 0 jumps only for operate 11 and uses operateParams' "launch_param". Only types 2 and 4 set
 * success.
 */
package com.quavafen.push.action;

import android.content.Context;

import com.quavafen.jump.JumpLauncher;
import com.quavafen.push.data.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpHandler extends MessageHandler
{

	public JumpHandler(Context context)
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
				case 2:
					// 跳转
				{
					try
					{
						String messageContent = triggerMessage.getResponseParams();
						JSONObject json = new JSONObject(messageContent);
						// A null fallback separates a missing "intent" from an empty one: a
						// missing field falls back to the raw params string, while "" is launched
						// as is.
						String jumpContent = json.optString("intent", null);
                        if(jumpContent == null)
                            jumpContent = messageContent;
                        JumpLauncher.launchUrl(context, jumpContent);
					    success = true;

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
				// responseType为0且operate为11时跳转
				case 0:
				{
					try
					{
						JSONObject json = new JSONObject(triggerMessage.getResponseParams());

						// operate=11,跳转
						int operate = json.optInt("operate", -1);
						if(operate == 11)
						{
							JSONObject operateParams = json.optJSONObject("operateParams");
							// optString without a fallback returns "" when "launch_param" is
							// absent, and that empty string is still passed to launchUrl.
							String jumpContent = operateParams.optString("launch_param");
							JumpLauncher.launchUrl(context, jumpContent);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				break;
				// Same steps as case 2, but only JSONException is caught here, so any other
				// exception thrown by launchUrl reaches the caller.
				case 4:
				{
					try
					{
						String messageContent = triggerMessage.getResponseParams();
						JSONObject json = new JSONObject(messageContent);
						String jumpContent = json.optString("intent", null);
                        if(jumpContent == null)
                            jumpContent = messageContent;
                        JumpLauncher.launchUrl(context, jumpContent);
                        success = true;

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;

				}
				default:
					break;
			}
		}
		return success;
	}

}

/*
 * Handles type-0, operate-5 push messages about the user's profile. When operateParams carries a
 * "userinfo" object, it is parsed and stored on a new thread. Otherwise the stored user's info is
 * refetched through AccountManager, and a main-looper Handler turns the fetch results 11029 and
 * 11030 into 64000 and 64001. Every outcome is posted, with the trigger message as obj, to the
 * Handler in handlerRef. handle returns true as soon as the work has started, before any result
 * arrives.
 */
package com.quavafen.push.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.bean.UserInfoParser;
import com.quavafen.account.service.AccountManager;
import com.quavafen.push.data.MessageInfo;

import org.json.JSONObject;

/**
 * 用户信息push消息handler
 */

public class UserInfoHandler extends MessageHandler
{
	/**
	 * Listener for the current fetch's result. It is replaced on each fetch and set to null once a
	 * result has been forwarded.
	 */
	private Handler threadHandler;

	public UserInfoHandler(Context context)
	{
		super(context);
	}

	/**
	 * 64000/64001 are sent by this handler once the user info is saved or fetched.
	 */
	@Override
	protected boolean reportsResult()
	{
		return true;
	}

	@SuppressWarnings("unused")
	@Override
	public boolean handle(final MessageInfo triggerMessage)
	{
        boolean success = false;

		if (triggerMessage != null)
		{
			int responseType = triggerMessage.getResponseType();
			switch (responseType)
			{
				case 0:
				{
					String responseParams = triggerMessage.getResponseParams();
					try
					{
						JSONObject json = new JSONObject(responseParams);

						// optInt without a fallback gives 0 when "operate" is missing; 0 is not 5,
						// so such a message returns false.
						int operate = json.optInt("operate");
						// 用户资料
						if (operate == 5)
						{
							JSONObject userInfoJson = null;
							JSONObject operateParams = json.optJSONObject("operateParams");
							if (operateParams != null)
							{
								userInfoJson = operateParams.optJSONObject("userinfo");
							}
							if (userInfoJson != null)
							{
								final JSONObject finaluserInfoJson = userInfoJson;
								// Parsing and saving run off the calling thread. sendMessage still
								// delivers the 64000 on the looper of the Handler that receives
								// it.
								Thread thread = new Thread()
								{
									public void run()
									{
										UserInfo userInfo = UserInfoParser.fromJson(finaluserInfoJson);

										AccountManager.getInstance().setUserInfo(userInfo);
										if (handlerRef != null && handlerRef.get() != null)
										{
											Handler handler = handlerRef.get();
											Message message = new Message();
											message.what = 64000;
											message.obj = triggerMessage;
											handler.sendMessage(message);
										}
									};
								};
								thread.start();
							}
							else
							{
								AccountManager accountManager = AccountManager.getInstance();
								UserInfo userInfo = accountManager.getUserInfo();

								// With no stored user there is no id to refetch, so 64001 is
								// reported at once and true is returned.
								if (userInfo == null)
								{
									if (handlerRef != null && handlerRef.get() != null)
									{
										Handler handler = handlerRef.get();
										Message message = new Message();
										message.what = 64001;
										message.obj = triggerMessage;
										handler.sendMessage(message);
									}
									return true;
								}

								// Bound to the main looper, so the result mapping runs on the main
								// thread whichever thread called handle.
								threadHandler = new Handler(Looper.getMainLooper())
								{
									@Override
									public void handleMessage(Message message)
									{
										super.handleMessage(message);
										switch (message.what)
										{
											case 11029:
												if (handlerRef != null && handlerRef.get() != null)
												{
													Handler handler = handlerRef.get();
													Message msg = new Message();
													msg.what = 64000;
													msg.obj = triggerMessage;
													handler.sendMessage(msg);
												}
												threadHandler = null;
												break;
											case 11030:
												if (handlerRef != null && handlerRef.get() != null)
												{
													Handler handler = handlerRef.get();
													Message msg = new Message();
													msg.what = 64001;
													msg.obj = triggerMessage;
													handler.sendMessage(msg);
												}
												threadHandler = null;
												break;
											default:
												break;
										}
									}
								};
								// The listener is registered before the fetch starts, so it is
								// already in place for whichever result the fetch reports.
								accountManager.registerHandler(11, threadHandler);
								accountManager.fetchUserInfo(userInfo.getUserId());

							}
                            // true means the save or fetch has been started; the actual outcome
                            // follows later as 64000 or 64001.
                            success = true;
                            return success;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				default:
					break;
			}
		}
        return success;
	}



}

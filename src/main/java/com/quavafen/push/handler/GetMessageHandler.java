/*
 * Fetches content for push messages that pass UrlFilter, using the "url" in each message's
 * response params. Batches 61000/61002 arrive on the HandlerHub looper and are filtered there.
 * Their requests are started from a runnable posted to resultHandler. Each outcome returns to
 * resultHandler as 64000, carrying the response's "invalid" flag and "message" in its data bundle,
 * or as 64001 on a network error or a failure building the request. On 64000 the message is marked
 * read and handled, and valid content is handed to MainService. A message id stays pending from
 * request to result, so it is not requested twice at once.
 */
package com.quavafen.push.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseApi;
import com.quavafen.base.net.RequestQueueManager;
import com.quavafen.base.net.BusinessJsonRequest;
import com.quavafen.push.PushMessageManager;
import com.quavafen.push.thread.HandlerHub;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.data.filter.UrlFilter;
import com.quavafen.quavafen.MainService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetMessageHandler extends BaseApi
{
	private final boolean debugMode = false;
	@SuppressWarnings("unused")
	private final String tag = "PushMessageGetMessageHandler";
	private static GetMessageHandler instance;
	private Handler threadHandler;
	private Handler resultHandler;
	/**
	 * Messages with a request in flight, matched by id. Entries are added in the runnable posted
	 * to resultHandler and removed in its handleMessage, so the list is touched only on that
	 * handler's thread.
	 */
	private ArrayList<MessageInfo> pendingMessages;
	private MessageFilter<MessageInfo> filter;
	private boolean destroyed = false;

	/**
	 * Requests here are built from the full url carried by each message, not from this path.
	 */
	@Override
	protected String getApiPath()
	{
		return null;
	}
	
	public static synchronized GetMessageHandler getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GetMessageHandler(context);
		}
		return instance;
	}

	private GetMessageHandler(Context context)
	{
		// context and requestQueue are inherited from BaseApi.
		this.context = context;
		// The queue is set before initThreadHandler registers for batches, because requestMessage
		// adds to it.
		this.requestQueue = RequestQueueManager.getRequestQueue(this.context);
		initFilter();
		initResultHandler();
		initThreadHandler();

		pendingMessages = new ArrayList<MessageInfo>();
	}

	private void initFilter()
	{
		filter = new UrlFilter(context);
	}

	private void initResultHandler()
	{
		// Created with the looper of the thread that first calls getInstance. Request starts and
		// result handling both run there.
		resultHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (destroyed)
				{
					return;
				}
				int what = msg.what;
				switch (what)
				{
					case 64000:
					case 64001:
						if (msg.obj != null && msg.obj instanceof MessageInfo && pendingMessages != null)
						{
							// 更改消息状态
							MessageInfo message = (MessageInfo) msg.obj;
							
							if(pendingMessages != null)
							{
								MessageInfo pendingMsg = null;
								for (MessageInfo info : pendingMessages)
								{
									if ((info == null) || (info.getId() != message.getId()))
									{
										continue;
									}
									else
									{
										pendingMsg = info;
										break;
									}
								}
								
								if(pendingMsg != null)
								{
									pendingMessages.remove(pendingMsg);
									message = pendingMsg;
								}
							}
							
							// A 64001 only frees the id, so the same message can be requested
							// again in a later batch.
							if (what == 64000 && !message.isHandled())
							{
								message.setRead(true);
								message.setHandled(true);
								PushMessageManager manager = PushMessageManager.getInstance(context);
								manager.updateMessage(message, false);
								// 返回数据有效时交给MainService处理
								Bundle data = msg.getData();
								// A 64000 here always comes from requestMessage, which always puts
								// "invalid" into the bundle.
								int invalid = data.getInt("invalid");
								if (invalid == 0)
								{
									String msgData = data.getString("key_get_msg_data");
									Intent intent = new Intent();
									intent.setAction("action_get_msg_data");
									intent.addCategory("category_push");
									intent.setClass(context, MainService.class);
									intent.putExtra("key_get_msg_data", msgData);
									// The fetched text is passed to MainService under action
									// "action_get_msg_data" and category "category_push".
									context.startService(intent);
								}
							}
						}
						break;
					default:
						break;
				}
			}
		};
	}

	private void initThreadHandler()
	{
		threadHandler = new Handler(HandlerHub.getInstance().getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (destroyed)
				{
					return;
				}
				switch (msg.what)
				{
					case 61000:
					{
						ArrayList<MessageInfo> messages = null;
						if (msg.obj != null && msg.obj instanceof HashMap<?, ?>)
						{
							HashMap<?, ?> map = (HashMap<?, ?>) msg.obj;
							// A missing map entry leaves messages null, and processMessages then
							// does nothing.
							messages = (ArrayList<MessageInfo>) map
									.get("key_all_message_info");
							processMessages(messages);
						}
					}
						break;
					case 61002:
					{
						ArrayList<MessageInfo> messages = null;
						if (msg.obj != null && msg.obj instanceof ArrayList<?>)
						{
							messages = (ArrayList<MessageInfo>) msg.obj;
							processMessages(messages);
						}
					}
						break;
					default:
					{
					}
				}
			}
		};

		PushMessageManager manager = PushMessageManager.getInstance(context);
		manager.registerListener(61000,
				threadHandler);
		manager.registerListener(61002,
				threadHandler);
	}

	private void processMessages(ArrayList<MessageInfo> messages)
	{
		// After destroy, resultHandler is null, so new batches are dropped.
		if(messages != null && resultHandler != null)
		{
			ArrayList<MessageInfo> filteredMessages = null;
			if (filter != null)
			{
				filteredMessages = filter.filterList(messages);
			}
			
			if(filteredMessages != null)
			{
				final List<MessageInfo> messageList = filteredMessages;
				Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						if(messageList != null)
						{
							for (MessageInfo info : messageList)
							{
								// 一条消息已在待处理消息中，则不再处理
								if (addPendingMessage(info))
								{
									requestMessage(info);
								}
							}
						}
					}
				};

				resultHandler.post(runnable);
			}
		}
	}

	private boolean addPendingMessage(MessageInfo info)
	{
		if (info == null || pendingMessages == null)
		{
			return false;
		}
		else
		{
			for (MessageInfo pendingInfo : pendingMessages)
			{
				if (pendingInfo == null)
				{
					continue;
				}
				else
				{
					long id = pendingInfo.getId();
					if (id == info.getId())
					{
						return false;
					}
				}
			}
			pendingMessages.add(info);
			return true;
		}
	}

	private void requestMessage(final MessageInfo info)
	{
		try
		{
			// Params that are not JSON throw here. The catch then reports 64001, which frees the
			// id.
			String opParamsStr = info.getResponseParams();
			JSONObject json = new JSONObject(opParamsStr);
			// optString gives "" when "url" is absent.
			String url = json.optString("url");

			// Global params
			JSONObject head = buildHeadParams();

			// The request body is only the head params wrapped by BaseApi; nothing from the
			// message is sent besides the url.
			BusinessJsonRequest request = new BusinessJsonRequest(url,
					wrapRequestBody(head), new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject response)
						{
							// 读取返回的数据，若invalid=0则为有效
							int invalid = response
									.optInt("invalid");
							// 读取消息
							String message = response.optString(
									"message", "");

							// resultHandler is null after destroy, so a late response sends
							// nothing.
							if (resultHandler != null)
							{
								Message msgContent = new Message();
								msgContent.what = 64000;
								msgContent.obj = info;

								// 增加匹配配置内容属性
								Bundle data = new Bundle();
								data.putInt("invalid", invalid);
								data.putString("key_get_msg_data", message);
								msgContent.setData(data);
								resultHandler.sendMessage(msgContent);
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							if (resultHandler != null)
							{
								// The 64001 carries no bundle; its only effect is freeing the id.
								Message message = new Message();
								message.what = 64001;
								message.obj = info;
								resultHandler.sendMessage(message);
							}
						}
					});

			requestQueue.add(request);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (resultHandler != null)
			{
				Message message = new Message();
				message.what = 64001;
				message.obj = info;
				resultHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Requests already queued still complete. Their callbacks find resultHandler null and send
	 * nothing.
	 */
	public void destroy()
	{
		destroyed = true;
		requestQueue = null;
		PushMessageManager manager = PushMessageManager.getInstance(context);
		manager.unregisterListener(threadHandler);
		threadHandler = null;
		resultHandler = null;
		context = null;
	}
	
	public synchronized static void releaseInstance()
	{
		if (instance != null)
		{
			instance.destroy();
			instance = null;
		}
	}

}

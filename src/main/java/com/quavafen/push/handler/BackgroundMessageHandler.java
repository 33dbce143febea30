/*
 * Batches are received and filtered on the HandlerHub looper. The per-message dispatch is posted
 * to messageHandler, which uses the looper of the thread that first calls getInstance. Dispatching
 * and the 64000/64001 result handling both run on that one thread, so pendingMessages is read and
 * changed only there. A message stays pending from dispatch until its result arrives, or is
 * removed at once if dispatch returns false. releaseInstance destroys the singleton so the next
 * getInstance builds a fresh one.
 */
package com.quavafen.push.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavafen.push.PushMessageManager;
import com.quavafen.push.action.MessageDispatcher;
import com.quavafen.push.action.MessageDispatcherFactory;
import com.quavafen.push.thread.HandlerHub;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.data.filter.OperateFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that takes message batches from PushMessageManager: 61000 carries a map and 61002 a list. It
 * filters them through OperateFilter and dispatches each message id only once at a time. Dispatch
 * results come back to messageHandler as 64000 or 64001.
 */
public class BackgroundMessageHandler
{
	private final boolean debugMode = false;
	@SuppressWarnings("unused")
	private final String tag = "PushMessageBackgroundHandler";

	private static BackgroundMessageHandler instance;
	
	private Context context;
	private Handler threadHandler;
	private Handler messageHandler;

	private MessageDispatcher dispatcher;
	private MessageFilter<MessageInfo> filter;
	private ArrayList<MessageInfo> pendingMessages;

	/**
	 * Set by destroy. Both handlers check it first, so messages already queued are ignored after
	 * teardown.
	 */
	private boolean destroyed = false;
	
	public static synchronized BackgroundMessageHandler getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new BackgroundMessageHandler(context);
		}
		return instance;
	}
	
	private BackgroundMessageHandler(Context context)
	{
		this.context = context;
		// The dispatcher must exist before initHandler, which registers messageHandler on it.
		this.dispatcher = MessageDispatcherFactory.create(context);
		initFilter();
		initHandler();
		initThreadHandler();

		pendingMessages = new ArrayList<MessageInfo>();
	}

	private void initFilter()
	{
		filter = new OperateFilter(context);
	}

	private void initHandler()
	{
		messageHandler = new Handler()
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
									// Matching is by id, not identity. The pending instance is
									// updated and removed even when the result carries a different
									// object with the same id.
									if ((info == null) || (info.getId() != message.getId()))
										continue;
									pendingMsg = info;
									break;
								}
								
								if(pendingMsg != null)
								{
									pendingMessages.remove(pendingMsg);
									message = pendingMsg;
								}
							}
							
							// A 64001 only frees the id, so the message can be dispatched again in
							// a later batch. A 64000 for a message already handled changes
							// nothing.
							if (what == 64000
									&& !message.isHandled())
							{
								message.setRead(true);
								message.setHandled(true);
								PushMessageManager manager = PushMessageManager.getInstance(context);
								manager.updateMessage(message, false);
							}
						}
						break;
					default:
						break;
				}
			}
		};
		dispatcher.registerListener(messageHandler);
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
							// If the map has no "key_all_message_info" entry, messages is null and
							// processMessages does nothing.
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
		// Any null here drops the whole batch. After destroy, messageHandler is null, so late
		// batches are ignored.
		if(messageHandler != null && dispatcher != null && messages != null)
		{
			ArrayList<MessageInfo> filteredMessages = null;
			if (filter != null)
			{
				filteredMessages = filter.filterList(messages);
			}
			
			if(filteredMessages != null)
			{
				final ArrayList<MessageInfo> messageList = filteredMessages;
				Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						if (dispatcher != null && messageList != null)
						{
							for (MessageInfo info : messageList)
							{
								// 一条消息已在待处理消息中，则不再处理
								boolean pendingMessage = addPendingMessage(info);
								if (pendingMessage)
								{
									// Results come back through sendMessage, so they are handled
									// only after this loop ends. Example: a batch with ids 7, 7, 8
									// dispatches the first 7, skips the second while the first is
									// pending, then dispatches 8. A false return frees the id at
									// once, since no result will follow.
									boolean success = dispatcher.dispatch(info);
									if (!success)
									{
										pendingMessages.remove(info);
									}
								}
							}
						}
					}
				};

				messageHandler.post(runnable);
			}
		}
	}
	
	/**
	 * Records info and returns true when no pending entry has the same id. Returns false for a
	 * null info, a missing list or a duplicate id, using a linear scan.
	 */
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

	/**
	 * Only threadHandler is unregistered from PushMessageManager. The destroyed flag makes
	 * messageHandler ignore results that still reach it.
	 */
	public void destroy()
	{
		destroyed = true;
		PushMessageManager manager = PushMessageManager.getInstance(context);
		manager.unregisterListener(threadHandler);
		threadHandler = null;
		messageHandler = null;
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

/*
 * Lazily created singleton whose Handler runs on the shared HandlerHub thread and is registered
 * with PushMessageManager for event 61000. For each new message that InvalidMessageFilter does not
 * drop, it builds an auto-cancel notification whose tap starts MainService with the message as an
 * extra, then reports an exposure. releaseInstance unregisters and clears the singleton, so the
 * next getInstance builds and registers a new one.
 */
package com.quavafen.push.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.gardetor.xiongxionghua.R;
import com.quavafen.PushStatistics;
import com.quavafen.push.PushMessageManager;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.InvalidMessageFilter;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.thread.HandlerHub;
import com.quavafen.quavafen.MainService;

import java.util.HashMap;

/**
 * Singleton that shows each new stored message (61000, key_new_message_info) that InvalidMessageFilter
 * keeps in the notification area and reports its exposure. Tapping the notification starts MainService
 * with action_handle_message.
 */
public class NotificationMessageHandler
{
	private static NotificationMessageHandler instance;

	private Context context;
	private Handler threadHandler;
	private MessageFilter<MessageInfo> filter;

	private boolean destroyed = false;

	public static synchronized NotificationMessageHandler getInstance(Context context)
	{
		// Only the first caller's context is kept; later arguments are ignored until
		// releaseInstance.
		if (instance == null)
		{
			instance = new NotificationMessageHandler(context);
		}
		return instance;
	}

	private NotificationMessageHandler(Context context)
	{
		this.context = context;
		filter = new InvalidMessageFilter();
		// Building and posting notifications happens on the HandlerHub thread, not the caller's.
		threadHandler = new Handler(HandlerHub.getInstance().getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (!destroyed && msg.what == 61000 && msg.obj instanceof HashMap<?, ?>)
				{
					Object info = ((HashMap<?, ?>) msg.obj).get("key_new_message_info");
					// accept returning true means the filter drops the message, so only kept
					// messages are shown.
					if (info instanceof MessageInfo && !filter.accept((MessageInfo) info))
					{
						showNotification((MessageInfo) info);
					}
				}
			}
		};
		PushMessageManager.getInstance(context).registerListener(61000, threadHandler);
	}

	private void showNotification(MessageInfo info)
	{
		Intent intent = new Intent(context, MainService.class);
		intent.setAction("action_handle_message");
		intent.addCategory("category_push");
		intent.putExtra("key_handle_message_info", info);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.gs);
		builder.setContentTitle(info.getTitle());
		builder.setContentText(info.getContent());
		builder.setAutoCancel(true);
		Notification notification = builder.build();
		// One notification and one PendingIntent per stored message, so their extras stay apart.
		notification.contentIntent = PendingIntent.getService(context, (int) info.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id matches the PendingIntent request code, so a repeat of the same message replaces
		// its notification rather than adding one.
		notificationManager.notify((int) info.getId(), notification);

		// One exposure report per shown notification; no callback is passed.
		PushStatistics.getInstance().reportExposure(info.getServerId(), info.getPushType(), null);
	}

	public void destroy()
	{
		// The flag is set before context is cleared, so a message already queued on the hub thread
		// returns early instead of using a null context.
		destroyed = true;
		PushMessageManager.getInstance(context).unregisterListener(61000, threadHandler);
		threadHandler = null;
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

package com.quavafen.quavafen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.quavafen.PushStatistics;
import com.quavafen.ToastHelper;
import com.quavafen.config.AppConfig;
import com.quavafen.startup.AppInitializer;
import com.quavafen.upload.UploadFileManager;
import com.quavafen.upload.model.UploadOptions;
import com.quavafen.utils.network.NetworkUtils;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.core.LocationCenter;
import com.quavafen.push.PushMessageManager;
import com.quavafen.push.action.MessageDispatcherFactory;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.res.AppUtils;
import com.umeng.socialize.utils.Log;

import java.util.Set;

/**
 * The main Service; handles the main, push and upload actions sent to it,
 * grouped by the Intent category
 * 
 */
public class MainService extends Service
{
	/**
	 * Categories are checked in the order main, push, upload, so an intent with several of them
	 * goes only to the first match. A null intent or one with no categories reaches none of the
	 * handlers.
	 */
	private final boolean enabled = false;
	private final String logTag = "MainService";

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// NOTE: we handle them in different categoies
		Set<String> categories = null;
		if (intent != null)
		{
			categories = intent.getCategories();
		}

		if (categories != null && categories.contains("category_main"))
		{
			handleMainCategory(intent, flags, startId);
		}
		else if (categories != null && categories.contains("category_push"))
		{
			handlePushCategory(intent, flags, startId);
		}
		else if (categories != null && categories.contains("category_upload"))
		{
			handleUploadCategory(intent, flags, startId);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void handleMainCategory(Intent intent, int flags, int startId)
	{
		String action;
		if (intent != null)
		{
			action = intent.getAction();
			if (action != null && !TextUtils.isEmpty(action))
			{
				// Only action_main_activity_create starts AppInitializer; every other action is
				// ignored.
				if (action.equals("action_application_create"))
				{
				}
				else if (action.equals("action_main_activity_create"))
				{
					Context context = getApplicationContext();
					AppInitializer.getInstance(context).initialize();
				}
			}
		}
	}

	/**
	 * Deal Push action in {@link Service#onStartCommand}
	 * 
	 * @param intent
	 *            Action Intent, use the {@link Intent#getAction} by different
	 *            situation
	 * @param flags
	 * @param startId
	 */
	private void handlePushCategory(Intent intent, int flags, int startId)
	{
		String action;
		if (intent != null)
		{
			action = intent.getAction();
			if (action != null && !TextUtils.isEmpty(action))
			{
				final Context appContext = getApplicationContext();
				PushMessageManager pushMessageManager = PushMessageManager.getInstance(appContext);
				if (action.equals("action_get_clientid"))
				{
					// The delivered client id is stored as the device token first, and only then
					// is uploadPushToken called.
					String clientid = intent.getStringExtra("key_get_clientid");

					pushMessageManager.setDeviceToken(clientid);
					pushMessageManager.uploadPushToken();

					// NOTE: set PushManager's tag here
					PushManager mPushManager = PushManager.getInstance();

					// NOTE: set tag of AppVersion
					Tag versionTag = new Tag();
					versionTag.setName(String.valueOf(AppConfig.VERSION_CODE));

					Tag networkTypeTag = new Tag();
					networkTypeTag.setName(NetworkUtils
							.getNetworkType(appContext));

					// The version code that AppUtils reports for this app's own package.
					Tag packageVersionTag = new Tag();
					packageVersionTag.setName(String.valueOf(AppUtils
							.getVersionCode(appContext, getApplicationContext()
									.getPackageName())));

					// NOTE: according to the CityName
					Tag cityNameTag = null;
					CityInfo cityInfo = LocationCenter.getInstance(appContext)
							.getCurrentCity();
					// The city tag is added only when a non-empty city name is known; otherwise
					// three tags are sent.
					if (cityInfo != null && cityInfo.cityName != null
							&& !TextUtils.isEmpty(cityInfo.cityName))
					{
						cityNameTag = new Tag();
						cityNameTag.setName(cityInfo.cityName);
					}

					Tag[] tagArray;
					if (null == cityNameTag)
					{
						tagArray = new Tag[] { versionTag, networkTypeTag,
								packageVersionTag };
					}
					else
					{
						tagArray = new Tag[] { versionTag, networkTypeTag,
								packageVersionTag, cityNameTag };
					}
					// The current time in milliseconds is the identifier string for this call, so
					// each call gets a different one.
					mPushManager.setTag(appContext, tagArray,
							String.valueOf(System.currentTimeMillis()));
				}
				else if (action.equals("action_get_msg_data"))
				{
					// NOTE: get the Push Message
					String msgData = intent.getStringExtra("key_get_msg_data");

					pushMessageManager.handleReceivedMessage(msgData);
				}
				else if (action.equals("action_handle_message"))
				{
					// NOTE: user click the Push Message
					MessageInfo messageInfo = intent
							.getParcelableExtra("key_handle_message_info");

					// A click intent without a parcelled message is ignored.
					if (messageInfo != null)
					{
						// Only an unread message is marked read and handled and then persisted. An
						// already-read message is still dispatched and reported on every click.
						if (!messageInfo.isRead())
						{
							messageInfo.setRead(true);
							messageInfo.setHandled(true);
							pushMessageManager.updateMessage(messageInfo, true);
						}
						MessageDispatcherFactory
								.dispatch(appContext, messageInfo);
						
						reportPushClick(messageInfo);
					}
				}
			}
		}
	}
	
	/**
	 * Reports the click with the message's task id and push type. Success logs and shows a toast;
	 * failure only logs.
	 */
	private void reportPushClick(MessageInfo info)
	{
		String taskId = info.getServerId();
		int pushType = info.getPushType();
		PushStatistics.getInstance().reportClick(taskId, pushType, new PushStatistics.Callback()
		{
			@Override
			public void onSuccess()
			{
				Log.d("dana", "Push Click  统计");
				ToastHelper.showToast("Push Click  统计");
			}

			@Override
			public void onFailure(String reason)
			{
				Log.d("dana", "Push Click  统计出错");
			}
		});
	}

	/**
	 * Upload Task, deal the upload action, and we can retry an upload or
	 * remove a failed one
	 * 
	 * @param intent
	 * @param flags
	 * @param startId
	 */
	private void handleUploadCategory(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null && !TextUtils.isEmpty(action))
			{
				if (action.equals("action_retry_upload"))
				{
					// Long.MIN_VALUE means no id, so an intent that really carries that value is
					// treated as having none.
					long id = intent.getLongExtra("key_uploadoptions_id",
							Long.MIN_VALUE);
					if (id != Long.MIN_VALUE)
					{
						UploadFileManager uploadManager = UploadFileManager
								.getInstance(getApplicationContext());

						UploadOptions uploadOptions = uploadManager.findOptions(id);

						// An id the manager no longer knows is ignored.
						if (uploadOptions != null)
						{
							// NOTE: set the Retry flag
							uploadOptions.setRetry(true);
							// The retry flag is set before startUpload so that this start is
							// marked as a retry.
							uploadManager.startUpload(uploadOptions);
						}
					}
				}
				else if (action.equals("action_start_upload"))
				{
					// NOTE: ignore this
				}
				else if (action.equals("action_remove_fail_upload"))
				{
					// NOTE: when upload file encounter some error
					// we will remove the problematic task in the manager
					long id = intent.getLongExtra("key_uploadoptions_id",
							Long.MIN_VALUE);
					if (id != Long.MIN_VALUE)
					{
						UploadFileManager.getInstance(getApplicationContext())
								.removeUpload(id);
					}
				}
			}
		}
	}
}

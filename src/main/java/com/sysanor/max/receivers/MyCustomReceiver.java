/*
 * Turns a push broadcast's JSON payload into system notifications. onReceive parses the
 * "com.parse.Data" extra and hands each element of its "data" array to getNotification. It posts
 * every non-null result under a random id, then plays the default notification sound once if
 * anything was posted. getNotification picks the tap target from the item's "action": a URL view
 * intent, a share chooser, or the main activity for any other action. Items without "action"
 * produce no notification.
 */
package com.sysanor.max.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.sysanor.max.R;
import com.sysanor.max.activities.BestRouteMainActivity;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver
{
	private NotificationManager mNotifyMng;
	private Random mRandom;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			boolean isNeedSound = false;
			// Both fields are recreated on every broadcast, so no state carries over between
			// receipts.
			mRandom = new Random();
			mNotifyMng = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// A missing or malformed payload string throws JSONException, which the outer catch
			// logs. In that case nothing is posted and no sound plays.
			JSONObject jsonData = new JSONObject(
					intent.getExtras().getString("com.parse.Data"));
			if (jsonData.has("data"))
			{
				JSONArray jsonDataArray = jsonData.getJSONArray("data");
				for (int i = 0; i < jsonDataArray.length(); i++)
				{
					JSONObject jsonItem = (JSONObject) jsonDataArray.get(i);
					Notification notify = getNotification(context, jsonItem);
					if(notify != null){
						// Random ids in 0..MAX_VALUE-1 keep each new notification from replacing
						// an earlier one with the same id.
						mNotifyMng.notify(mRandom.nextInt(Integer.MAX_VALUE), notify);
						isNeedSound = true;
					}
				}

				// The sound is played after the loop, so a payload with three valid items plays it
				// once, not three times.
				if (isNeedSound)
				{
					try
					{
						Uri notification = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Ringtone r = RingtoneManager.getRingtone(context,
								notification);
						r.play();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the item has no "action". Throws JSONException if "alert" is missing, or
	 * if "url" or "share_msg" is missing for the matching action.
	 */
	public Notification getNotification(Context context, JSONObject json)
			throws JSONException
	{
		// This launcher intent is the tap target for any action other than view or send.
		Intent notificationIntent = new Intent(context, BestRouteMainActivity.class);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Notification notification = null;
		if (json.has("action"))
		{
			Intent newIntent = null;
			String action = (String) json.get("action");
			String contentText = json.getString("alert");
			switch (action)
			{
				case Intent.ACTION_VIEW:
					newIntent = new Intent(Intent.ACTION_VIEW);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					newIntent.setData(Uri.parse(json.getString("url")));
					// The view intent itself replaces the default target, so tapping opens the
					// given URL.
					notificationIntent = (Intent) newIntent.clone();
					break;
				case Intent.ACTION_SEND:
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, json.getString("alert"));
					intent.putExtra(Intent.EXTRA_SUBJECT,
							json.getString("share_msg"));
					// The chooser is titled with the alert text, which is also the shared body.
					newIntent = Intent.createChooser(intent,
							json.getString("alert"));
					notificationIntent = (Intent) newIntent.clone();
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					break;
			}

			// A random request code per notification keeps intents equal under filterEquals from
			// sharing one PendingIntent, whose extras FLAG_UPDATE_CURRENT would overwrite.
			NotificationCompat.Builder nb = new NotificationCompat.Builder(
					context).setSmallIcon(R.drawable.ic_launcher)
					.setContentText(contentText).setAutoCancel(true)
					.setOngoing(true)
					.setContentIntent(PendingIntent.getActivity(context, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
					.setContentTitle(context.getString(R.string.app_name))
					.setDefaults(Notification.DEFAULT_ALL);
			notification = nb.getNotification();
		}
		return notification;
	}
}

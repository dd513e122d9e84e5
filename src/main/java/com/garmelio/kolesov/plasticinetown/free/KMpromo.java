/*
 * Keeps promo state in a private preferences file: the first launch time and whether the reminder
 * was shown. setFirstLaunchData should run before showNotifyByAlarm, which schedules
 * ReminderReceiver for a fixed delay after that time. The receiver posts one notification that
 * opens LWPLauncherActivity, then marks it shown. The other helpers open the full version, a promo
 * page, or share pages built around one app link.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The launcher's promo helpers: the reminder after the first launch and the pages it opens.
 */
public class KMpromo {
	private static final String PREFS = "KMpromo";
	/**
	 * This link is URL-encoded into the query of every share page, so its slashes and colon stay
	 * inside one parameter.
	 */
	private static final String APP_LINK = "http://links.example/app";

	/**
	 * Records the time of the first launch; later launches keep it.
	 */
	public static void setFirstLaunchData(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
		// The contains check keeps the first recorded time, and commit writes it before returning.
		if (!prefs.contains("FirstLaunch")) prefs.edit().putLong("FirstLaunch", System.currentTimeMillis()).commit();
	}

	public static boolean isNotificationNotShowed(Context context) {
		return !context.getSharedPreferences(PREFS, 0).getBoolean("NotificationShowed", false);
	}

	/**
	 * Sets the alarm of the reminder for delay ms after the first launch.
	 */
	public static void showNotifyByAlarm(Context context, long delay) {
		// Without a recorded launch the delay counts from now. With one, a delay of 86400000 fires
		// a day after that launch, or at once if that time has already passed.
		long firstLaunch = context.getSharedPreferences(PREFS, 0).getLong("FirstLaunch", System.currentTimeMillis());
		// Each call uses the same request code and target, so the PendingIntent matches and
		// setting it again replaces the earlier alarm.
		PendingIntent reminder = PendingIntent.getBroadcast(context, 0, new Intent(context, ReminderReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, firstLaunch + delay, reminder);
	}

	public static void getFullVersion(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void getPlaypad(Activity activity) {
		openPage(activity, "http://links.example/playpad");
	}

	public static void ShareGPlusButton(Activity activity) {
		openPage(activity, "https://community.example/share?url=" + Uri.encode(APP_LINK));
	}

	public static void ShareFBButton(Activity activity) {
		openPage(activity, "https://social.example/sharer?u=" + Uri.encode(APP_LINK));
	}

	public static void ShareTwitterButton(Activity activity) {
		openPage(activity, "https://microblog.example/share?url=" + Uri.encode(APP_LINK));
	}

	private static void openPage(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Posts the reminder, once: it opens the launcher.
	 */
	public static class ReminderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This flag makes repeated alarms post the reminder only once.
			if (!isNotificationNotShowed(context)) return;
			PendingIntent launcher = PendingIntent.getActivity(context, 0, new Intent(context, LWPLauncherActivity.class), 0);
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(android.R.drawable.star_on)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.reminder_text))
					.setContentIntent(launcher)
					.setAutoCancel(true)
					.build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
			context.getSharedPreferences(PREFS, 0).edit().putBoolean("NotificationShowed", true).commit();
		}
	}
}

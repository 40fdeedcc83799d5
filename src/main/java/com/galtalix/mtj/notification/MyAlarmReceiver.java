/*
 * Posts a status-bar notification when an alarm broadcast arrives while another app's task is on
 * top, and does nothing while this app is in front. onReceive checks the top task and formats the
 * current time. It then fills a custom RemoteViews layout from the intent's extras and an icon
 * bitmap, and makes a tap open the Mtj activity. A static counter gives each notification its own
 * id, so successive alarms stack instead of replacing each other.
 */
package com.galtalix.mtj.notification;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.alpha.runes.R;
import com.galtalix.mtj.Mtj;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@SuppressLint("SimpleDateFormat") public class MyAlarmReceiver extends BroadcastReceiver {

    // 标记这个消息通知id
    private static int messageNotificationID = 1;
    private Notification messageNotification = null;                    //声音提示消息通知
    private android.app.NotificationManager messageNotificationManager = null;    //管理通知
    private String time;

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size; non-opaque drawables get ARGB_8888 to
        // keep alpha, while opaque ones use the smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to cover the whole bitmap so that draw paints the full icon into it.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; an empty list is treated as not in the background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    @Override public void onReceive(Context context, Intent intent) {
        if (isApplicationBroughtToBackground(context) == true) {
            // hh gives a 12-hour clock, so the morning or afternoon label is put in front; at
            // 14:05 the text is the afternoon label followed by 02:05.
            SimpleDateFormat format = new SimpleDateFormat("hh:mm");

            GregorianCalendar gc = new GregorianCalendar();

            if (gc.get(GregorianCalendar.AM_PM) == GregorianCalendar.PM) {
                time = "下午 " + format.format(new Date()).toString();
            } else {
                time = "上午 " + format.format(new Date()).toString();
            }

            messageNotification = new Notification();
            messageNotification.icon = R.drawable.icon;
            messageNotification.tickerText = intent.getStringExtra("title");
            // Auto-cancel removes the notification once the user taps it.
            messageNotification.flags = Notification.FLAG_AUTO_CANCEL;

            messageNotification.defaults = Notification.DEFAULT_SOUND;

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
            rv.setImageViewBitmap(R.id.notification_icon, drawableToBitmap(context.getResources().getDrawable(R.drawable.icon)));
            rv.setTextViewText(R.id.app_name, intent.getStringExtra("title_key"));
            rv.setTextViewText(R.id.app_name2, intent.getStringExtra("information_value"));
            rv.setTextViewText(com.alipay.sdk.R.id.time, time);
            messageNotification.contentView = rv;

            Intent gameIntent = new Intent(context, Mtj.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent that opens Mtj.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            messageNotification.contentIntent = contentIntent;
            messageNotificationManager = (android.app.NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
            messageNotificationManager.notify(messageNotificationID, messageNotification);

            // Incremented after notify, so the first alarm posts id 1, the next id 2, and so on.
            messageNotificationID = messageNotificationID + 1;
        }
    }
}

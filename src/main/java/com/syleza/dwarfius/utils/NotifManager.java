/*
 * Schedules local notifications with AlarmManager and shows them when the alarm broadcast arrives.
 * Create sends an intent whose action is the package name plus ".action.DISPLAY_NOTIFICATION",
 * carrying title, message, userInfo and an id taken from a counter in the current activity's
 * preferences, and records that id in the "idsActive" set. Cancel and CancelAll rebuild the same
 * action with the same request code so the PendingIntent matches the scheduled one, then drop ids
 * from the set. onReceive posts the notification, whose tap opens LUCYPlayerActivity with the
 * userInfo. The static methods need UnityPlayer.currentActivity.
 */
package com.syleza.dwarfius.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class NotifManager extends BroadcastReceiver {
    public NotifManager() {
        super();
    }

    /**
     * repeatIntervalMillis 0 means fire once; any other value repeats. The returned id is what
     * Cancel expects. Example: stored counter 4 schedules with request code 4, saves counter 5,
     * adds "4" to the set and returns 4.
     */
    public static int Create(String packageName, String title, String message,
                             int afterSeconds, String userInfo, long repeatIntervalMillis) {
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras, so this action plus the request code identify an
        // alarm, and Cancel must build the same action.
        Intent notificationIntent = new Intent(packageName + ".action.DISPLAY_NOTIFICATION");
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("userInfo", userInfo);
        Log.i("Lucy", "Scheduling alarm with info " + userInfo);

        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // The counter starts at 0 and is never reset, so after Integer.MAX_VALUE the stored
        // notificationId + 1 wraps to negative.
        int notificationId = prefs.getInt("notifId", 0);
        notificationIntent.putExtra("notifId", notificationId);

        // Copy the stored set, the instance returned by SharedPreferences must not be modified
        Set<String> idsActive = new HashSet<String>(prefs.getStringSet("idsActive", new HashSet<String>()));
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
        // request code.
        PendingIntent broadcast = PendingIntent.getBroadcast(activity, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        // An afterSeconds of zero or less gives a time already past, which AlarmManager fires
        // right away.
        cal.add(Calendar.SECOND, afterSeconds);
        if (repeatIntervalMillis == 0) {
            // From API 23 the alarm fires exactly even in Doze. From API 21 it fires exactly, and
            // below that the plain set call is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
            }
        } else {
            // The first run is at cal's time, then one every repeatIntervalMillis, inexact from
            // API 19.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), repeatIntervalMillis, broadcast);
        }
        // apply updates the in-memory preferences at once, so a following Create reads the
        // advanced counter.
        idsActive.add(Integer.toString(notificationId));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("notifId", notificationId + 1);
        editor.putStringSet("idsActive", idsActive);
        editor.apply();
        return notificationId;
    }

    public static void Cancel(String packageName, int notificationId) {
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(packageName + ".action.DISPLAY_NOTIFICATION");
        // If no matching PendingIntent exists, this creates one and the cancel below does nothing.
        PendingIntent broadcast = PendingIntent.getBroadcast(activity, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Stops the alarm only; a notification already posted stays shown.
        alarmManager.cancel(broadcast);

        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        Set<String> idsActive = prefs.getStringSet("idsActive", null);

        if (idsActive != null) {
            // The stored set must not be modified, so it is copied; removing an absent id leaves
            // it unchanged.
            idsActive = new HashSet<String>(idsActive);
            idsActive.remove(Integer.toString(notificationId));
        }

        SharedPreferences.Editor editor = prefs.edit();
        // When no set was stored, idsActive is null and putStringSet(null) acts like remove.
        editor.putStringSet("idsActive", idsActive);
        editor.apply();
    }

    /**
     * Ids already removed by Cancel are not in the set, so their alarms are not touched again.
     */
    public static void CancelAll(String packageName) {
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(packageName + ".action.DISPLAY_NOTIFICATION");

        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        Set<String> idsActive = prefs.getStringSet("idsActive", null);

        if (idsActive != null) {
            for (String idString : idsActive) {
                // Entries are written by Integer.toString, so they parse back; a non-numeric entry
                // would throw NumberFormatException.
                int notificationId = Integer.valueOf(idString);
                PendingIntent broadcast = PendingIntent.getBroadcast(activity, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(broadcast);
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Only the set is cleared; the notifId counter keeps growing, so new ids never reuse
        // cancelled ones.
        editor.remove("idsActive");
        editor.apply();
    }

    /**
     * Triggered by the Alarm Receiver when a scheduled alarm has been
     * raised.
     * Create a notification and set up the notification details.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras come from Create; a missing notifId falls back to 0.
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String userInfo = intent.getStringExtra("userInfo");
        int notificationId = intent.getIntExtra("notifId", 0);
        Log.i("Lucy", "Got alarm with info " + userInfo);

        // When the user clicks the notification, the Unity activity is opened
        Intent unityIntent = new Intent(context, LUCYPlayerActivity.class);
        // Send user info
        unityIntent.putExtra("NotifUserInfo", userInfo);
        // The tap PendingIntent uses notificationId as request code, so each id keeps its own
        // userInfo. A repeating alarm reuses its id, so notify replaces the earlier notification
        // and its tap intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack
        stackBuilder.addParentStack(UnityPlayerActivity.class);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(unityIntent);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

        // A pending intent is a token that you give to a foreign application
        // which allows the foreign application to use your application's
        // permissions to execute a predefined piece of code.
        Notification notification = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(android.R.drawable.star_on)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        // Gets an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Post the notification
        notificationManager.notify(notificationId, notification);
    }

}

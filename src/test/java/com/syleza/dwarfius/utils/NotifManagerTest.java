/*
 * Checks how NotifManager schedules, tracks and cancels alarms, and what a fired alarm shows. Each
 * test launches the app, then reads the alarms from Robolectric's shadow AlarmManager and the
 * active ids from the activity's private preferences under idsActive. Create takes the package,
 * title, message, a delay in seconds, user info and a repeat interval in milliseconds, and returns
 * an id counted from 0. A fired alarm broadcasts an intent, and the app turns it into a
 * notification whose tap reopens the game's activity with the user info.
 */
package com.syleza.dwarfius.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NotifManagerTest {
    private Activity activity;
    private String packageName;
    private ShadowAlarmManager alarms;

    @Before
    public void launch() throws Exception {
        activity = LUCYPlayerActivityTest.launch(new Intent());
        packageName = activity.getPackageName();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * An absent set reads as empty, which the CancelAll test relies on.
     */
    private Set<String> idsActive() {
        return activity.getPreferences(Context.MODE_PRIVATE).getStringSet("idsActive", Collections.emptySet());
    }

    @Test
    public void createSchedulesExactOrRepeatingAlarms() {
        // The time is taken before Create, so trigger times are checked within a 1000 ms
        // tolerance: a delay of 60 s gives about now + 60000.
        long now = System.currentTimeMillis();
        assertEquals(0, NotifManager.Create(packageName, "Title", "Message", 60, "once", 0));
        assertEquals(1, NotifManager.Create(packageName, "Title 2", "Message 2", 120, "daily", 86400000L));

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // This relies on alarms being listed in the order they were created.
        ScheduledAlarm once = scheduled.get(0);
        ScheduledAlarm daily = scheduled.get(1);
        assertEquals(now + 60000, once.getTriggerAtMs(), 1000);
        assertEquals(now + 120000, daily.getTriggerAtMs(), 1000);
        // An interval of 0 gives an exact one-shot alarm, and a nonzero interval gives a repeating
        // one.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, once.getWindowLengthMs());
        assertEquals(0, once.getIntervalMs());
        assertEquals(86400000L, daily.getIntervalMs());

        Intent sent = shadowOf(once.operation).getSavedIntent();
        assertEquals(packageName + ".action.DISPLAY_NOTIFICATION", sent.getAction());
        assertEquals("Title", sent.getStringExtra("title"));
        assertEquals("Message", sent.getStringExtra("message"));
        assertEquals("once", sent.getStringExtra("userInfo"));
        // Ids are stored as decimal strings.
        assertEquals(Set.of("0", "1"), idsActive());
    }

    @Test
    public void cancelDropsOnlyThatAlarm() {
        // Cancelling an unknown id, or cancelling when nothing is scheduled, must not fail.
        NotifManager.Cancel(packageName, 5);
        NotifManager.CancelAll(packageName);

        int first = NotifManager.Create(packageName, "A", "a", 10, "a", 0);
        int second = NotifManager.Create(packageName, "B", "b", 20, "b", 0);
        NotifManager.Cancel(packageName, first);

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals("b", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("userInfo"));
        assertEquals(Set.of(Integer.toString(second)), idsActive());
    }

    @Test
    public void cancelAllDropsEveryAlarm() {
        NotifManager.Create(packageName, "A", "a", 10, "a", 0);
        NotifManager.Create(packageName, "B", "b", 20, "b", 3600000L);
        NotifManager.CancelAll(packageName);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(idsActive().isEmpty());
    }

    @Test
    public void firedAlarmPostsNotificationThatOpensGame() {
        NotifManager.Create(packageName, "Chest ready", "Your chest can be opened", 1, "chest", 0);
        // fireAlarm delivers the alarm's broadcast at once, whatever its trigger time, and idling
        // the main looper lets the receiver run and post the notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf(
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Chest ready", notification.extras.getString(Notification.EXTRA_TITLE));
        // The message is read from the big-text extra.
        assertEquals("Your chest can be opened", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // The tap may launch a stack of intents. The last one is the activity that opens, and it
        // carries the user info as NotifUserInfo, the extra that LUCYPlayerActivityTest shows
        // being passed on to the game.
        Intent tap = stack[stack.length - 1];
        assertEquals(LUCYPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("chest", tap.getStringExtra("NotifUserInfo"));
    }
}

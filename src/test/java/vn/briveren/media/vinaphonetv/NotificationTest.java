/*
 * Robolectric tests that follow alarms and push messages through to a posted notification that
 * reopens the app. The alarm test opens the alarm screen, switches its three alarms on and checks
 * each scheduled alarm's interval and trigger time against the row's Repeat and Time. It then
 * switches one alarm off and fires the daily alarm's PendingIntent. The push test sends a GCM
 * receive broadcast and checks that the message's link is opened. Robolectric records started
 * services without running them, so both tests build the started service and call handleIntent
 * themselves before tapNotification.
 */
package vn.briveren.media.vinaphonetv;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.briveren.media.vinaphonetv.alarm.GcmIntentService;
import vn.briveren.media.vinaphonetv.alarm.SchedulingService;
import vn.briveren.media.vinaphonetv.fragment.AlarmFragment;
import vn.briveren.media.vinaphonetv.model.Alarm;
import vn.briveren.media.vinaphonetv.util.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTestBase {

    /** Opens the app from the only posted notification and returns the message it shows. */
    private String tapNotification() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted; a notification left over from an earlier step
        // would fail this check.
        assertEquals(1, notifications.size());
        // getSavedIntent unwraps the PendingIntent so the activity can be started with the same
        // Intent the notification would send.
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        // Replaces the test's activity, so later checks, such as the started link in the push
        // test, look at the reopened activity.
        activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        return shadowOf(waitForDialog(null)).getMessage().toString();
    }

    private Switch switchOf(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the switch shows the alarm's
        // current stored state rather than a recycled view's.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.item_switch);
    }

    @Test
    public void alarmsAreKeptScheduledByTheirPeriodCancelledAndNotifyWhenFired() throws Exception {
        launch();
        clickItem(menu(), 7);
        waitForScreen(AlarmFragment.class);
        ListView list = (ListView) find(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, DBHelper.getInstance(activity).getAllAlarm().size());
        // The third row's repeat label must read as weekly; the interval mapping in the loop below
        // counts on this order of rows.
        assertEquals(activity.getString(R.string.repeat_week), ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.item_repeat)).getText().toString());
        Switch once = switchOf(list, 1);
        switchOf(list, 0).setChecked(true);
        once.setChecked(true);
        switchOf(list, 2).setChecked(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Each switch turned on schedules exactly one alarm, so three rows give three scheduled
        // alarms.
        assertEquals(3, alarms.getScheduledAlarms().size());
        // The alarm with id 501 is stored with Status 1 once switched on.
        assertEquals(1, DBHelper.getInstance(activity).getAlarm(501).get(0).Status);
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.US);
        ShadowAlarmManager.ScheduledAlarm daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Maps each scheduled alarm back to its row by interval: 0 is the one-off alarm in row
            // 1, INTERVAL_DAY is the daily alarm in row 0, and any other interval is the weekly
            // alarm in row 2.
            Alarm item = (Alarm) list.getAdapter().getItem(alarm.interval == 0 ? 1 : alarm.interval == AlarmManager.INTERVAL_DAY ? 0 : 2);
            // The interval is Repeat days in milliseconds: Repeat 0 gives 0 and Repeat 1 gives 86
            // 400 000.
            assertEquals(item.Repeat * AlarmManager.INTERVAL_DAY, alarm.interval);
            if (item.Repeat == 0) {
                // A one-off alarm fires at the exact date and time in Time, parsed with the full
                // pattern.
                assertEquals(format.parse(item.Time).getTime(), alarm.triggerAtTime);
            } else {
                // Repeating alarms keep only the HH:mm part of Time, so only that part is
                // compared.
                assertEquals(item.Time.substring(0, 5), new SimpleDateFormat("HH:mm", Locale.US).format(new Date(alarm.triggerAtTime)));
                // The trigger is the next occurrence within the coming day: with Time 19:00 and a
                // clock at 20:00, it falls at 19:00 the next day.
                assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
            }
            // The daily alarm is kept so it can be fired after the other switches change.
            if (item.Repeat == 1) daily = alarm;
        }

        Switch rebound = switchOf(list, 1);
        assertTrue(rebound.isChecked());
        // Clicking the checked switch turns it off, which must cancel its scheduled alarm and
        // store Status 0 for alarm 502.
        rebound.performClick();
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(0, DBHelper.getInstance(activity).getAlarm(502).get(0).Status);

        // Sends the PendingIntent as AlarmManager would when the alarm goes off.
        daily.operation.send();
        waitUntil(() -> true);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), service.getComponent().getClassName());
        // Runs the started SchedulingService by hand; its work posts the notification that
        // tapNotification then opens.
        Robolectric.buildIntentService(SchedulingService.class, service).create().handleIntent();
        assertEquals("Thời sự 19h trên VTV1", tapNotification());
    }

    @Test
    public void pushMessageEndsInANotificationThatOpensTheApp() throws Exception {
        launch();
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast carries the GCM receive action and is limited to the app's package; the
        // message, title and link travel as the strMessage, sTitle and strLink extras.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("strMessage", "Chung kết tối nay trên KPlus1").putExtra("sTitle", "Tin mới")
                .putExtra("strLink", "http://www.example.com/chung-ket"));
        waitUntil(() -> true);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        assertEquals("Chung kết tối nay trên KPlus1", tapNotification());
        // After the reopened app shows the message, it starts an activity for the pushed link.
        assertEquals("http://www.example.com/chung-ket", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

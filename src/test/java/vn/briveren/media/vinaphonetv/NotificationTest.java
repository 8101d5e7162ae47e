package vn.briveren.media.vinaphonetv;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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
        assertEquals(1, notifications.size());
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        return shadowOf(waitForDialog(null)).getMessage().toString();
    }

    @Test
    public void alarmsAreKeptScheduledCancelledAndNotifyWhenFired() throws Exception {
        launch();
        ListView menu = (ListView) activity.findViewById(R.id.listview);
        clickItem(menu, 7);
        waitForScreen(AlarmFragment.class);
        ListView list = (ListView) find(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, DBHelper.getInstance(activity).getAllAlarm().size());
        Alarm daily = (Alarm) list.getAdapter().getItem(0);
        assertEquals(activity.getString(R.string.repeat_day), ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_repeat)).getText().toString());

        Switch once = list.getAdapter().getView(1, null, list).findViewById(R.id.item_switch);
        ((Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.item_switch)).setChecked(true);
        once.setChecked(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(1, DBHelper.getInstance(activity).getAlarm(daily.ID).get(0).Status);
        ShadowAlarmManager.ScheduledAlarm repeating = alarms.getScheduledAlarms().get(0).interval > 0
                ? alarms.getScheduledAlarms().get(0) : alarms.getScheduledAlarms().get(1);
        assertEquals(AlarmManager.INTERVAL_DAY, repeating.interval);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(repeating.triggerAtTime);
        assertEquals(daily.Time.substring(0, 5), new SimpleDateFormat("HH:mm", Locale.US).format(first.getTime()));
        assertTrue(repeating.triggerAtTime > System.currentTimeMillis());

        once.setChecked(false);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(0, DBHelper.getInstance(activity).getAlarm(((Alarm) list.getAdapter().getItem(1)).ID).get(0).Status);

        repeating.operation.send();
        waitUntil(() -> true);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(SchedulingService.class, service).create().handleIntent();
        assertEquals(daily.Name, tapNotification());
    }

    @Test
    public void pushMessageEndsInANotificationThatOpensTheApp() throws Exception {
        launch();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("strMessage", "Chung kết tối nay trên KPlus1").putExtra("sTitle", "Tin mới")
                .putExtra("strLink", "http://www.example.com/chung-ket"));
        waitUntil(() -> true);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        assertEquals("Chung kết tối nay trên KPlus1", tapNotification());
        assertEquals("http://www.example.com/chung-ket", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

package vn.briveren.media.vinaphonetv.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import vn.briveren.media.vinaphonetv.MainActivity;

/**
 * Receives the alarm, copies its message extras into an intent for SchedulingService, and starts
 * that service while holding a wake lock.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // Explicitly specify that SchedulingService will handle the intent.
        Intent service = new Intent(context, SchedulingService.class);
        service.putExtra("strMessage",intent.getStringExtra("strMessage"));
        service.putExtra("type",intent.getStringExtra("type"));
        service.putExtra("sId",intent.getStringExtra("sId"));
        service.putExtra("cType",intent.getStringExtra("cType"));
        // group falls back to 0 when the alarm intent has none.
        service.putExtra("group",intent.getIntExtra("group",0));

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, service);
    }

    public void setAlarm(PendingIntent pendingIntent) {

    }

    /**
     * Cancels the previously set alarm event.
     */
    public void cancelAlarm(PendingIntent pendingIntent) {
        // Uses the AlarmManager kept static in MainActivity, which must be set before this is
        // called.
        MainActivity.alarmMgr.cancel(pendingIntent);


    }

}

/*
 * Turns an alarm intent forwarded by AlarmReceiver into a notification that opens MainActivity.
 * onHandleIntent copies the message, type, sId, cType and group extras into a GcmMessage and posts
 * it. It then calls completeWakefulIntent to release the wake lock AlarmReceiver took with
 * startWakefulService.
 */
package vn.briveren.media.vinaphonetv.alarm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;

public class SchedulingService extends IntentService {

    public SchedulingService() {
        super("SchedulingService");
    }

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final int NOTIFICATION_ID = 1;

    @Override
    protected void onHandleIntent(Intent intent) {
        GcmMessage gcmMessage=new GcmMessage();
        gcmMessage.setMessage(intent.getStringExtra("strMessage"));
        gcmMessage.setType(intent.getStringExtra("type"));
        gcmMessage.setContent(intent.getStringExtra("sId"));
        gcmMessage.setCtype(intent.getStringExtra("cType"));
        // group falls back to 0 when the extra is absent.
        gcmMessage.setGroup(intent.getIntExtra("group",0));

        // Posts even when the message text is null or empty, unlike the push path.
        sendNotification(gcmMessage);

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        AlarmReceiver.completeWakefulIntent(intent);

    }


    private void sendNotification(GcmMessage message) {
        Log.e("Alarm",""+message.getMessage());
         mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent myintent = new Intent(this, MainActivity.class);
        myintent.putExtra("message",message.getMessage());
        myintent.putExtra("type",message.getType());
        // Alarm notifications carry an empty url and add the group extra, which the push path does
        // not send.
        myintent.putExtra("url","" );
        myintent.putExtra("content",message.getContent());
        myintent.putExtra("ctype",message.getCtype());
        myintent.putExtra("group",message.getGroup());
        // Same MainActivity target and request code 0 as GcmIntentService, so with
        // FLAG_UPDATE_CURRENT the two services overwrite each other's pending extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, myintent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_gcm)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message.getMessage()))
                        .setContentText(message.getMessage());

        mBuilder.setContentIntent(contentIntent);
        Notification notification=mBuilder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // ID 1 matches GcmIntentService, so this replaces any push notification still shown.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

}

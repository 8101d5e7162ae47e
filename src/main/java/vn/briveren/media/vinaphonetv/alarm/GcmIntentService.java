/*
 * Turns a push message's extras into a GcmMessage and posts it as a notification that opens
 * MainActivity with those values. onHandleIntent runs on the IntentService worker thread and asks
 * GoogleCloudMessaging for the message type. When the extras are non-empty, send-error and deleted
 * types notify directly, while ordinary messages notify only if their text is non-empty. The
 * handler ends with completeWakefulIntent, releasing the wake lock taken by GcmBroadcastReceiver.
 * Notifications use a fixed ID, so a new one replaces the one shown before.
 */
package vn.briveren.media.vinaphonetv.alarm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    public final String TAG = this.getClass().getSimpleName();
    public GcmIntentService() {
        super("GcmIntentService");
    }
    Context context;




    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // Copies the extras into a GcmMessage; any missing key leaves that field null.
        GcmMessage gcmMessage=new GcmMessage();
        gcmMessage.setMessage(intent.getStringExtra("strMessage"));
        gcmMessage.setType(intent.getStringExtra("type"));
        gcmMessage.setUrl(intent.getStringExtra("strLink"));
        gcmMessage.setContent(intent.getStringExtra("sId"));
        gcmMessage.setCtype(intent.getStringExtra("cType"));
        gcmMessage.setTitle(intent.getStringExtra("sTitle"));


        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type, ignoring any
             * message types that are not handled here.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                sendNotification(gcmMessage);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification(gcmMessage);
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // Post notification of received message.
                if (gcmMessage.getMessage()!=null&&gcmMessage.getMessage().length()>0)
                    sendNotification(gcmMessage);
                // Logged even when the text was empty and no notification was posted.
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }




    // Put the message into a notification and post it.
    private void sendNotification(GcmMessage message) {
        // Looked up on every call and stored in the field, so the field is only set after the
        // first notification.
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent myintent = new Intent(this, MainActivity.class);
        myintent.putExtra("message",message.getMessage());
        myintent.putExtra("type",message.getType());
        myintent.putExtra("url",message.getUrl() );
        myintent.putExtra("content",message.getContent());
        myintent.putExtra("ctype",message.getCtype());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so tapping an older notification opens MainActivity with the latest message's
        // values.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                myintent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_gcm)
                        .setContentTitle(message.getTitle())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(message.getMessage()))
                        .setContentText(message.getMessage());

        mBuilder.setContentIntent(contentIntent);
        Notification notification=mBuilder.build();
        // Sound, vibration and lights use the device defaults, and FLAG_AUTO_CANCEL removes the
        // notification once it is tapped.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // SchedulingService notifies with the same ID value 1, so a push notification and an alarm
        // notification replace each other.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }


}

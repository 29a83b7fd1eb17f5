/*
 * Handles incoming cloud messages. Messages with an empty "message" extra are dropped; send-error
 * and deleted types become a plain notification. Regular messages either go to the running
 * MainActivity as a local broadcast carrying the parsed article id, or become a notification that
 * reopens the app at the splash screen with that id. The handler ends by calling
 * GCMBroadcastManager.completeWakefulIntent with the received intent.
 */
package ot.themworld_smartphone.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ot.themworld_smartphone.R;
import ot.themworld_smartphone.activities.MainActivity;
import ot.themworld_smartphone.activities.SplashScreen;

public class GcmIntentService extends IntentService {

    /**
     * Both notification methods post under this one id, so each new notification replaces the one
     * already shown instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
   NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        String message = intent.getStringExtra("message");
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you
        // received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty or absent message skips all handling, whatever the message type.
        if (!TextUtils.isEmpty(message)) {
            /*
             * Filter messages based on message type; any other message type
             * is ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + message);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + message);

                // If it's a Gcm message, process it
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                Log.i("GCM INTENT", "Completed work @ " + SystemClock.elapsedRealtime());

                String idArticle = intent.getStringExtra("idActu");
                System.out.println("Article id in GCMIntentService : " + idArticle);

                //If the activity is running, we call a broadcast message to listen and act in it
                if (MainActivity.isActivityRunning()) {
                    System.out.println("ShowDialog");
                    // Stays -1 when idActu is absent or not a number: both null and "abc" make
                    // parseInt throw NumberFormatException, which is caught, so the broadcast then
                    // carries -1.
                    int id = -1;
                    try {
                        id = Integer.parseInt(idArticle);

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    sendBroadcastMessage(message, id);

                    //If Activity is not running we stop the old notification and creating a new notification corresponding to the new id article
                } else {
                    // Here the id is passed on as the raw string, unparsed, unlike the broadcast
                    // path.
                    sendNotification(message, idArticle);
                }

                Log.i("GCM INTENT", "Received: " + message);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastManager.completeWakefulIntent(intent);
    }

    private void sendBroadcastMessage(String message, int idArticle) {
        Log.d("sender", "Broadcasting message");
        // Only receivers registered with LocalBroadcastManager for the action Receive_Push get
        // this intent, and it stays inside the app process.
        Intent intent = new Intent("Receive_Push");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sent as an int, whereas the notification path puts a String under the same key.
        intent.putExtra("idArticle", idArticle);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Creating the normal notification
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // No extras are attached, so tapping this notification opens the splash screen without an
        // article id.
        Intent intent = new Intent(this, SplashScreen.class);

        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with request code 0, so a
        // tap always uses the newest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("TheMWorld")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

//Creating a notification corresponding to another id article
    private void sendNotification(String msg, String idArticle) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The splash screen receives the id as a String under idArticle; a null idActu is passed
        // on as null.
        intent.putExtra("idArticle", idArticle);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("TheMWorld")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setDefaults(Notification.DEFAULT_ALL);


        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}

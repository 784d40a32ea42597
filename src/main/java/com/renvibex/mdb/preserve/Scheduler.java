package com.renvibex.mdb.preserve;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

/**
 * Posts a food expiry reminder when a scheduled broadcast arrives; the extras decide the wording
 * and which notification slot is used.
 */
public class Scheduler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //unpack extras from intent
        String foodName = intent.getStringExtra("FOOD_NAME");
        boolean expireToday = intent.getBooleanExtra("EXPIRE_TODAY", false);

        // With no NOTIF_ID extra every reminder shares id -1, so each one replaces the last one
        // shown.
        int notifID = intent.getIntExtra("NOTIF_ID", -1);

        //setup notification
        String notifMessageTask = "Just a reminder that your " + foodName + " will expire";

        // Missing EXPIRE_TODAY reads as false, so the text says "tomorrow".
        if (expireToday) {
            notifMessageTask += " today";
        } else {
            notifMessageTask += " tomorrow";
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_grapes_white3) //the icon image that appears on the top bar
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.grapes_logo)) //the icon image for the drag down pane
                .setContentTitle("Preserve")
                .setContentText(notifMessageTask);

        //dictate what the clicked notification pending intent sends
        Intent resultIntent = new Intent(context, FridgeActivity.class);
        // The back stack is built from FridgeActivity's declared parents, so pressing Back after
        // opening from the notification walks up the app rather than leaving it.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(FridgeActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder shares one PendingIntent
        // whose extras are overwritten by the newest.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);


        //turn on the notification
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notifID allows the notification to be updated later on.
        mNotificationManager.notify(notifID, mBuilder.build());
    }
}

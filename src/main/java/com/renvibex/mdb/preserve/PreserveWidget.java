package com.renvibex.mdb.preserve;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class PreserveWidget extends AppWidgetProvider {

    public final static String DATA_FETCHED =
            "com.finalproject.mdb.preserve.DATA_FETCHED";

    /**
     * Pushes the bare layout with no list adapter attached.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.preserve_widget);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        Log.d("MESSAGE LOG", "onUpdate got hereeeee yayyyy " + N);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId:appWidgetIds) {

            // Create an Intent to set the RemoteViewsService as the adapter for the ListView
            RemoteViews rv = updateWidgetListView(context,appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId,rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Method which sets the remote adapter for the ListView
     *
     * @param context The context
     * @param appWidgetId  The widget Id for update
     * @return The RemoteViews object to update the widget
     */
    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {
        Log.d("MESSAGE LOG", "updateWidgetListView got hereeeee yayyyy");
        //which layout to show on widget
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.preserve_widget
        );
        //RemoteViews Service needed to provide adapter for ListView
        Intent svcIntent = new Intent(context, WidgetService.class);
        //passing app widget id to that RemoteViews Service
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        //setting a unique Uri to the intent
        svcIntent.setData(Uri.parse(
                svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        //setting adapter to listview of the widget
        remoteViews.setRemoteAdapter(R.id.listViewWidget, svcIntent);
        return remoteViews;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // RemoteFetchService published new foods: each widget reloads its list from ListProvider
        if (DATA_FETCHED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, PreserveWidget.class)), R.id.listViewWidget);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // The uid saved under "userUID" must be written here beforehand; if it is missing, "none"
        // gets passed on to the fetch service.
        SharedPreferences prefs = context.getSharedPreferences("com.finalproject.mdb.preserve", Context.MODE_PRIVATE);

        // Enter relevant functionality for when the first widget is created
        Intent intent = new Intent(context, RemoteFetchService.class);
        intent.putExtra("userUID", prefs.getString("userUID", "none"));

        PendingIntent pending = PendingIntent.getService(context, 0,
                intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels any matching pending alarm first so enabling again does not schedule a second
        // repeating fetch.
        alarm.cancel(pending);

        // Set the alarm here.
        long interval = DateUtils.MINUTE_IN_MILLIS;//one minute interval
        // Fires right away and then every minute; ELAPSED_REALTIME does not wake the
        // device.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(), interval, pending);

    }

    @Override
    public void onDisabled(Context context) {
        // The last widget is gone: cancel the fetch alarm set in onEnabled (extras do not count
        // when the pending intents are matched).
        PendingIntent pending = PendingIntent.getService(context, 0,
                new Intent(context, RemoteFetchService.class), 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
    }
}

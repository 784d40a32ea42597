/*
 * Gives the widget host a ListProvider, built from the application context and the incoming
 * intent, to supply the widget's list rows.
 */
package com.renvibex.mdb.preserve;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        return new ListProvider(getApplicationContext(), intent);
    }
}

/*
 * Feeds the home-screen widget's list from the food list that RemoteFetchService fills. onCreate
 * and each onDataSetChanged copy that shared list, and getCount and getViewAt then read only the
 * copy, so one pass over the rows sees one fixed list.
 */
package com.renvibex.mdb.preserve;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

/**
 * Gives the widget's list one widget_row_view per food that RemoteFetchService published.
 */
public class ListProvider implements RemoteViewsService.RemoteViewsFactory {

    private ArrayList<FoodWidget> listItemList = new ArrayList<>();
    private Context context;

    public ListProvider(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        // Loads the list at once, so the first getCount has rows without waiting for a data
        // change.
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // Copying means later changes to RemoteFetchService.listItemList show up only at the next
        // onDataSetChanged, never halfway through a pass.
        listItemList = new ArrayList<>(RemoteFetchService.listItemList);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return listItemList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        FoodWidget foodWidget = listItemList.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_row_view);
        row.setTextViewText(R.id.subjectNameTextView, foodWidget.foodName);
        row.setTextViewText(R.id.textViewExpirationDate, foodWidget.expirationDate);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when rows move, as hasStableIds reports.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}

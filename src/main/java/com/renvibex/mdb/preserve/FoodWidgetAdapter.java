/*
 * Fills rows of widget_row_view from a list of FoodWidget items. Each row shows the food name and
 * its already formatted expiration date, with no further conversion.
 */
package com.renvibex.mdb.preserve;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FoodWidgetAdapter extends ArrayAdapter<FoodWidget> {

    /**
     * The same list is passed to ArrayAdapter, and getView reads items from it by position.
     */
    ArrayList<FoodWidget> foods = null;
    Context context;
    int resource;


    public FoodWidgetAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<FoodWidget> foods) {
        super(context, resource, foods);
        this.context = context;
        this.resource = resource;
        this.foods = foods;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final FoodWidget foodWidget = foods.get(position);

        // A recycled row is reused as is, and a new one is inflated only when none is offered;
        // both text views are overwritten below, so no old values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.widget_row_view, parent, false);
        }

        TextView foodNameTextView = convertView.findViewById(R.id.subjectNameTextView);
        TextView expirationDate = convertView.findViewById(R.id.textViewExpirationDate);

        foodNameTextView.setText(foodWidget.foodName);
        expirationDate.setText(foodWidget.expirationDate);


        return convertView;
    }
}

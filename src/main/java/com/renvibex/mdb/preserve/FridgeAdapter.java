package com.renvibex.mdb.preserve;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

//FridgeAdapter is a class to control the viewing experience in the RecyclerView, as well as to handle removing items when swiped
public class FridgeAdapter extends RecyclerView.Adapter<FridgeAdapter.CustomViewHolder> {
    //Android Context and the foods to display
    private Context context;
    /**
     * Shares one list with the activity until a search puts a filtered copy here; removals act on
     * whichever list is current.
     */
    protected ArrayList<Food> foodItems;

    private SimpleDateFormat dateFormat;

    //Reference to this adapter
    private FridgeAdapter self;

    protected final static String FOOD = "FOOD";


    //Adapter constructor, takes in the current Activity context and list of foods to display as args
    public FridgeAdapter(Context ctx, ArrayList<Food> foodItems) {
        this.context = ctx;
        this.foodItems = foodItems;
        self = this;
        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    }

    //Method is called on RecyclerView creation to inflate the layout
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.food_card, parent, false);
        //Inflate and return the food card's layout as part of the RecyclerView
        return new CustomViewHolder(v);
    }

    //Method is called to bind the data in our list to the current layout
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Food f = foodItems.get(position);
        // Capitalizes the first letter for display; an empty foodName throws here.
        holder.foodName.setText(f.foodName.substring(0,1).toUpperCase() + f.foodName.substring(1));
        Calendar cal = Calendar.getInstance();
        // The expiry date is the purchase time plus the shelf life, both in milliseconds. For
        // example, 1,000,000,000 plus 86,400,000 (one day) gives a date one day after purchase.
        cal.setTimeInMillis(f.buyTime + f.expirationTime);
        holder.foodExpirationDate.setText(dateFormat.format(cal.getTime()));
        //if the item is expired, make it stands out
        if (cal.getTimeInMillis() <=  Utils.getRoundedDate()) {
            holder.foodExpirationDate.setTypeface(null, Typeface.BOLD);
            holder.foodExpirationDate.setTextColor(Color.parseColor("#E23B3B"));
            holder.card.setCardBackgroundColor(Color.parseColor("#FDE5E5"));
        }
        //if the item is not expired, use normal color
        else {
            // Both branches set every style, so a reused row never keeps the expired colors.
            holder.foodExpirationDate.setTypeface(null, Typeface.NORMAL);
            holder.foodExpirationDate.setTextColor(Color.DKGRAY);
            holder.card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PopupActivity.class);
                // Passes the whole Food object to the popup under the FOOD key.
                intent.putExtra(FOOD, f);
                context.startActivity(intent);
            }
        });
    }

    //Method returns the current size of foodItems
    @Override
    public int getItemCount() {
        return foodItems.size();
    }

    //Method removes the item at the given position from the displayed list
    public void dismissItem(int pos) {
        // Only the shown list changes here; the activity removes the item from the database.
        foodItems.remove(pos);
        notifyItemRemoved(pos);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView foodName;
        TextView foodExpirationDate;

        CardView card;

        public CustomViewHolder(View itemView) {
            super(itemView);
            // Rows are never recycled, so each position gets its own view holder.
            setIsRecyclable(false);
            foodName = itemView.findViewById(R.id.textViewFoodName);
            foodExpirationDate = itemView.findViewById(R.id.textViewExpirationDate);
            card = itemView.findViewById(R.id.cardView);
        }
    }
}

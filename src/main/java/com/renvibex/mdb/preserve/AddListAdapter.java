/*
 * Keeps the editable rows of the add screen in two parallel lists, data (Food) and calendars
 * (chosen date), which addFood and deleteFood keep at the same size and index. Each view holder
 * owns three listeners that remember the row position set in onBindViewHolder. Typing a name
 * writes foodName and, if FridgeActivity.allFoodHashmap knows the name, sets the date from its
 * stored offset. Any change to the date text is parsed back into expirationTime as an offset from
 * Utils.getRoundedDate. The date picker writes the calendar and date text, which triggers that
 * same parse.
 */
package com.renvibex.mdb.preserve;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddListAdapter extends RecyclerView.Adapter<AddListAdapter.CustomViewHolder> {
    private static final String CLASS_NAME = "AddListAdapter";
    /**
     * Index i of data and index i of calendars always describe the same row.
     */
    protected ArrayList<Food> data;
    protected ArrayList<Calendar> calendars;
    private Context context;
    private SimpleDateFormat dateFormat;
    private String ownerID;
    ArrayList<Food> foodSearchSuggestions;

    /**
     * Each given name becomes one row with a tomorrow default date, using ownerID, so it must be
     * assigned before the loop.
     */
    public AddListAdapter(Context context, ArrayList<String> foodNames, String ownerID) {
        this.context = context;
        this.data = new ArrayList<Food>();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.calendars = new ArrayList<Calendar>();
        this.ownerID = ownerID;
        System.out.println(this.ownerID);
        for(String name: foodNames) {
            addFood(name);
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        AutoCompleteTextView name;
        EditText date;
        ImageView delete;
        FoodNameTextListener nameTextListener;
        DateTextListener dateTextListener;
        DateSetListener dateSetListener;

        /**
         * The name and date-set listeners keep this holder so they can rewrite its date field;
         * listeners are attached once per holder, and only their positions change on rebind.
         */
        public CustomViewHolder(View view, FoodNameTextListener nameTextListener, DateTextListener dateTextListener, DateSetListener dateSetListener) {
            super(view);
            name = view.findViewById(R.id.edit_name);
            date = view.findViewById(R.id.edit_date);
            delete = view.findViewById(R.id.delete_add_list_item);
            this.nameTextListener = nameTextListener;
            this.nameTextListener.updateHolder(this);
            this.dateTextListener = dateTextListener;
            this.dateSetListener = dateSetListener;
            this.dateSetListener.setHolder(this);
            name.addTextChangedListener(nameTextListener);
            date.addTextChangedListener(dateTextListener);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_list_item, parent, false);
        return new CustomViewHolder(view, new FoodNameTextListener(), new DateTextListener(), new DateSetListener());
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // Positions are updated before setText below, because setText fires the watchers and they
        // must write into this row's entries.
        holder.nameTextListener.updatePosition(position);
        holder.dateTextListener.updatePosition(position);
        holder.dateSetListener.updatePosition(position);
        final Food food = data.get(holder.getAdapterPosition());
        final Calendar calendar = calendars.get(holder.getAdapterPosition());
        holder.name.setText(food.foodName);
        // Setting this text fires DateTextListener, so binding also recomputes the row's
        // expirationTime from the shown date.
        holder.date.setText(dateFormat.format(calendar.getTime()));

        foodSearchSuggestions = new ArrayList<Food>();


        List<String> foodKeyList = FridgeActivity.foodKeys;



        // Name suggestions come from FridgeActivity.foodKeys.
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, foodKeyList);
        holder.name.setAdapter(adapter);
        // The lookup here uses the lowercased name, while the name watcher looks up the text as
        // typed.
        if(FridgeActivity.allFoodHashmap.containsKey(food.foodName.toLowerCase())) {
            Calendar cal = calendars.get(holder.getAdapterPosition());

            // A stored offset of 5 days yields a date five days after the current rounded date;
            // the new text then updates expirationTime through the date watcher.
            cal.setTimeInMillis(Utils.getRoundedDate() + FridgeActivity.allFoodHashmap.get(food.foodName.toLowerCase()));
            holder.date.setText(dateFormat.format(cal.getTime()));

        }
        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the calendar captured at bind, and the minimum date of
                // tomorrow prevents choosing today or earlier.
                DatePickerDialog dialog = new DatePickerDialog(context, holder.dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMinDate(Utils.getTomorrowRoundedDate());
                dialog.show();

            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current position rather than the one it had
                // when bound; it is unknown until the rows are laid out after a deletion.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    deleteFood(holder.getAdapterPosition());
                }
            }
        });

    }

    /**
     * A new row starts with expirationTime 0 and buyTime equal to the current rounded date; its
     * shown date, and through binding its real offset, comes from the tomorrow calendar.
     */
    public void addFood(String name) {
        System.out.println("HELLO: " + this.ownerID);
        Food newFood = new Food(name, 0L, Utils.getRoundedDate(), this.ownerID);
        data.add(newFood);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Utils.getTomorrowRoundedDate());
        calendars.add(calendar);
        notifyItemInserted(data.size()-1);
    }

    /**
     * notifyDataSetChanged rebinds every row, so the listeners' stored positions are refreshed
     * after later rows shift down by one.
     */
    public void deleteFood(int position) {
        data.remove(position);
        calendars.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }




    private class FoodNameTextListener implements TextWatcher {
        private int position;

        private CustomViewHolder holder;


        public void updatePosition(int position) {
            this.position = position;
        }

        public void updateHolder(CustomViewHolder holder) {
            this.holder = holder;
        }

        public FoodNameTextListener() {}

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The name is stored before the lookup so the Food always matches the field even when
            // no known offset exists.
            data.get(position).foodName = editable.toString();
            if(FridgeActivity.allFoodHashmap.containsKey(editable.toString())) {
                Calendar cal = calendars.get(position);

                // Rewriting the date text here fires DateTextListener, which converts the new date
                // back into expirationTime.
                cal.setTimeInMillis(Utils.getRoundedDate() + FridgeActivity.allFoodHashmap.get(editable.toString()));

                holder.date.setText(dateFormat.format(cal.getTime()));
            }

            }

        }


    private class DateTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        public DateTextListener() {}

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.i(CLASS_NAME, editable.toString());
            // If parsing fails the row keeps its calendar's date; a parsed date becomes the row's
            // calendar date, so a rebind shows it again.
            Date date = calendars.get(position).getTime();
            try {
                date = dateFormat.parse(editable.toString());
                calendars.get(position).setTime(date);
            } catch (ParseException e) {
                Log.i(CLASS_NAME,e.getMessage());
            }
            // Example: a parsed date 3 days after the rounded date gives 3 × 86,400,000 =
            // 259,200,000 ms.
            data.get(position).expirationTime = date.getTime()-Utils.getRoundedDate();
        }
    }

    private class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private int position;
        private CustomViewHolder holder;

        public DateSetListener() {}

        public void updatePosition(int position) {
            this.position = position;
        }

        public void setHolder(CustomViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are 0-based like Calendar.MONTH, so they are stored directly; the
            // setText below then updates expirationTime through the date watcher.
            calendars.get(position).set(Calendar.YEAR, year);
            calendars.get(position).set(Calendar.MONTH, month);
            calendars.get(position).set(Calendar.DAY_OF_MONTH, dayOfMonth);
            holder.date.setText(dateFormat.format(calendars.get(position).getTime()));
        }
    }
}

/*
 * Lets the user change the expiration date of one Food passed in the "FOOD" extra. The date field
 * starts at buyTime plus expirationTime, shown as MM/dd/yyyy. Tapping it opens a date picker whose
 * choice updates the shared calendar. Confirm stores the new expirationTime as calendar millis
 * minus buyTime, writes the Food under its owner's current-food node and the duration under the
 * all-food node keyed by name, then finishes.
 */
package com.renvibex.mdb.preserve;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PopupActivity extends AppCompatActivity {
    private TextView popupFoodView;
    private EditText popupExpirationTime;

    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private DatabaseReference ref;
    private SimpleDateFormat simpleDateFormat;
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private Food food;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        ref =
                FirebaseDatabase.getInstance().getReference().child("/users");
        popupFoodView = findViewById(R.id.popupFoodView);
        popupExpirationTime = findViewById(R.id.popupExpirationTime);
        // Retrieve the selected Food and its information from the starting intent
        food = (Food) getIntent().getSerializableExtra("FOOD");
        simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        calendar = Calendar.getInstance();
        // expirationTime is a duration added to the purchase instant; for example, buyTime 1000
        // and expirationTime 86400000 put the calendar at 86401000 ms.
        calendar.setTimeInMillis(food.buyTime + food.expirationTime);
        popupExpirationTime.setText(simpleDateFormat.format(calendar.getTime()));
        popupExpirationTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // Button that transfers new expiration date to database and finishes activity
        findViewById(R.id.confirm_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushToDatabase();
            }
        });

        dateSetListener =
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day change, so the time of day from the stored
                        // instant is kept in the new expirationTime.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        popupExpirationTime.setText(simpleDateFormat.format(calendar.getTime()));
                    }

                };

        // Upper-cases only the first letter, so "milk" shows as "Milk"; foodName must be at least
        // one character long.
        popupFoodView.setText(food.foodName.substring(0, 1).toUpperCase() + food.foodName.substring(1));
    }

    /**
     * Adds the new expiration date to the database
     */
    private void pushToDatabase() {
        // equals compares the boxed Long, and the field is reassigned only when the picked date
        // differs from the stored one.
        if (!food.expirationTime.equals(calendar.getTimeInMillis() - food.buyTime)) {
            // Moving the date one day later adds 86400000 ms, so an expirationTime of 86400000
            // becomes 172800000.
            food.expirationTime = calendar.getTimeInMillis() - food.buyTime;
        }
        // Adds expiration date to online database
        ref.child(food.ownerID).child(getString(R.string.database_curr_food)).child(food.foodID).setValue(food);
        // Stores only the duration, keyed by foodName, so any foods with the same name share one
        // entry there.
        ref.child(food.ownerID).child(getString(R.string.database_all_food)).child(food.foodName).setValue(food.expirationTime);
        finish();
    }

    /**
     * Shows a datepicker and modifies the Food data accordingly
     */
    private void showDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Earliest selectable date is Utils.getTomorrowRoundedDate, so today and past days cannot
        // be picked.
        dialog.getDatePicker().setMinDate(Utils.getTomorrowRoundedDate());
        dialog.show();
    }
}

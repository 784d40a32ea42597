/*
 * Lets the signed-in user enter a batch of foods, optionally pre-filled from the FOOD_LIST intent
 * extra, and save them. onCreate builds an AddListAdapter over those names. The action-bar save
 * item appends a blank row, while the add_new_btn button runs confirmAdd. confirmAdd writes each
 * valid row to the user's current-food and all-food nodes in Firebase, schedules one or two alarm
 * broadcasts to Scheduler, and removes the row; rejected rows stay on screen with a toast. A
 * notification id counter in default SharedPreferences persists across calls, and FridgeActivity
 * opens once no rows remain.
 */
package com.renvibex.mdb.preserve;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Calendar;

public class AddActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView addFoodItemRecylcerView;
    private AddListAdapter addListAdapter;

    private DatabaseReference databaseRef;

    /**
     * Extra keys put on every scheduled broadcast intent; NOTIF_ID_SHARED_PREFS is instead the
     * preference key holding the next unused notification id.
     */
    protected static final String NOTIF_ID = "NOTIF_ID";
    protected static final String EXPIRE_TODAY = "EXPIRE_TODAY";
    protected static final String FOOD_NAME = "FOOD_NAME";
    protected static final String NOTIF_ID_SHARED_PREFS = "NOTIF_ID_SHARED_PREFS";

    private SharedPreferences sharedPreferences;

    private FirebaseAuth mAuth;
    private FirebaseUser mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        ArrayList<String> nameArray = new ArrayList<>();
        Intent intent = getIntent();
        // The extra is absent when the screen is opened without a list, so the empty list is kept
        // and the adapter starts with no rows.
        if(intent.getStringArrayListExtra("FOOD_LIST")!=null) {
            nameArray = intent.getStringArrayListExtra("FOOD_LIST");
        }

        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        databaseRef = FirebaseDatabase.getInstance().getReference();
        addFoodItemRecylcerView = findViewById(R.id.add_recycler);

        // The user's uid becomes the ownerID stamped on every Food the adapter creates.
        addListAdapter = new AddListAdapter(this, nameArray, mUser.getUid());
        addFoodItemRecylcerView.setLayoutManager(new LinearLayoutManager(this));
        addFoodItemRecylcerView.setAdapter(addListAdapter);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        findViewById(R.id.add_new_btn).setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        // Only add_new_btn is registered with this listener, so the single case needs no break.
        switch(v.getId()) {
            case R.id.add_new_btn:
                confirmAdd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.add_save:
                // Appends a blank row whose date defaults to tomorrow; the call still falls
                // through to super.
                addListAdapter.addFood("");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmAdd() {
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Read once so every food in this batch shares the same base; expirationTime is an offset
        // from it, so the absolute expiry is roundedDate + expirationTime.
        long roundedDate = Utils.getRoundedDate();
        for(int i = 0; i < addListAdapter.data.size(); i++) {
            Food food = addListAdapter.data.get(i);
            // Blank rows are skipped but left in the list, which also keeps the screen open below
            // because the list is not empty.
            if(food.foodName.trim().equals("")) {
                Toast.makeText(this, getString(R.string.empty_food_name), Toast.LENGTH_SHORT).show();
                continue;
            }

            // Removes '#', newline, '.', '$', '[' and ']'; Firebase Realtime Database keys cannot
            // contain the first group, and the name becomes a child key below, so any name that
            // changed is rejected.
            if(!food.foodName.replaceAll("[#\\n\\.\\$\\[\\]]", "").equals(food.foodName)) {
                Toast.makeText(this, getString(R.string.special_characters), Toast.LENGTH_SHORT).show();
                continue;
            }

            // push() makes a unique key for the current-food entry, whereas the all-food entry is
            // keyed by name, so re-adding a name overwrites its stored offset.
            String id = databaseRef.push().getKey();
            databaseRef.child("users").child(mUser.getUid()).child(getString(R.string.database_curr_food)).child(id).setValue(food);
            databaseRef.child("users").child(mUser.getUid()).child(getString(R.string.database_all_food)).child(food.foodName).setValue(food.expirationTime);
            Calendar cal = Calendar.getInstance();
            // Day-before alarm time: an offset of 3 days puts expiry at roundedDate + 3 days and
            // this alarm at roundedDate + 2 days.
            cal.setTimeInMillis(food.expirationTime+roundedDate);
            cal.add(Calendar.DATE,-1);

            // Re-read for each food because it is saved after every food, so the next iteration
            // continues from the updated value.
            int notifId = sharedPreferences.getInt(NOTIF_ID_SHARED_PREFS, 0);

            // With an offset of exactly one day this time equals roundedDate, so only the day-of
            // alarm is set.
            if(cal.getTimeInMillis()>roundedDate) {
                Intent dayBeforeIntent = new Intent(getApplicationContext(), Scheduler.class);
                dayBeforeIntent.putExtra(FOOD_NAME, food.foodName);
                dayBeforeIntent.putExtra(EXPIRE_TODAY, false);
                dayBeforeIntent.putExtra(NOTIF_ID, notifId);
                // The counter is the request code, so each alarm gets its own PendingIntent
                // instead of matching an earlier one that differs only in extras.
                PendingIntent dayBeforePending = PendingIntent.getBroadcast(getApplicationContext(), notifId, dayBeforeIntent, 0);
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), dayBeforePending);
                ++notifId;
            }

            Intent dayOfIntent = new Intent(getApplicationContext(), Scheduler.class);
            dayOfIntent.putExtra(FOOD_NAME, food.foodName);
            dayOfIntent.putExtra(EXPIRE_TODAY, true);
            dayOfIntent.putExtra(NOTIF_ID, notifId);
            PendingIntent dayOfPending = PendingIntent.getBroadcast(getApplicationContext(), notifId, dayOfIntent, 0);
            // The day-of alarm fires at the expiry instant itself and is always scheduled.
            alarmManager.set(AlarmManager.RTC_WAKEUP, food.expirationTime + roundedDate, dayOfPending);
            ++notifId;

            sharedPreferences.edit().putInt(NOTIF_ID_SHARED_PREFS, notifId).apply();
            // Removes the row from both adapter lists.
            addListAdapter.deleteFood(i);
            // The item was removed, so the next one now sits at the same index
            i--;
        }

        // Go back to FridgeActivity once foods are added
        if(addListAdapter.data.size() == 0) {
            Intent intent = new Intent(getApplicationContext(), FridgeActivity.class);
            startActivity(intent);
        }

    }

}

package com.renvibex.mdb.preserve;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads the user's foods, or the whole fridge's, from the database, publishes them in
 * listItemList, and broadcasts DATA_FETCHED.
 */
public class RemoteFetchService extends Service {

    /**
     * Static list that other classes read; it is cleared and refilled on each populateWidget call.
     */
    public static ArrayList<FoodWidget> listItemList = new ArrayList<>();
    private int appWidgetId = 0;
    private String remoteJsonUrl = "https://files.example/2013/07/widgetlist.key";

    private DatabaseReference mainRef;

    private DatabaseReference userRef;

    private String userUID;

    private ArrayList<Food> mFoodItems = new ArrayList<>();

    /** listener on the whole database, removed once the service is destroyed **/
    private ValueEventListener mainListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        }
        // A null userUID makes the child(userUID) lookups below throw.
        userUID = intent.getStringExtra("userUID");
        fetchDataFromWeb();
        // If the process is killed before the fetch stops the service, it is started again with
        // this same intent, never with a null one.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainRef.removeEventListener(mainListener);
    }

    private void fetchDataFromWeb() {
        // A start while the service still runs replaces the listener of the one before.
        if (mainListener != null) {
            mainRef.removeEventListener(mainListener);
        }

         mainRef = FirebaseDatabase.getInstance().getReference();
         userRef = FirebaseDatabase.getInstance().getReference().child("/users").child(userUID);

        // Listener on the whole root, so every change anywhere in the database runs this again
        // until the service is destroyed; the widget's alarm starts it again each minute.
        mainRef.addValueEventListener(mainListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mFoodItems.clear();
                if (dataSnapshot.child("users").child(userUID).hasChild("fridge_id")) {
                    String fridge_id = dataSnapshot.child("/users").child(userUID).child("fridge_id").getValue(String.class);
                    // Collects the current foods of every member uid in the fridge list, tagging
                    // each with its owner and key.
                    ArrayList<String> arrOfUsers = dataSnapshot.child("/fridges").child(fridge_id).getValue(Utils.memberListType);
                    // The member list may not be written yet, right after a fridge_id is set.
                    if (arrOfUsers != null)
                for (int i = 0; i < arrOfUsers.size(); i++){
                    DataSnapshot foods = dataSnapshot.child("/users").child(arrOfUsers.get(i)).child("curr_food");
                    for(DataSnapshot food : foods.getChildren()) {
                        Food temp = food.getValue(Food.class);
                        temp.ownerID = arrOfUsers.get(i);
                        temp.foodID = food.getKey();
                        mFoodItems.add(temp);
                        // Sorts and publishes after each food, so the widget list grows step by
                        // step as the loop runs.
                        Collections.sort(mFoodItems);
                        populateWidget();
                    }
                }

                } else {
                    System.out.println("jb");
                    // With no fridge the widget lists only the user's own foods, read from the same
                    // snapshot, so each root change rebuilds the list once.
                    for (DataSnapshot food : dataSnapshot.child("/users").child(userUID).child(getString(R.string.database_curr_food)).getChildren()) {
                        Food foodItem = food.getValue(Food.class);
                        foodItem.foodID = food.getKey();
                        mFoodItems.add(foodItem);
                    }
                    Collections.sort(mFoodItems);
                }

                    // Also publishes when the fridge holds no foods, so the widget is cleared.
                    populateWidget();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void populateWidget() {
        listItemList.clear();
        ArrayList<FoodWidget> foodWidget = new ArrayList<>();
        for (Food item : mFoodItems) {
            foodWidget.add(item.toFoodWidget());

        }
        listItemList.addAll(foodWidget);
        Intent widgetUpdateIntent = new Intent();
        widgetUpdateIntent.setAction(PreserveWidget.DATA_FETCHED);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        sendBroadcast(widgetUpdateIntent);

        // Stops the service after each publish; once it is destroyed, the next alarm fetches again.
        this.stopSelf();
    }


}

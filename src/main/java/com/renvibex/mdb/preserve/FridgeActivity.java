package com.renvibex.mdb.preserve;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renvibex.mdb.preserve.OCR.OcrCaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lists the foods shared through the user's fridge, or only the user's own foods when no fridge_id
 * is set, and removes swiped items once the user confirms.
 */
public class FridgeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /** list view, auth and database references **/
    private RecyclerView currFoodRecyclerView;
    private FirebaseAuth mAuth;
    private FirebaseUser mUser;
    private DatabaseReference mainRef;
    private DatabaseReference userRef;

    /** foods read from the database **/
    private ArrayList<Food> mFoodItems = new ArrayList<>();

    /** adapter showing the foods in the recyclerview **/
    private FridgeAdapter mFridgeAdapter;

    /** all food entries of the user, keyed by their database key **/
    public static HashMap<String, Long> allFoodHashmap = new HashMap<>();

    /** all food keys in an arraylist **/
    public static ArrayList<String> foodKeys = new ArrayList<>();

    /** listener on the user's own curr_food, added once while no fridge_id is set **/
    private ChildEventListener currFoodListener;

    /** listeners on the whole database and on the user's all_food, removed when the screen ends **/
    private ValueEventListener mainListener;
    private ChildEventListener allFoodListener;

    /** context for showing the alert dialog **/
    private Context context;

    /** buttons and textview **/
    TextView emailDrawerTitle;
    private FloatingActionButton camera;
    private FloatingActionButton manual_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mUser is used without a null check below, so a signed-in user is required before this
        // activity starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fridge);

        //toolbar and navigation stuff + currentclass label
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation handler compares against this name to avoid opening the screen that is
        // already shown.
        Utils.currentClass = getClass().getSimpleName();
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        context = this;

        // drop down menu when clicking the three bar
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // drop down menu nav bar
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // put foods to a recyclerview
        currFoodRecyclerView = findViewById(R.id.recylcerView);
        currFoodRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        //Retrieves the values of fridge based on user id and group fridge if necessary
        userRef = FirebaseDatabase.getInstance().getReference().child("/users").child(mUser.getUid());
        mainRef = FirebaseDatabase.getInstance().getReference();

        // clear out the global list of food keys
        foodKeys.clear();
        allFoodHashmap.clear();

        // get all the food objects
        // from every user sharing the fridge, or from the current user only
        mainRef.addValueEventListener(mainListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When a fridge_id is present, every member's curr_food is read straight from this
                // snapshot; otherwise a child listener is attached to the user's own list.
                if (dataSnapshot.child("users").child(mUser.getUid()).hasChild("fridge_id")) {
                    // Get fridge_id from user
                    String fridge_id = dataSnapshot.child("/users").child(mUser.getUid()).child("fridge_id").getValue(String.class);

                    // Retrieve all people sharing that same fridge, and retrieve all foods for each person
                    ArrayList<String> arrOfUsers = dataSnapshot.child("/fridges").child(fridge_id).getValue(Utils.memberListType);
                    if (arrOfUsers != null) {
                        // The list is rebuilt from the full snapshot on every change, so clearing
                        // first keeps foods from repeating.
                        mFoodItems.clear();
                        for (int i = 0; i < arrOfUsers.size(); i++) {
                            DataSnapshot foods = dataSnapshot.child("/users").child(arrOfUsers.get(i)).child("curr_food");
                            for (DataSnapshot food : foods.getChildren()) {
                                Food temp = food.getValue(Food.class);
                                // ownerID records whose curr_food list holds the item, so a delete
                                // removes it from that user's list and not the viewer's.
                                temp.ownerID = arrOfUsers.get(i);
                                temp.foodID = food.getKey();
                                mFoodItems.add(temp);
                                // Sorting and notifying also run once per food; the final order
                                // is the same.
                                Collections.sort(mFoodItems);
                                mFridgeAdapter.notifyDataSetChanged();
                            }
                        }
                        // also shown when no member has a food left
                        mFridgeAdapter.notifyDataSetChanged();
                    }
                }
                else if (currFoodListener == null) {
                    // The child listener on the user's own list is added only once per screen, so
                    // each child fires its callbacks once.
                    currFoodListener = new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            Food foodItem = dataSnapshot.getValue(Food.class);
                            // The key is copied into foodID because onChildChanged and the delete
                            // dialog find items by this id.
                            foodItem.foodID = dataSnapshot.getKey();
                            mFoodItems.add(foodItem);
                            Collections.sort(mFoodItems);
                            mFridgeAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                            Food foodItem = dataSnapshot.getValue(Food.class);
                            foodItem.foodID = dataSnapshot.getKey();
                            for (int i = 0; i < mFoodItems.size(); i++) {
                                // Only the first entry with a matching id is replaced; the item is
                                // put back at the same index before the list is sorted again.
                                if (mFoodItems.get(i).foodID.equals(foodItem.foodID)) {
                                    mFoodItems.remove(i);
                                    if(!mFoodItems.contains(foodItem)) {
                                        mFoodItems.add(i, foodItem);
                                    }
                                    break;
                                }
                            }

                            Collections.sort(mFoodItems);
                            mFridgeAdapter.notifyDataSetChanged();
                            // After an edit the activity restarts itself, so every list is rebuilt
                            // from the database.
                            finish();
                            startActivity(getIntent());
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            // After a remove the activity restarts rather than taking the item out
                            // of mFoodItems here.
                            finish();
                            startActivity(getIntent());
                            mFridgeAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    };
                    userRef.child(getString(R.string.database_curr_food)).addChildEventListener(currFoodListener);
                }
                // ask the widget to refresh with the ids of all its instances
                Intent intent = new Intent(FridgeActivity.this, PreserveWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids = AppWidgetManager.getInstance(getApplication())
                        .getAppWidgetIds(new ComponentName(getApplication(), PreserveWidget.class));
                // The widget refresh code reads the ids of the instances to update from this
                // extra.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(intent);
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Fills the static map and key list from the user's all_food node; removals are not
        // handled, so a deleted key stays in both until the activity is recreated.
        userRef.child(getString(R.string.database_all_food)).addChildEventListener(allFoodListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                allFoodHashmap.put(dataSnapshot.getKey(), dataSnapshot.getValue(Long.class));
                // Added without checking for duplicates; the clear in onCreate is what keeps one
                // copy per key.
                foodKeys.add(dataSnapshot.getKey());
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                allFoodHashmap.put(dataSnapshot.getKey(), dataSnapshot.getValue(Long.class));
                // The map already holds the new value; the key list is only rewritten in place, so
                // its order stays the same.
                for (int i = 0 ; i < foodKeys.size(); i++) {
                    if (foodKeys.get(i).equals(dataSnapshot.getKey())) {
                        foodKeys.remove(i);
                        foodKeys.add(i, dataSnapshot.getKey());
                        break;
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Created after the listeners are registered; their callbacks arrive later, on the main
        // thread, after onCreate returns, so the adapter exists by then.
        mFridgeAdapter = new FridgeAdapter(this, mFoodItems);
        currFoodRecyclerView.setAdapter(mFridgeAdapter);

        // camera and manual add buttons
        camera = findViewById(R.id.camera);
        camera.setOnClickListener(this);
        manual_add = findViewById(R.id.manual_add);
        manual_add.setOnClickListener(this);
        mFridgeAdapter.notifyDataSetChanged();

        /** swipe support (ask for confirmation before removing the swiped item) **/
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false turns off drag reordering; only swiping is handled.
                return false;
            }

            @Override
            //if the direction is correct(left or right) show deletedialog
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The callback was built with only LEFT and RIGHT as swipe directions, so this
                // check always passes.
                if (direction == ItemTouchHelper.LEFT || direction == ItemTouchHelper.RIGHT) {
                    try {
                        showDeleteDialog(viewHolder);
                    }
                    // log the error if unable to find
                    catch (NullPointerException e) {
                        e.printStackTrace();
                        // A null pointer while opening the dialog becomes a RuntimeException with
                        // its own message, so the app still crashes.
                        throw new RuntimeException(getString(R.string.runtime_error_swipe));
                    }
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(currFoodRecyclerView);
    }

    // show a alert dialog for user to confirm detlete
    private void showDeleteDialog(final RecyclerView.ViewHolder viewHolder) {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.alert_dialog_delete_title))
                .setMessage(getString(R.string.alert_dialog_delete_msg))


                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads from the adapter's list, which may be the search-filtered copy, so
                        // the position matches what is on screen.
                        final Food toRemove = mFridgeAdapter.foodItems.get(viewHolder.getAdapterPosition());
                        // The item is deleted under its owner's node, which may belong to another
                        // member of the shared fridge.
                        mainRef.child("users").child(toRemove.ownerID).child(getString(R.string.database_curr_food)).child(toRemove.foodID).removeValue();
                        // Removes the row from the displayed list right away, without waiting for
                        // the database callback.
                        mFridgeAdapter.dismissItem(viewHolder.getAdapterPosition());
                    }
                })

                // restore the swiped item and close the dialog
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A full refresh draws the swiped row back into place.
                        mFridgeAdapter.notifyDataSetChanged();
                        dialog.cancel();
                    }
                })
                .setIcon(R.drawable.ic_warning_black_24dp)
                .setCancelable(false)
                .show();
    }

    // if camera or manual add button is clicked on, go to corresponding page
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.manual_add:
                Intent intent = new Intent(getApplicationContext(), AddActivity.class);
                startActivity(intent);
                break;
            case R.id.camera:
                Intent intent2 = new Intent(getApplicationContext(), OcrCaptureActivity.class);
                startActivity(intent2);
                break;
        }
    }

    // a finished screen, also one that restarted itself, gets no more database calls
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainRef.removeEventListener(mainListener);
        userRef.child(getString(R.string.database_all_food)).removeEventListener(allFoodListener);
        if (currFoodListener != null) {
            userRef.child(getString(R.string.database_curr_food)).removeEventListener(currFoodListener);
        }
    }

    //if back is pressed, close the drawer or ask whether to exit the app
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Utils.displayExitAlert(this,getString(R.string.alert_dialog_leave), getString(R.string.alert_dialog_leave_confirm));
        }
    }

    //handle navigation menu and search
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fridge, menu);

        // Navigation menu to show email
        emailDrawerTitle = findViewById(R.id.titleText);
        emailDrawerTitle.setText(mUser.getEmail());

        //show the search option
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        //filter as you type, keeping the foods whose name begins with the query
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query puts back the full list itself, not a copy, so later changes to
                // mFoodItems show up again.
                if (newText.equals("")) {
                    mFridgeAdapter.foodItems = mFoodItems;
                    mFridgeAdapter.notifyDataSetChanged();
                }
                else {
                    // Filtering works on a copy so mFoodItems keeps every item. For example, the
                    // query "ap" keeps "Apple" and "apricot" but drops "grape".
                    ArrayList<Food> copy = new ArrayList<>();
                    copy.addAll(mFoodItems);
                    int i = 0;
                    // i only moves forward when an item is kept, because a removal shifts the next
                    // item into slot i.
                    while (i < copy.size()) {
                        if (!copy.get(i).foodName.toLowerCase().startsWith(newText.toLowerCase())) {
                            copy.remove(i);
                        }
                        else {
                            i++;
                        }
                    }
                    mFridgeAdapter.foodItems = copy;
                    mFridgeAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    //handle navigation menu options
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.about:
                if (!Utils.currentClass.equals("AboutActivity")) {
                    Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.kitchen:
                if (!Utils.currentClass.equals("FridgeActivity")) {
                    Intent intent = new Intent(getApplicationContext(), FridgeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.groups:
                if (!Utils.currentClass.equals("GroupActivity")) {
                    Intent intent1 = new Intent(getApplicationContext(), GroupActivity.class);
                    startActivity(intent1);
                }
                break;
            // go back to loginActivity
            case R.id.logout:
                // Signs out before going to login; this activity stays on the back stack.
                LoginActivity.signOut();
                Intent intent2 = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent2);
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}

/*
 * Lets a signed-in user create a fridge group or join one by code, and sends anyone already in a
 * group on to NewGroupActivity. onCreate builds Firebase references to the user's node under users
 * and to the fridges node. It then wires the two buttons and the navigation drawer and calls
 * checkFridgeID, which reads the user node once. Creating a group writes fridge_id on the user and
 * a one-member list under fridges. Joining reads all fridges once, checks the typed code, and adds
 * the uid to that fridge's member list. Drawer items open other screens, skipping the one named in
 * Utils.currentClass.
 */
package com.renvibex.mdb.preserve;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class GroupActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    TextView emailDrawerTitle;

    Button buttonCreateGroup;

    Button buttonJoinGroup;

    TextView currentGroupCode;

    EditText joinGroup;

    private DatabaseReference mainRef;

    private DatabaseReference userRef;

    private DatabaseReference fridgeRef;

    private FirebaseAuth mAuth;

    private FirebaseUser mUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Records this screen's simple name, here "GroupActivity", so that
        // onNavigationItemSelected can skip starting the screen that is already current.
        Utils.currentClass = getClass().getSimpleName();


        // Initialize Firebase Authentication and database references
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        mainRef = FirebaseDatabase.getInstance().getReference();
        // Needs a signed-in user, because mUser is dereferenced here and again inside later
        // callbacks and menu setup.
        userRef = FirebaseDatabase.getInstance().getReference().child("/users").child(mUser.getUid());
        fridgeRef = FirebaseDatabase.getInstance().getReference().child("/fridges");

        buttonCreateGroup = findViewById(R.id.buttonCreateGroup);
        buttonJoinGroup = findViewById(R.id.buttonJoinGroup);
        joinGroup = findViewById(R.id.editTextEnterFridgeCode);
        buttonCreateGroup.setOnClickListener(this);
        buttonJoinGroup.setOnClickListener(this);

        // Sideview navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The read in checkFridgeID is asynchronous, so this screen appears first and
        // NewGroupActivity is started on top of it only when the read returns with a fridge_id.
        checkFridgeID();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);
        //Add user's email to the top of the navigation list
        emailDrawerTitle = findViewById(R.id.titleText);
        // The drawer's title shows the signed-in user's email each time the options menu is built.
        emailDrawerTitle.setText(mUser.getEmail());
        return true;
    }

    @Override
    public void onClick(View v) {
        // One intent to NewGroupActivity serves both buttons. Create starts it at once, while join
        // hands it to joinGroup, which starts it only when the code exists.
        Intent intent = new Intent(getApplicationContext(), NewGroupActivity.class);
        switch(v.getId()) {
            case R.id.buttonCreateGroup:
                createGroup();
                // The setValue calls in createGroup are asynchronous, so NewGroupActivity starts
                // without waiting for those writes to finish.
                startActivity(intent);
                break;
            case R.id.buttonJoinGroup:
                joinGroup(intent);
                break;
        }
    }

    /**
     * Checks if the user belongs to a fridge_id, and if so, move on.
     */
    public void checkFridgeID() {
        // A single-value listener reads users/<uid> once and is then dropped. onCancelled does
        // nothing, so a failed read simply leaves the user on this screen.
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("fridge_id")) {
                    Intent intent = new Intent(getApplicationContext(), NewGroupActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Creates a new group whose fridge_id is the first six characters of the user's uid
     */
    public void createGroup(){
        // The code is the first six characters of the uid; for example, a uid starting "k3Jd9Q"
        // gives the code k3Jd9Q. The member list written at fridges/<code> holds only this uid and
        // replaces whatever was stored at that path.
        userRef.child("fridge_id").setValue(mUser.getUid().substring(0, 6));
        ArrayList<String> arrOfUsers = new ArrayList<>();
        arrOfUsers.add(mUser.getUid());
        mainRef.child("fridges").child(mUser.getUid().substring(0,6)).setValue(arrOfUsers);
    }

    /**
     * Joins the fridge with fridge_id entered in the text box
     */
    public void joinGroup(final Intent intent){
        // Reads the whole fridges node once. The text box is read inside the callback, so the code
        // used is whatever it holds when the data arrives.
        fridgeRef.addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The typed text must match a fridge key exactly, including case, or the user is
                // only shown a toast.
                if (dataSnapshot.hasChild(joinGroup.getText().toString())) {
                    userRef.child("fridge_id").setValue(joinGroup.getText().toString());
                    // Utils.memberListType lets Firebase turn the stored member list back into an
                    // ArrayList<String>.
                    ArrayList<String> arrOfUsers = dataSnapshot.child(joinGroup.getText().toString()).getValue(Utils.memberListType);
                    // The contains check keeps the uid from appearing twice when a user joins a
                    // fridge they already belong to.
                    if(!arrOfUsers.contains(mUser.getUid())){
                        arrOfUsers.add(mUser.getUid());
                    }
                    // The whole list from this snapshot is written back, replacing the stored list
                    // rather than appending to it.
                    fridgeRef.child(joinGroup.getText().toString()).setValue(arrOfUsers);
                    startActivity(intent);
                } else {
                    // For an unknown code, fridge_id on the user is left unchanged and no screen
                    // is started.
                    Toast.makeText(getApplicationContext(), "Error: Code Does Not Exist", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No action-bar items are handled here, so every item falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch(id) {
            case R.id.about:
                // Each case compares against Utils.currentClass, so choosing the screen already
                // showing only closes the drawer. For example, Groups does nothing here unless
                // another screen has since changed the name.
                if (!Utils.currentClass.equals("AboutActivity")) {
                    Intent intent = new Intent(getApplicationContext(),
                            AboutActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.kitchen:
                if (!Utils.currentClass.equals("FridgeActivity")) {
                    Intent intent = new Intent(getApplicationContext(),
                            FridgeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.groups:
                if (!Utils.currentClass.equals("GroupActivity")) {
                    Intent intent = new Intent(getApplicationContext(),
                            GroupActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.logout:
                // Logout always signs out and opens LoginActivity, with no current-screen check.
                LoginActivity.signOut();
                Intent intent = new Intent(getApplicationContext(),
                        LoginActivity.class);
                startActivity(intent);
                break;
        }

        // The drawer closes after every selection, including items that started nothing.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise it starts FridgeActivity and shows the
        // leave-confirmation alert, hosted by this activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent(getApplicationContext(), FridgeActivity.class);
            startActivity(intent);
            Utils.displayExitAlert(GroupActivity.this, getString(R.string.alert_dialog_leave),
                    getString(R.string.alert_dialog_leave_confirm));
        }
    }
}

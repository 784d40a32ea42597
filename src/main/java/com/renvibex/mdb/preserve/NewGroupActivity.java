/*
 * Shows the signed-in user's group code and lets them leave the group. onCreate builds references
 * to the user node, the fridges node and the root, wires the leave button, and calls checkFridgeID
 * to fill the code field from a single read. Leaving reads the whole database once, removes
 * fridge_id from the user and rewrites that fridge's member list without this uid. Meanwhile
 * onClick returns to GroupActivity straight away. Back always goes to FridgeActivity.
 */
package com.renvibex.mdb.preserve;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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

public class NewGroupActivity extends AppCompatActivity implements View.OnClickListener {

    TextView currentGroupCode;

    Button buttonLeaveGroup;

    private DatabaseReference mainRef;

    private DatabaseReference userRef;

    private DatabaseReference fridgeRef;

    private FirebaseAuth mAuth;

    private FirebaseUser mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);

        // Initialize Firebase Authentication and database references
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();

        mainRef = FirebaseDatabase.getInstance().getReference();
        userRef = FirebaseDatabase.getInstance().getReference().child("/users").child(mUser.getUid());
        fridgeRef = FirebaseDatabase.getInstance().getReference().child("/fridges");

        currentGroupCode = findViewById(R.id.currentGroupCode);
        buttonLeaveGroup = findViewById(R.id.buttonLeaveGroup);
        buttonLeaveGroup.setOnClickListener(this);

        checkFridgeID();

    }

    public void checkFridgeID() {
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("fridge_id")) {
                    String fridge_id = dataSnapshot.child("fridge_id").getValue(String.class);
                    currentGroupCode.setText(fridge_id);
                } else {
                    // With no fridge_id, the field shows the code createGroup would use, such as
                    // k3Jd9Q for a uid starting that way, although nothing is written here.
                    currentGroupCode.setText(mUser.getUid().substring(0, 6));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void leaveGroup(){
        // Reads the whole root once, so the user's fridge_id and the fridge's member list come
        // from the same snapshot.
        mainRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.child("users").child(mUser.getUid()).hasChild("fridge_id")) {
                    String fridge_id = dataSnapshot.child("users").child(mUser.getUid()).child("fridge_id").getValue(String.class);
                    // The removal is asynchronous; the member list below is still taken from the
                    // snapshot read before it.
                    userRef.child("fridge_id").removeValue();
                    ArrayList<String> arrOfUsers = dataSnapshot.child("fridges").child(fridge_id).getValue(Utils.memberListType);
                    // remove(Object) drops the first entry equal to this uid, and the shortened
                    // list then replaces the stored one under that fridge code.
                    arrOfUsers.remove(mUser.getUid());
                    fridgeRef.child(fridge_id).setValue(arrOfUsers);
                } else {
                    Toast.makeText(getApplicationContext(), "Error: User not currently in group", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getApplicationContext(), GroupActivity.class);
        switch(view.getId()) {
            case R.id.buttonLeaveGroup:
                leaveGroup();
                // leaveGroup only starts a read, so GroupActivity opens before the removal has
                // happened.
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts FridgeActivity; this activity does not call finish here.
        Intent intent = new Intent(getApplicationContext(), FridgeActivity.class);
        startActivity(intent);
    }
}

package com.renvibex.mdb.preserve;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Says what the app does.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Utils.currentClass = getClass().getSimpleName();
    }

    @Override
    public void onBackPressed() {
        // Back goes to a new fridge view, which sets currentClass again, as NewGroupActivity does.
        Intent intent = new Intent(getApplicationContext(), FridgeActivity.class);
        startActivity(intent);
    }
}

/*
 * Signs a user up or in with email and password through Firebase Auth. Both buttons share one
 * click handler, and the button's id picks which call is made. On success the user's uid is saved
 * in shared preferences and the fridge screen opens; on failure the exception's message is shown
 * as a toast.
 */
package com.renvibex.mdb.preserve;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The app's start: signs a user up or in, saves the uid for the widget, and opens the fridge.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText email;
    private EditText password;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.sign_up).setOnClickListener(this);
    }

    /**
     * Static so other code can end the session without this screen; the tests call it between two
     * users so that the next sign-up gets a new account.
     */
    public static void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Override
    public void onClick(View v) {
        // The email is trimmed but the password is kept as typed, so spaces count as part of it.
        String emailText = email.getText().toString().trim();
        String passwordText = password.getText().toString();
        // Checked after trimming, so an email of only spaces counts as empty and no auth call is
        // made.
        if (emailText.equals("") || passwordText.equals("")) {
            Toast.makeText(this, getString(R.string.empty_login), Toast.LENGTH_SHORT).show();
            return;
        }
        // Any view other than sign_up signs in, so the login button needs no id check of its own.
        Task<AuthResult> task = v.getId() == R.id.sign_up
                ? mAuth.createUserWithEmailAndPassword(emailText, passwordText)
                : mAuth.signInWithEmailAndPassword(emailText, passwordText);
        // Passing the activity ties the listener to it, so the Tasks API drops it when the
        // activity stops.
        task.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // PreserveWidget.onEnabled reads the uid here
                    getSharedPreferences("com.finalproject.mdb.preserve", MODE_PRIVATE).edit()
                            .putString("userUID", task.getResult().getUser().getUid()).apply();
                    // The login screen is not finished here, so it stays under the fridge screen
                    // in the back stack.
                    startActivity(new Intent(getApplicationContext(), FridgeActivity.class));
                } else {
                    // Firebase's own message is shown, for example for a wrong password or an
                    // email already in use.
                    Toast.makeText(LoginActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}

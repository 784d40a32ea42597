package com.renvibex.mdb.preserve;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would: the launcher first, then each screen that a screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static int users;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** the screen that the given one started last, started as Android would */
    static <T extends Activity> T next(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return start(activityClass, intent);
    }

    static LoginActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renvibex.mdb.preserve");
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return start(LoginActivity.class, intent);
    }

    static void logIn(LoginActivity login, String email, String password, int button) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(button).performClick();
        idle();
    }

    /** a new user, signed up from the start, on the fridge screen */
    static FridgeActivity newUser() {
        LoginActivity login = launch();
        logIn(login, "user" + (++users) + "@example.com", "secret1", R.id.sign_up);
        return next(login, FridgeActivity.class);
    }
}

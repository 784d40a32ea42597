/*
 * Base of the app tests, run with Robolectric. start builds an activity through its full setup and
 * records its controller in screens; next follows the intent a screen started, checks its class,
 * starts it with start, and destroys the screen it came from if that one is finishing. The other
 * helpers sign up numbered users through the login screen, write foods straight into the database,
 * read list rows once laid out, choose dates in the latest date picker and format dates counted
 * from today's midnight.
 */
package com.renvibex.mdb.preserve;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;


import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would: the launcher first, then each screen that a screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One day in ms, 86,400,000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    static int users;
    /** each screen started and not yet destroyed, with what drives its life */
    static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    protected static void idle() {
        // Runs all work queued on the main looper, so posted callbacks have run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<T> screen = Robolectric.buildActivity(activityClass, intent).setup();
        screens.put(screen.get(), screen);
        idle();
        return screen.get();
    }

    /** the screen that the given one started last, started as Android would; a finished one then ends */
    protected static <T extends Activity> T next(Activity from, Class<T> activityClass) {
        // getNextStartedActivity removes the intent it returns, so a later call answers only for
        // screens started after this one, which the assertNull checks rely on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        T activity = start(activityClass, intent);
        // Only a finishing screen is ended, and only one recorded in screens, so none is destroyed
        // twice.
        if (from.isFinishing() && screens.containsKey(from)) {
            screens.remove(from).pause().stop().destroy();
            idle();
        }
        return activity;
    }

    static LoginActivity launch() {
        // The manifest's launcher entry, which must be the login screen.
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

    /** a new user signed up from the start; the fridge screen is started but not shown yet */
    static LoginActivity signUp() {
        LoginActivity login = launch();
        logIn(login, "user" + (++users) + "@example.com", "secret1", R.id.sign_up);
        return login;
    }

    protected static FridgeActivity newUser() {
        return next(signUp(), FridgeActivity.class);
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** a food of the signed-in user that expires the given number of days from today */
    static void addFood(String name, int days) {
        // push adds a food under a new key of the signed-in user's curr_food; for 2 days it passes
        // 172,800,000 together with today's midnight.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid()).child("curr_food").push()
                .setValue(new Food(name, days * DAY, Utils.getRoundedDate(), uid()));
    }

    /** the rows laid out once their animations end, each "name date" */
    static List<String> rows(Activity activity, int list) {
        // Waits a second of looper time so item animations end and removed rows leave the layout
        // before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView.LayoutManager shown = ((RecyclerView) activity.findViewById(list)).getLayoutManager();
        List<String> rows = new ArrayList<>();
        // Counts only laid-out children, so rows scrolled off the screen are not listed.
        for (int i = 0; i < shown.getChildCount(); i++) {
            View row = shown.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.textViewFoodName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textViewExpirationDate)).getText());
        }
        return rows;
    }

    static void pickDate(int days) {
        Calendar day = Calendar.getInstance();
        // Counted from today's midnight, so the picked day is exactly days ahead of today, in
        // local time.
        day.setTimeInMillis(Utils.getRoundedDate() + days * DAY);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, as the date picker's do, so the value passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirms the picker as the user would, which hands the date to the screen that opened
        // it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String date(int days, String pattern) {
        // Formats that day's midnight with the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(Utils.getRoundedDate() + days * DAY));
    }
}

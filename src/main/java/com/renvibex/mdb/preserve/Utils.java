package com.renvibex.mdb.preserve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.firebase.database.GenericTypeIndicator;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shared state and helpers of the screens: the screen shown, the type of a fridge's member list,
 * today's and tomorrow's midnight, and the exit question.
 */
public class Utils {

    /** simple name of the screen shown, so the drawer doesn't open it again **/
    public static String currentClass = "";

    /** type of the member list stored under /fridges/{fridge_id} **/
    public static final GenericTypeIndicator<ArrayList<String>> memberListType = new GenericTypeIndicator<ArrayList<String>>() {};

    // today at local midnight, in ms
    public static long getRoundedDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // tomorrow at local midnight, in ms
    public static long getTomorrowRoundedDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getRoundedDate());
        cal.add(Calendar.DATE, 1);
        return cal.getTimeInMillis();
    }

    // ask whether to leave the app: yes closes every screen, no stays
    public static void displayExitAlert(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}

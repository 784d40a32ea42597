/*
 * Drives AddActivity through its views, either from the fridge's manual add button or started
 * straight with a FOOD_LIST extra as the scanner sends it. The tests check that saved foods reach
 * the fridge list, which reminder alarms are set and what their notifications say, how blank or
 * special names are held back with a toast, that a delete tapped on a stale row is ignored, and
 * that earlier foods suggest a name and date only to their own user.
 */
package com.renvibex.mdb.preserve;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddActivityTest extends AppTest {

    /**
     * Returns the laid-out child view at that index, not the adapter item, so after a delete the
     * index can point at a different food.
     */
    private static View row(AddActivity add, int position) {
        return ((RecyclerView) add.findViewById(R.id.add_recycler)).getChildAt(position);
    }

    /**
     * Opens AddActivity from the fridge, clicks add_save to get a first row to fill, gives it the
     * name and a date the given number of days from today, then taps add_new_btn to save; the
     * AddActivity is returned so its started screen and alarms can be read.
     */
    private static AddActivity addFromFridge(FridgeActivity fridge, String name, int days) {
        fridge.findViewById(R.id.manual_add).performClick();
        AddActivity add = next(fridge, AddActivity.class);
        shadowOf(add).clickMenuItem(R.id.add_save);
        idle();
        ((EditText) row(add, 0).findViewById(R.id.edit_name)).setText(name);
        row(add, 0).findViewById(R.id.edit_date).performClick();
        pickDate(days);
        add.findViewById(R.id.add_new_btn).performClick();
        idle();
        return add;
    }

    /**
     * Alarms set through AlarmManager, as Robolectric records them.
     */
    static List<ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void savedFoodIsListedAndRemindedTheDayBeforeAndTheDayOf() throws Exception {
        // Milk for 3 days shows as "Milk" with the date in MM/dd/yyyy form.
        AddActivity add = addFromFridge(newUser(), "milk", 3);
        FridgeActivity fridge = next(add, FridgeActivity.class);
        assertEquals(asList("Milk " + date(3, "MM/dd/yyyy")), rows(fridge, R.id.recylcerView));

        List<ScheduledAlarm> alarms = alarms(add);
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            // Sending each alarm's PendingIntent does what the alarm would do when it fires, which
            // posts the notifications read below.
            alarm.operation.send();
        }
        idle();
        // Expiry is today's midnight + 3 days, so the day before is + 2 days and the day of is + 3
        // days.
        assertEquals(asList(Utils.getRoundedDate() + 2 * DAY, Utils.getRoundedDate() + 3 * DAY),
                asList(alarms.get(0).getTriggerAtMs(), alarms.get(1).getTriggerAtMs()));
        List<String> texts = new ArrayList<>();
        NotificationManager notifications = (NotificationManager) add.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            texts.add(shadowOf(notification).getContentText().toString());
            Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
            // Tapping either notification opens the fridge screen.
            assertEquals(FridgeActivity.class.getName(), opened.getComponent().getClassName());
        }
        assertTrue(texts.containsAll(asList("Just a reminder that your milk will expire tomorrow",
                "Just a reminder that your milk will expire today")));
    }

    @Test
    public void oneDayOfShelfLifeGetsOnlyTheDayOfReminder() {
        AddActivity add = addFromFridge(newUser(), "tea", 1);
        List<ScheduledAlarm> alarms = alarms(add);
        // With 1 day, the day before would be today's midnight, and only the day-of alarm at today
        // + 1 day is set.
        assertEquals(1, alarms.size());
        assertEquals(Utils.getRoundedDate() + DAY, alarms.get(0).getTriggerAtMs());
    }

    @Test
    public void blankOrSpecialNamesStayWithTheirMessage() {
        newUser();
        // " " is blank and "milk.2" holds a '.', while "bread" is valid and, with no date chosen,
        // keeps the default of tomorrow.
        Intent intent = new Intent().putStringArrayListExtra("FOOD_LIST", new ArrayList<>(asList(" ", "bread", "milk.2")));
        AddActivity add = start(AddActivity.class, intent);
        add.findViewById(R.id.add_new_btn).performClick();
        idle();
        assertTrue(ShadowToast.showedToast(add.getString(R.string.empty_food_name)));
        assertTrue(ShadowToast.showedToast(add.getString(R.string.special_characters)));
        // Bread is saved and leaves the list, while the two rejected rows stay with their toasts.
        assertEquals(2, ((RecyclerView) add.findViewById(R.id.add_recycler)).getAdapter().getItemCount());
        // The screen stays open while any row is rejected.
        assertNull(shadowOf(add).getNextStartedActivity());
        // The one alarm is bread's, which expires tomorrow and so gets only the day-of reminder.
        assertEquals(1, alarms(add).size());
    }

    @Test
    public void aDeleteTappedBeforeTheRowsAreLaidOutAgainIsLeftOut() {
        newUser();
        Intent intent = new Intent().putStringArrayListExtra("FOOD_LIST", new ArrayList<>(asList("bread", "milk", "tea")));
        AddActivity add = start(AddActivity.class, intent);
        // The milk row's view is taken before anything is deleted, so its delete button below
        // belongs to a row that is now out of date.
        View milk = row(add, 1);
        row(add, 0).findViewById(R.id.delete_add_list_item).performClick();
        // Tapped before the list lays out again after bread's delete, so it is ignored and milk
        // and tea remain.
        milk.findViewById(R.id.delete_add_list_item).performClick();
        idle();
        assertEquals(2, ((RecyclerView) add.findViewById(R.id.add_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void anEarlierFoodSuggestsItsNameAndShelfLife() {
        FridgeActivity fridge = next(addFromFridge(newUser(), "milk", 5), FridgeActivity.class);
        fridge.findViewById(R.id.manual_add).performClick();
        AddActivity add = next(fridge, AddActivity.class);
        shadowOf(add).clickMenuItem(R.id.add_save);
        idle();
        AutoCompleteTextView name = row(add, 0).findViewById(R.id.edit_name);
        // The suggestion keeps the name as typed, in lower case, though the fridge shows "Milk".
        assertEquals("milk", name.getAdapter().getItem(0));
        name.setText("milk");
        // Typing a known name fills in its earlier shelf life, 5 days from today, in yyyy-MM-dd
        // form.
        assertEquals(date(5, "yyyy-MM-dd"), ((EditText) row(add, 0).findViewById(R.id.edit_date)).getText().toString());
    }

    @Test
    public void aUserSignedInAfterAnotherGetsNoDateFromTheOthersFoods() {
        addFromFridge(newUser(), "honey", 5);
        newUser();
        Intent intent = new Intent().putStringArrayListExtra("FOOD_LIST", new ArrayList<>(asList("HONEY")));
        AddActivity add = start(AddActivity.class, intent);
        // Tomorrow is the default, so the other user's honey and its 5 days are not used, whatever
        // the case of the name.
        assertEquals(date(1, "yyyy-MM-dd"), ((EditText) row(add, 0).findViewById(R.id.edit_date)).getText().toString());
    }
}

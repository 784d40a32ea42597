/*
 * Drives FridgeActivity for users signed up fresh. The tests check that foods are listed soonest
 * first with today's in red, that search keeps names beginning with the query in any case, that a
 * swipe deletes only once confirmed, that saving a date in PopupActivity restarts the fridge just
 * once, that foods written while the list is shown appear once each, and what the drawer's About
 * entry and the back button do.
 */
package com.renvibex.mdb.preserve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FridgeActivityTest extends AppTest {

    /**
     * A row as rows() reports it, with the date in MM/dd/yyyy; callers pass the capitalized name
     * the list shows.
     */
    static String row(String name, int days) {
        return name + " " + date(days, "MM/dd/yyyy");
    }

    /**
     * Color of the date text on the laid-out child at that index.
     */
    private static int dateColor(FridgeActivity fridge, int position) {
        RecyclerView list = fridge.findViewById(R.id.recylcerView);
        return ((TextView) list.getChildAt(position).findViewById(R.id.textViewExpirationDate)).getCurrentTextColor();
    }

    static void swipeAndAnswer(FridgeActivity fridge, int position, int button) {
        RecyclerView list = fridge.findViewById(R.id.recylcerView);
        // The first item decoration of the list is read as an ItemTouchHelper, and its mCallback
        // field gives the swipe callback called below in place of a drag.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        callback.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A swipe shows the delete question first, whatever answer follows.
        assertEquals(fridge.getString(R.string.alert_dialog_delete_msg), shadowOf(dialog).getMessage());
        // BUTTON_POSITIVE deletes and BUTTON_NEGATIVE keeps the food.
        dialog.getButton(button).performClick();
        idle();
    }

    /** taps the first food and saves a date the given number of days from today; the popup */
    static PopupActivity changeFirstDate(FridgeActivity fridge, int days) {
        ((RecyclerView) fridge.findViewById(R.id.recylcerView)).getChildAt(0).performClick();
        // Tapping a food opens PopupActivity, which shows that food and its date.
        PopupActivity popup = next(fridge, PopupActivity.class);
        popup.findViewById(R.id.popupExpirationTime).performClick();
        pickDate(days);
        // Confirming closes the popup and, as the tests after it show, starts the fridge again.
        popup.findViewById(R.id.confirm_change).performClick();
        idle();
        return popup;
    }

    @Test
    public void listsFoodsSoonestFirstWithTheExpiredInRed() {
        LoginActivity login = signUp();
        // Written before the fridge starts, so the first load of the list already holds these
        // foods.
        addFood("milk", 5);
        addFood("apple", 1);
        addFood("yogurt", 0);
        FridgeActivity fridge = next(login, FridgeActivity.class);
        // Sorted by expiry, soonest first: 0, 1 and then 5 days.
        assertEquals(asList(row("Yogurt", 0), row("Apple", 1), row("Milk", 5)), rows(fridge, R.id.recylcerView));
        // Today's food has its date in #E23B3B; tomorrow's is Color.DKGRAY.
        assertEquals(Color.parseColor("#E23B3B"), dateColor(fridge, 0));
        assertEquals(Color.DKGRAY, dateColor(fridge, 1));
    }

    @Test
    public void searchKeepsTheFoodsWhoseNameBeginsWithTheText() {
        LoginActivity login = signUp();
        addFood("apple", 1);
        addFood("grape", 2);
        addFood("Apricot", 3);
        FridgeActivity fridge = next(login, FridgeActivity.class);
        SearchView search = (SearchView) ((Toolbar) fridge.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // "aP" keeps Apple and Apricot, so case is ignored and grape, which does not begin with
        // it, is dropped.
        search.setQuery("aP", false);
        idle();
        assertEquals(asList(row("Apple", 1), row("Apricot", 3)), rows(fridge, R.id.recylcerView));
        // An empty query brings all three foods back.
        search.setQuery("", false);
        idle();
        assertEquals(3, rows(fridge, R.id.recylcerView).size());
    }

    @Test
    public void swipeDeletesOnlyOnceConfirmed() {
        LoginActivity login = signUp();
        addFood("milk", 1);
        addFood("bread", 2);
        FridgeActivity fridge = next(login, FridgeActivity.class);
        // Answering no keeps both rows as they were.
        swipeAndAnswer(fridge, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(asList(row("Milk", 1), row("Bread", 2)), rows(fridge, R.id.recylcerView));

        swipeAndAnswer(fridge, 0, DialogInterface.BUTTON_POSITIVE);
        // Answering yes finishes this fridge screen, and the one started after it lists only
        // bread.
        assertTrue(fridge.isFinishing());
        assertEquals(asList(row("Bread", 2)), rows(next(fridge, FridgeActivity.class), R.id.recylcerView));
    }

    @Test
    public void tappingAFoodSavesANewDate() {
        LoginActivity login = signUp();
        addFood("milk", 2);
        FridgeActivity fridge = next(login, FridgeActivity.class);
        // Milk moves from 2 to 4 days; the popup showed its name as "Milk".
        PopupActivity popup = changeFirstDate(fridge, 4);
        assertEquals("Milk", ((TextView) popup.findViewById(R.id.popupFoodView)).getText().toString());
        assertTrue(popup.isFinishing());
        assertEquals(asList(row("Milk", 4)), rows(next(fridge, FridgeActivity.class), R.id.recylcerView));
    }

    @Test
    public void foodsWrittenWhileShownAreListedOnceAndAnEditRestartsOnce() {
        FridgeActivity fridge = newUser();
        addFood("melon", 2);
        idle();
        addFood("plums", 3);
        idle();
        // Each food written while the list is shown appears once, in expiry order.
        assertEquals(asList(row("Melon", 2), row("Plums", 3)), rows(fridge, R.id.recylcerView));
        changeFirstDate(fridge, 4);
        FridgeActivity restarted = next(fridge, FridgeActivity.class);
        // Null means the edit started the fridge just once, since the earlier intent was already
        // taken by next.
        assertNull(shadowOf(fridge).getNextStartedActivity());
        // the ended screen takes no part in the next edit
        changeFirstDate(restarted, 5);
        next(restarted, FridgeActivity.class);
        // The first screen started nothing more, though it was the one the earlier edit came from.
        assertNull(shadowOf(fridge).getNextStartedActivity());
    }

    @Test
    public void drawerOpensAboutAndBackAsksBeforeLeaving() {
        FridgeActivity fridge = newUser();
        NavigationView drawer = fridge.findViewById(R.id.nav_view);
        // Selecting About from the drawer opens AboutActivity, which records its simple name in
        // Utils.currentClass.
        drawer.getMenu().performIdentifierAction(R.id.about, 0);
        AboutActivity about = next(fridge, AboutActivity.class);
        assertEquals("AboutActivity", Utils.currentClass);
        about.onBackPressed();
        // Back from About opens a new fridge screen instead of returning to the old one.
        fridge = next(about, FridgeActivity.class);

        fridge.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(fridge.getString(R.string.alert_dialog_leave_confirm), shadowOf(dialog).getMessage());
        // No keeps the fridge screen open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(fridge.isFinishing());
        fridge.onBackPressed();
        // Yes finishes the screen through finishAffinity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(fridge.isFinishing());
    }
}

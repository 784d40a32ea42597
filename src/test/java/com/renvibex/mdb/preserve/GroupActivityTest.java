/*
 * Covers shared fridges with two users signed up one after another, with signOut in between. One
 * user creates a fridge and gets a code, a second joins with that code, and the tests check the
 * code's form, the error for an unknown code, that members see each other's foods and can edit and
 * delete them, and that leaving shows only the user's own foods again.
 */
package com.renvibex.mdb.preserve;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.renvibex.mdb.preserve.FridgeActivityTest.row;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupActivityTest extends AppTest {

    /**
     * Opens the groups screen from the fridge's drawer.
     */
    static GroupActivity openGroups(FridgeActivity fridge) {
        ((NavigationView) fridge.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.groups, 0);
        return next(fridge, GroupActivity.class);
    }

    /**
     * The fridge code as NewGroupActivity shows it.
     */
    private static String code(NewGroupActivity group) {
        return ((TextView) group.findViewById(R.id.currentGroupCode)).getText().toString();
    }

    /** a first user with milk creates a fridge; its code */
    private static String createFridge() {
        LoginActivity login = signUp();
        addFood("milk", 1);
        GroupActivity groups = openGroups(next(login, FridgeActivity.class));
        // A user in no fridge stays on the groups screen instead of being sent on.
        assertNull(shadowOf(groups).getNextStartedActivity());
        groups.findViewById(R.id.buttonCreateGroup).performClick();
        String code = code(next(groups, NewGroupActivity.class));
        // Signing out lets the next signUp make a second, separate account.
        LoginActivity.signOut();
        return code;
    }

    /** a second user with bread joins the fridge of the given code */
    private static NewGroupActivity join(String code) {
        LoginActivity login = signUp();
        addFood("bread", 2);
        GroupActivity groups = openGroups(next(login, FridgeActivity.class));
        ((EditText) groups.findViewById(R.id.editTextEnterFridgeCode)).setText(code);
        // A valid code opens NewGroupActivity, which shows the joined fridge's code.
        groups.findViewById(R.id.buttonJoinGroup).performClick();
        idle();
        return next(groups, NewGroupActivity.class);
    }

    @Test
    public void creatingAFridgeShowsTheFirstSixCharactersOfTheUid() {
        LoginActivity login = launch();
        logIn(login, "owner@example.com", "secret1", R.id.sign_up);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        GroupActivity groups = openGroups(next(login, FridgeActivity.class));
        groups.findViewById(R.id.buttonCreateGroup).performClick();
        // The code is the first 6 characters of the creating user's uid.
        assertEquals(uid.substring(0, 6), code(next(groups, NewGroupActivity.class)));
    }

    @Test
    public void joiningByCodeSharesBothUsersFoodsEditedUnderTheirOwner() {
        String code = createFridge();
        LoginActivity login = signUp();
        GroupActivity groups = openGroups(next(login, FridgeActivity.class));
        ((EditText) groups.findViewById(R.id.editTextEnterFridgeCode)).setText("nosuch");
        // An unknown code shows an error toast and opens nothing.
        groups.findViewById(R.id.buttonJoinGroup).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("Error: Code Does Not Exist"));
        assertNull(shadowOf(groups).getNextStartedActivity());
        LoginActivity.signOut();

        NewGroupActivity joined = join(code);
        assertEquals(code, code(joined));
        joined.onBackPressed();
        FridgeActivity shared = next(joined, FridgeActivity.class);
        // The shared list holds the creator's milk and the joiner's bread, soonest first.
        assertEquals(asList(row("Milk", 1), row("Bread", 2)), rows(shared, R.id.recylcerView));

        FridgeActivityTest.changeFirstDate(shared, 3);
        // Milk at 3 days now comes after bread at 2 days.
        assertEquals(asList(row("Bread", 2), row("Milk", 3)), rows(shared, R.id.recylcerView));
        // Position 1 is milk after the reorder, and confirming removes it.
        FridgeActivityTest.swipeAndAnswer(shared, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList(row("Bread", 2)), rows(shared, R.id.recylcerView));
        // the other member removes the last food
        FirebaseDatabase.getInstance().getReference().child("users").child(uid()).child("curr_food").removeValue();
        idle();
        // The list empties without the screen restarting.
        assertEquals(asList(), rows(shared, R.id.recylcerView));
    }

    @Test
    public void leavingShowsTheUsersOwnFoodsAgain() {
        NewGroupActivity joined = join(createFridge());
        joined.onBackPressed();
        GroupActivity groups = openGroups(next(joined, FridgeActivity.class));
        // Already in a fridge, the groups screen goes straight on to NewGroupActivity.
        NewGroupActivity group = next(groups, NewGroupActivity.class);
        group.findViewById(R.id.buttonLeaveGroup).performClick();
        idle();
        groups = next(group, GroupActivity.class);
        // After leaving, the groups screen stays put, as for a user in no fridge.
        assertNull(shadowOf(groups).getNextStartedActivity());
        // Calls the drawer handler with a fake menu item for the kitchen entry.
        groups.onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.kitchen));
        // Only the joiner's own bread is listed once they have left.
        assertEquals(asList(row("Bread", 2)), rows(next(groups, FridgeActivity.class), R.id.recylcerView));
    }
}

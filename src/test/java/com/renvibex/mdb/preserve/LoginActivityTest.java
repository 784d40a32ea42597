/*
 * Drives the login screen through a refused sign-up, a sign-up, a failed sign-in and a sign-in,
 * checking the toasts, the screen started next, the fridge's title and the saved user id. The
 * second test logs out from the fridge's drawer. Accounts persist between steps, so signing out
 * only clears the current user.
 */
package com.renvibex.mdb.preserve;

import android.view.MenuItem;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void signUpThenSignInOpensTheFridgeWithTheEmail() {
        LoginActivity login = launch();
        // An empty password is refused before any account is made, which is why the same email can
        // be signed up on the next step.
        logIn(login, "ann@example.com", "", R.id.sign_up);
        assertEquals(login.getString(R.string.empty_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        logIn(login, "ann@example.com", "secret1", R.id.sign_up);
        next(login, FridgeActivity.class);
        LoginActivity.signOut();

        // A wrong password shows the auth service's own failure message, word for word, as the
        // toast, and no screen is started.
        logIn(login, "ann@example.com", "wrong", R.id.login);
        assertEquals("The password is invalid.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login, "ann@example.com", "secret1", R.id.login);
        FridgeActivity fridge = next(login, FridgeActivity.class);
        assertEquals("ann@example.com", ((TextView) fridge.findViewById(R.id.titleText)).getText().toString());
        // The signed-in user's uid must be stored under "userUID" in this preferences file.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                login.getSharedPreferences("com.finalproject.mdb.preserve", 0).getString("userUID", null));
    }

    @Test
    public void logOutFromTheDrawer() {
        FridgeActivity fridge = newUser();
        // The drawer's handler is called directly with an item that carries the logout id, so no
        // drawer has to be opened.
        fridge.onNavigationItemSelected(new RoboMenuItem(R.id.logout));
        next(fridge, LoginActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}

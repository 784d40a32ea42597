/*
 * Stand-in for Firebase's sign-in service, which is not served here: accounts live in memory, in
 * this process only. Each call answers with a finished Task of play-services-tasks.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final String UID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Unlike Firebase, which rejects passwords under six characters and badly formed emails with
     * FirebaseAuthException subclasses, this stub accepts any password and email, and its failures
     * are plain Exceptions.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        StringBuilder uid = new StringBuilder();
        while (uid.length() < 28) {
            uid.append(UID_CHARACTERS.charAt(random.nextInt(UID_CHARACTERS.length())));
        }
        users.put(email, new FirebaseUser(uid.toString(), email));
        passwords.put(email, password);
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        final FirebaseUser user = users.get(email);
        if (user == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this email."));
        }
        if (!passwords.get(email).equals(password)) {
            return Tasks.forException(new Exception("The password is invalid."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }
}

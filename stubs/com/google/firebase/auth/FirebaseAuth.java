// Stand-in for Firebase Auth: in-memory accounts for this process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> byEmail = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> byCredential = new HashMap<>();
    private FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return current;
    }

    public synchronized String getUid() {
        return current == null ? null : current.getUid();
    }

    public synchronized void signOut() {
        current = null;
    }

    /**
     * Accounts live only in these maps for this process, and each task is already complete when
     * returned; the library is asynchronous and keeps accounts on its servers.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        check(email, password);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("The email address is badly formatted.");
        if (byEmail.containsKey(email)) return fail("The email address is already in use by another account.");
        if (password.length() < 6) return fail("The given password is invalid. [ Password should be at least 6 characters ]");
        FirebaseUser user = new FirebaseUser(email);
        byEmail.put(email, user);
        passwords.put(email, password);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        check(email, password);
        if (!byEmail.containsKey(email)) return fail("There is no user record corresponding to this identifier. The user may have been deleted.");
        if (!password.equals(passwords.get(email))) return fail("The password is invalid or the user does not have a password.");
        return signIn(byEmail.get(email));
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(null));
    }

    /**
     * Any token is accepted, and an unseen one makes a new account; the library verifies it with
     * the provider.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = byCredential.get(credential.key);
        if (user == null) byCredential.put(credential.key, user = new FirebaseUser(null));
        return signIn(user);
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        FirebaseUser owner = byCredential.get(credential.key);
        if (owner != null) return fail(owner == user ? "User has already been linked to the given provider."
                : "This credential is already associated with a different user account.");
        byCredential.put(credential.key, user);
        return Tasks.forResult(new AuthResult(user));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        current = user;
        return Tasks.forResult(new AuthResult(user));
    }

    private static void check(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty())
            throw new IllegalArgumentException("Given String is empty or null");
    }

    private static Task<AuthResult> fail(String message) {
        return Tasks.forException(new Exception(message));
    }
}

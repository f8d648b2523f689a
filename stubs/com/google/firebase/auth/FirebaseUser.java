// Stand-in for Firebase Auth's FirebaseUser: an in-memory account with a generated uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseUser {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final String uid;
    private final String email;

    FirebaseUser(String email) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 28; i++) b.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        this.uid = b.toString();
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Sends no email in this stub and always succeeds, unlike Firebase, which emails a
     * verification link to the user.
     */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }
}

// Stand-in for Firebase Auth's AuthCredential: a provider token that names one account.
package com.google.firebase.auth;

public class AuthCredential {
    final String key;

    AuthCredential(String provider, String token) {
        this.key = provider + ":" + token;
    }
}

// Stand-in for Cloud Firestore's FirebaseFirestoreException: the error type of failed Firestore calls.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}

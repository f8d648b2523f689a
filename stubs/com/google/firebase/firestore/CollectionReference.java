// Stand-in for Cloud Firestore's CollectionReference: a collection path of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Objects;

public class CollectionReference extends Query {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(String path) {
        super(path, new ArrayList<>(), null, Direction.ASCENDING, Long.MAX_VALUE);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + Objects.requireNonNull(id, "Provided document path must not be null."));
    }

    /**
     * The task is already finished on return here, while in Firebase it completes when the server
     * accepts the write.
     */
    public Task<DocumentReference> add(Object data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        DocumentReference doc = document(id.toString());
        doc.set(data);
        return Tasks.forResult(doc);
    }
}

// Stand-in for Cloud Firestore's DocumentReference: reads, writes and watches one document of the in-memory store.
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Mapper;

import java.util.Map;

public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this.path + "/" + path);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public Task<Void> set(Object data) {
        FirebaseFirestore.write(path, fields(data), false);
        return Tasks.forResult(null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        FirebaseFirestore.write(path, fields(data), true);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        synchronized (FirebaseFirestore.class) {
            Map<String, Object> doc = FirebaseFirestore.read(path);
            if (doc == null) return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
            Object v = Mapper.toPlain(value);
            // The field name is used as one literal key, while Firebase reads dots in it as a path
            // to a nested field.
            doc.put(field, v instanceof FieldValue ? ((FieldValue) v).apply(doc.get(field)) : v);
            FirebaseFirestore.write(path, doc, false);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        FirebaseFirestore.write(path, null, false);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return FirebaseFirestore.listen(this::snapshot, listener);
    }

    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<DocumentSnapshot> listener) {
        // The activity is ignored, so the listener stays attached, while Firebase removes it when
        // the activity stops.
        return addSnapshotListener(listener);
    }

    private DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, FirebaseFirestore.read(path));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(Object data) {
        Object plain = Mapper.toPlain(data);
        if (!(plain instanceof Map)) throw new IllegalArgumentException("Invalid data. Data must be a Map or a custom object, but it was: " + data);
        return (Map<String, Object>) plain;
    }
}

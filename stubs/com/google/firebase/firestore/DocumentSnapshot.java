// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of one document's fields at read time.
package com.google.firebase.firestore;

import com.google.firebase.Mapper;

import java.util.Arrays;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) Mapper.toPlain(data);
    }

    public Object get(String field) {
        // Dots in the field name are not followed into nested maps here, as they are in Firebase.
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Mapper.toObject(data, valueType);
    }

    Object state() {
        return Arrays.asList(reference.path, data);
    }
}

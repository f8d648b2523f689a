// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of the tree at one path at read time.
package com.google.firebase.database;

import com.google.firebase.Mapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lacks Firebase's getPriority() and getValue(GenericTypeIndicator); every read walks the node
 * captured when this snapshot was made.
 */
public class DataSnapshot {
    private final DatabaseReference reference;
    private final Object node;

    DataSnapshot(DatabaseReference reference, Object node) {
        this.reference = reference;
        this.node = node;
    }

    public String getKey() {
        return reference.getKey();
    }

    public DatabaseReference getRef() {
        return reference;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return FirebaseDatabase.out(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return node == null ? null : Mapper.toObject(getValue(), valueType);
    }

    public DataSnapshot child(String path) {
        Object n = node;
        for (String s : path.split("/"))
            if (!s.isEmpty()) n = n instanceof Map ? ((Map<?, ?>) n).get(s) : null;
        return new DataSnapshot(reference.child(path), n);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map) {
            List<String> keys = new ArrayList<>();
            for (Object k : ((Map<?, ?>) node).keySet()) keys.add((String) k);
            keys.sort(FirebaseDatabase.KEY_ORDER);
            for (String k : keys) out.add(child(k));
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}

// Stand-in for Cloud Firestore: one in-memory document store for this process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.Mapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private static final List<Registration> registrations = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        // The path is not checked here, while Firebase throws when a collection path has an even
        // number of segments.
        return new CollectionReference(path);
    }

    /** Test hook: drops every document and every listener. */
    public static synchronized void clearAll() {
        docs.clear();
        registrations.clear();
    }

    @SuppressWarnings("unchecked")
    static synchronized Map<String, Object> read(String path) {
        return (Map<String, Object>) Mapper.toPlain(docs.get(path));
    }

    static synchronized List<String> documents(String collection) {
        List<String> out = new ArrayList<>();
        for (String p : docs.subMap(collection + "/", collection + "/\uffff").keySet())
            if (p.indexOf('/', collection.length() + 1) < 0) out.add(p);
        return out;
    }

    /** Writes fields into a document (null deletes it); FieldValue sentinels are resolved against the old values. */
    static synchronized void write(String path, Map<String, Object> fields, boolean keepOld) {
        if (fields == null) {
            docs.remove(path);
        } else {
            Map<String, Object> doc = keepOld && docs.containsKey(path) ? read(path) : new HashMap<>();
            merge(doc, fields);
            docs.put(path, doc);
        }
        for (Registration r : new ArrayList<>(registrations)) r.check();
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> fields) {
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object old = into.get(e.getKey()), v = e.getValue();
            if (v instanceof Map && old instanceof Map) merge((Map<String, Object>) old, (Map<String, Object>) v);
            else into.put(e.getKey(), v instanceof FieldValue ? ((FieldValue) v).apply(old) : v);
        }
    }

    static synchronized ListenerRegistration listen(Supplier<?> snapshot, EventListener<?> listener) {
        Registration r = new Registration(snapshot, listener);
        registrations.add(r);
        r.check();
        return r;
    }

    private static final class Registration implements ListenerRegistration {
        private final Supplier<?> snapshot;
        @SuppressWarnings("rawtypes")
        private final EventListener listener;
        private Object last = new Object();
        private volatile boolean live = true;

        Registration(Supplier<?> snapshot, EventListener<?> listener) {
            this.snapshot = snapshot;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        void check() {
            Object s = snapshot.get();
            Object state = s instanceof QuerySnapshot ? ((QuerySnapshot) s).state() : ((DocumentSnapshot) s).state();
            if (state.equals(last)) return;
            last = state;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (live) listener.onEvent(s, null);
            });
        }

        @Override
        public void remove() {
            live = false;
            synchronized (FirebaseFirestore.class) {
                registrations.remove(this);
            }
        }
    }
}

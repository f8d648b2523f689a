// Stand-in for Firebase Realtime Database: one in-memory JSON tree for this process, reached from every URL.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.Mapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Map<String, Object> root = new HashMap<>();
    private static final List<Registration> registrations = new ArrayList<>();

    /** Key order of the real service: 32-bit integer keys numerically first, then other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        // Only the URL's path is used and any host is accepted, unlike Firebase, which throws when
        // the URL names another database.
        String path = URI.create(url).getPath();
        return path == null ? getReference() : getReference(path);
    }

    /** Test hook: empties the tree and drops every listener. */
    public static synchronized void clearAll() {
        root.clear();
        registrations.clear();
    }

    /**
     * Keys are not validated in this stub, while Firebase throws on paths containing '.', '#',
     * '$', '[' or ']'.
     */
    static String join(String path, String child) {
        StringBuilder b = new StringBuilder(path);
        for (String s : child.split("/"))
            if (!s.isEmpty()) b.append(b.length() == 0 ? "" : "/").append(s);
        return b.toString();
    }

    static synchronized Object read(String path) {
        // Always reports connected here, unlike Firebase, where this path turns false while the
        // client is offline.
        if (path.equals(".info/connected")) return Boolean.TRUE;
        Object node = root;
        for (String s : path.split("/"))
            if (!s.isEmpty()) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return Mapper.toPlain(node instanceof Map && ((Map<?, ?>) node).isEmpty() ? null : node);
    }

    /** Writes each path's value (null removes it), then tells the listeners at, above or below a written path. */
    @SuppressWarnings("unchecked")
    static synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object value = normalize(Mapper.toPlain(e.getValue()));
            if (value == null && read(e.getKey()) == null) continue;
            String[] keys = e.getKey().isEmpty() ? new String[0] : e.getKey().split("/");
            if (keys.length == 0) {
                root.clear();
                if (value instanceof Map) root.putAll((Map<String, Object>) value);
                continue;
            }
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                parents.add(node);
                if (!(node.get(keys[i]) instanceof Map)) node.put(keys[i], new HashMap<String, Object>());
                node = (Map<String, Object>) node.get(keys[i]);
            }
            if (value != null) node.put(keys[keys.length - 1], value);
            else node.remove(keys[keys.length - 1]);
            for (int i = keys.length - 2; i >= 0 && node.isEmpty(); i--) {
                node = parents.get(i);
                node.remove(keys[i]);
            }
        }
        for (Registration r : new ArrayList<>(registrations))
            for (String p : values.keySet())
                if (related(r.reference.path, p)) {
                    r.check();
                    break;
                }
    }

    static synchronized void listen(DatabaseReference reference, ValueEventListener listener) {
        Registration r = new Registration(reference, listener);
        registrations.add(r);
        r.check();
    }

    static synchronized void unlisten(String path, ValueEventListener listener) {
        for (Registration r : new ArrayList<>(registrations))
            if (r.listener == listener && r.reference.path.equals(path)) {
                r.live = false;
                registrations.remove(r);
            }
    }

    /** Plain value to tree form: lists become maps keyed "0".."n-1", empty containers and nulls vanish, whole doubles become Long. */
    private static Object normalize(Object o) {
        if (o instanceof List) {
            Map<String, Object> m = new HashMap<>();
            List<?> l = (List<?>) o;
            for (int i = 0; i < l.size(); i++) m.put(String.valueOf(i), l.get(i));
            o = m;
        }
        if (o instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) m.put((String) e.getKey(), v);
            }
            return m.isEmpty() ? null : m;
        }
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 9.007199254740992E15)
            return ((Double) o).longValue();
        return o;
    }

    /** Tree form to what getValue() returns: maps with array-like integer keys become lists. */
    static Object out(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        int max = -1;
        for (Object k : m.keySet()) {
            Integer i = intKey((String) k);
            max = i == null || i < 0 || max == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(max, i);
        }
        if (max < 2 * m.size()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i <= max; i++) l.add(out(m.get(String.valueOf(i))));
            return l;
        }
        Map<String, Object> r = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) r.put((String) e.getKey(), out(e.getValue()));
        return r;
    }

    private static Integer intKey(String k) {
        try {
            return String.valueOf(Integer.parseInt(k)).equals(k) ? Integer.parseInt(k) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private static final class Registration {
        final DatabaseReference reference;
        final ValueEventListener listener;
        private Object last = new Object();
        volatile boolean live = true;

        Registration(DatabaseReference reference, ValueEventListener listener) {
            this.reference = reference;
            this.listener = listener;
        }

        void check() {
            Object value = read(reference.path);
            if (Objects.equals(value, last)) return;
            last = value;
            DataSnapshot snapshot = new DataSnapshot(reference, value);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (live) listener.onDataChange(snapshot);
            });
        }
    }
}

// Stand-in for Cloud Firestore's Query: filters, sorts and limits a collection of the in-memory store.
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Mapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    private final List<Predicate<Map<String, Object>>> filters;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(String path, List<Predicate<Map<String, Object>>> filters, String orderField, Direction direction, long limit) {
        this.path = path;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        Object v = Mapper.toPlain(value);
        return where(d -> d.containsKey(field) && same(d.get(field), v), orderField, direction, limit);
    }

    public Query whereIn(String field, List<?> values) {
        if (values == null || values.isEmpty()) throw new IllegalArgumentException("Invalid Query. A non-empty array is required for 'in' filters.");
        List<?> vs = (List<?>) Mapper.toPlain(values);
        return where(d -> d.containsKey(field) && vs.stream().anyMatch(v -> same(d.get(field), v)), orderField, direction, limit);
    }

    public Query orderBy(String field, Direction direction) {
        return where(d -> d.containsKey(field), field, direction, limit);
    }

    /**
     * Zero or negative limits are accepted in this stub, while Firebase throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        return where(d -> true, orderField, direction, limit);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.listen(this::snapshot, listener);
    }

    /**
     * The activity is ignored, so the listener is not removed when the activity stops, as it is in
     * Firebase.
     */
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(listener);
    }

    private Query where(Predicate<Map<String, Object>> filter, String orderField, Direction direction, long limit) {
        List<Predicate<Map<String, Object>>> f = new ArrayList<>(filters);
        f.add(filter);
        return new Query(path, f, orderField, direction, limit);
    }

    private QuerySnapshot snapshot() {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        synchronized (FirebaseFirestore.class) {
            for (String p : FirebaseFirestore.documents(path)) {
                Map<String, Object> d = FirebaseFirestore.read(p);
                if (filters.stream().allMatch(f -> f.test(d))) out.add(new QueryDocumentSnapshot(new DocumentReference(p), d));
            }
        }
        if (orderField != null) {
            out.sort((a, b) -> compare(a.get(orderField), b.get(orderField)));
            if (direction == Direction.DESCENDING) java.util.Collections.reverse(out);
        }
        return new QuerySnapshot(limit < out.size() ? out.subList(0, (int) limit) : out);
    }

    private static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? ((Number) a).doubleValue() == ((Number) b).doubleValue() : Objects.equals(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a != null && b != null && a.getClass() == b.getClass() && a instanceof Comparable) return ((Comparable) a).compareTo(b);
        return Integer.compare(rank(a), rank(b));
    }

    private static int rank(Object o) {
        return o == null ? 0 : o instanceof Boolean ? 1 : o instanceof Number ? 2 : o instanceof String ? 3 : o instanceof List ? 4 : 5;
    }
}

// Stand-in for Cloud Firestore's FieldValue: sentinels applied to a field's old value when written.
package com.google.firebase.firestore;

import com.google.firebase.Mapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Unlike Firestore's FieldValue, this stub lacks delete(), serverTimestamp() and
 * increment(double), offering only increment(long), arrayUnion and arrayRemove.
 */
public final class FieldValue {
    private final UnaryOperator<Object> op;

    private FieldValue(UnaryOperator<Object> op) {
        this.op = op;
    }

    Object apply(Object old) {
        return op.apply(old);
    }

    public static FieldValue increment(long l) {
        return new FieldValue(old -> {
            if (old instanceof Double) return (Double) old + l;
            if (old instanceof Long) return (Long) old + l;
            return l;
        });
    }

    public static FieldValue arrayUnion(Object... elements) {
        List<?> add = (List<?>) Mapper.toPlain(Arrays.asList(elements));
        return new FieldValue(old -> {
            List<Object> out = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
            for (Object e : add) if (!out.contains(e)) out.add(e);
            return out;
        });
    }

    public static FieldValue arrayRemove(Object... elements) {
        List<?> remove = (List<?>) Mapper.toPlain(Arrays.asList(elements));
        return new FieldValue(old -> {
            List<Object> out = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
            out.removeAll(remove);
            return out;
        });
    }
}

// Stand-in helper for the Firebase stand-ins: turns objects into plain Long/Double/String/Boolean/List/Map values and back.
package com.google.firebase;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Mapper {
    private Mapper() {}

    /** Deep plain copy; beans become maps of their public getters (getX, isX) and public fields. */
    public static Object toPlain(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Character || o instanceof Enum) return o.toString();
        if (o instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
            return m;
        }
        List<Object> l = new ArrayList<>();
        if (o instanceof Collection) {
            for (Object x : (Collection<?>) o) l.add(toPlain(x));
            return l;
        }
        // Arrays become lists here, where Firebase's own mappers refuse to serialize arrays.
        if (o.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(o); i++) l.add(toPlain(Array.get(o, i)));
            return l;
        }
        if (o.getClass().getName().startsWith("com.google.firebase.")) return o;
        Map<String, Object> m = new HashMap<>();
        try {
            for (Method g : o.getClass().getMethods()) {
                String n = g.getName();
                Class<?> r = g.getReturnType();
                int p = n.startsWith("get") ? 3 : n.startsWith("is") && (r == boolean.class || r == Boolean.class) ? 2 : 0;
                if (p == 0 || n.length() == p || g.getParameterCount() != 0 || r == void.class
                        || Modifier.isStatic(g.getModifiers()) || g.getDeclaringClass() == Object.class) continue;
                m.put(property(n.substring(p)), toPlain(g.invoke(o)));
            }
            for (Field f : o.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers())) m.put(f.getName(), toPlain(f.get(o)));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object: " + e, e);
        }
        return m;
    }

    /** Converts a plain value to the given class: numbers narrowed, lists and maps rebuilt, beans filled through setters or public fields. */
    @SuppressWarnings("unchecked")
    public static <T> T toObject(Object v, Class<T> c) {
        return (T) convert(v, c);
    }

    private static Object convert(Object v, Type t) {
        Class<?> c = (Class<?>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t instanceof Class ? t : Object.class);
        if (v == null) return c == boolean.class ? Boolean.FALSE : c.isPrimitive() ? convert(0L, c) : null;
        if (v instanceof Number && c != Object.class) {
            Number n = (Number) v;
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == short.class || c == Short.class) return n.shortValue();
            if (c == byte.class || c == Byte.class) return n.byteValue();
        }
        // Any value becomes its text here, where Firebase's mapper throws when a non-string is
        // read into a String.
        if (c == String.class && !(v instanceof String)) return String.valueOf(v);
        if (v instanceof List && c.isAssignableFrom(ArrayList.class)) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<?>) v) out.add(convert(x, typeArg(t, 0)));
            return out;
        }
        if (!(v instanceof Map) || c == Object.class) return v;
        Map<?, ?> in = (Map<?, ?>) v;
        if (c.isAssignableFrom(HashMap.class)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) out.put((String) e.getKey(), convert(e.getValue(), typeArg(t, 1)));
            return out;
        }
        try {
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            for (Method s : c.getMethods())
                if (s.getName().startsWith("set") && s.getName().length() > 3 && s.getParameterCount() == 1
                        && !Modifier.isStatic(s.getModifiers()) && in.containsKey(property(s.getName().substring(3))))
                    s.invoke(o, convert(in.get(property(s.getName().substring(3))), s.getGenericParameterTypes()[0]));
            for (Field f : c.getFields())
                if (!Modifier.isStatic(f.getModifiers()) && in.containsKey(f.getName()))
                    f.set(o, convert(in.get(f.getName()), f.getGenericType()));
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object to " + c.getName() + ": " + e, e);
        }
    }

    private static Type typeArg(Type t, int i) {
        return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[i] : Object.class;
    }

    private static String property(String s) {
        char[] ch = s.toCharArray();
        for (int i = 0; i < ch.length && Character.isUpperCase(ch[i]); i++) ch[i] = Character.toLowerCase(ch[i]);
        return new String(ch);
    }
}

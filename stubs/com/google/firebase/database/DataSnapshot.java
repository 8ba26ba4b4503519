// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not on Maven Central):
// an unchanging copy of the data at a location (or a query's matching children, in query order).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object data; // null, String, Boolean, Long, Double or an ordered Map

    DataSnapshot(DatabaseReference ref, Object data) {
        this.ref = ref;
        this.data = data;
    }

    public DataSnapshot child(String path) {
        Object node = data;
        for (String key : DatabaseReference.split(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return new DataSnapshot(ref.child(path), node);
    }

    public boolean exists() {
        return data != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return data instanceof Map ? ((Map<?, ?>) data).size() : 0;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** String, Boolean, Long, Double, HashMap<String, Object>, or ArrayList when the keys are array indexes. */
    public Object getValue() {
        return plain(data);
    }

    public <T> T getValue(Class<T> valueType) {
        @SuppressWarnings("unchecked")
        T value = (T) convert(data, valueType);
        return value;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + data + " }";
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        long max = -1;
        for (Object key : map.keySet()) {
            Long index = FirebaseDatabase.intKey((String) key);
            if (index == null || index < 0) {
                max = Long.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2L * map.size()) { // Firebase's rule for reading children as a list
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), plain(e.getValue()));
        return out;
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == null) return null;
        if (type == String.class) {
            if (v instanceof String) return v;
        } else if (type == Boolean.class || type == boolean.class) {
            if (v instanceof Boolean) return v;
        } else if (type == Long.class || type == long.class) {
            if (v instanceof Number) return ((Number) v).longValue();
        } else if (type == Integer.class || type == int.class) {
            // A Long or Double outside the int range wraps silently here, unlike Firebase, which
            // throws for a value out of the 32-bit integer range.
            if (v instanceof Number) return ((Number) v).intValue();
        } else if (type == Double.class || type == double.class) {
            if (v instanceof Number) return ((Number) v).doubleValue();
        } else if (type == Float.class || type == float.class) {
            if (v instanceof Number) return ((Number) v).floatValue();
        } else if (type.isAssignableFrom(HashMap.class) || type.isAssignableFrom(ArrayList.class)) {
            Object p = plain(v);
            if (type.isInstance(p)) return p;
        } else if (v instanceof Map) {
            return toObject((Map<?, ?>) v, type);
        }
        // A value that cannot be converted throws IllegalStateException in this stub, where
        // Firebase throws its DatabaseException.
        throw new IllegalStateException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getSimpleName());
    }

    /** A plain class from its no-argument constructor, each property set by its setter or else its field. */
    private static Object toObject(Map<?, ?> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String name = (String) e.getKey();
                Method setter = null;
                for (Method m : type.getMethods()) {
                    if (m.getName().equalsIgnoreCase("set" + name) && m.getParameterTypes().length == 1) setter = m;
                }
                if (setter != null) {
                    setter.invoke(object, convert(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    try {
                        Field f = c.getDeclaredField(name);
                        if (Modifier.isStatic(f.getModifiers())) break;
                        f.setAccessible(true);
                        f.set(object, convert(e.getValue(), f.getType()));
                        break;
                    } catch (NoSuchFieldException ignored) {
                        // look in the superclass
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            // A missing no-argument constructor or a failing setter also ends as
            // IllegalStateException here, not as Firebase's DatabaseException.
            throw new IllegalStateException("Cannot make a " + type.getName() + " from the database", e);
        }
    }
}

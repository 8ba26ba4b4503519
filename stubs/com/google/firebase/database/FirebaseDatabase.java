// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database, not on Maven Central).
// The app's server: one in-memory JSON tree shared by every instance in the process, with the value
// listeners on it. Listeners, CompletionListeners and Tasks are called on the main thread, after the call.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    // URL + "/lockGroupManagement/" is 63 characters, as MainActivity cuts lock-group paths with substring(63).
    static final String URL = "https://in-memory-database.firebaseio.test";

    /** Keys in Firebase order: integer-like keys first, by number, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Long.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static Object root; // null, String, Boolean, Long, Double or TreeMap<String, Object> (never empty)
    private static final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(new ArrayList<>()).child(path);
    }

    /** For the server stand-in (standin.BackendServer), which answers on its own threads: the data at a path
     *  now, without waiting for the main thread. */
    public static DataSnapshot snapshotNow(String path) {
        DatabaseReference ref = instance.getReference(path);
        return new DataSnapshot(ref, read(ref.path));
    }

    /** For tests: empties the tree and drops every listener. */
    public static synchronized void reset() {
        root = null;
        registrations.clear();
    }

    // ---- the tree ----

    static synchronized Object read(List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            return path.size() == 2 && path.get(1).equals("serverTimeOffset") ? (Object) 0L : null;
        }
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    static synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value));
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (!(node instanceof Map) && value == null) return node;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> map = node instanceof Map ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** A deep copy in key order (LinkedHashMap), safe to hand to a snapshot. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    /** A written value as the server keeps it: no nulls, no empty maps, lists as maps keyed 0..n-1,
     *  whole numbers as Long, plain objects through their public getters and fields. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.2e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Character || value instanceof Enum) return value.toString();
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) putNormalized(map, String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) putNormalized(map, String.valueOf(i), list.get(i));
        } else {
            try {
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                            || m.getDeclaringClass() == Object.class) continue;
                    if (name.startsWith("get") && name.length() > 3) {
                        putNormalized(map, propertyName(name.substring(3)), m.invoke(value));
                    } else if (name.startsWith("is") && name.length() > 2
                            && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                        putNormalized(map, propertyName(name.substring(2)), m.invoke(value));
                    }
                }
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        putNormalized(map, f.getName(), f.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot serialise " + value.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putNormalized(Map<String, Object> map, String key, Object value) {
        Object v = normalize(value);
        if (v != null) map.put(key, v);
    }

    private static String propertyName(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    static Long intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? v : null;
    }

    // ---- events ----

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** After a write: fires the changed value listeners, then the CompletionListener and the Task. */
    static Task<Void> afterWrite(DatabaseReference ref, DatabaseReference.CompletionListener listener) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(() -> {
            List<Registration> regs;
            synchronized (FirebaseDatabase.class) {
                regs = new ArrayList<>(registrations);
            }
            for (Registration reg : regs) {
                if (!reg.delivered || !reg.active) continue;
                Object now = reg.query.data();
                if (Objects.equals(now, reg.last)) continue;
                reg.last = now;
                reg.listener.onDataChange(new DataSnapshot(reg.query.getRef(), now));
            }
            if (listener != null) listener.onComplete(null, ref);
            source.setResult(null);
        });
        return source.getTask();
    }

    static synchronized void addListener(Query query, ValueEventListener listener) {
        Registration reg = new Registration(query, listener);
        registrations.add(reg);
        post(() -> {
            if (!reg.active) return;
            reg.last = query.data();
            reg.delivered = true;
            listener.onDataChange(new DataSnapshot(query.getRef(), reg.last));
        });
    }

    static synchronized void removeListener(ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener) registrations.remove(i).active = false;
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        volatile boolean active = true;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}

// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database, not on Maven Central):
// a location in FirebaseDatabase's in-memory tree; writes apply at once, their callbacks follow on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(List<String> path) {
        super(path);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    /**
     * The path is only split on slashes and is never checked here, unlike Firebase, which throws
     * for a key holding '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(split(pathString));
        return new DatabaseReference(p);
    }

    /** A child with a new key: 8 characters of time, then 12 random ones, so keys sort in creation order. */
    public DatabaseReference push() {
        char[] key = new char[20];
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            boolean sameTime = now == lastPushTime;
            lastPushTime = now;
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
            } else {
                int i = 11;
                for (; i >= 0 && lastRandom[i] == 63; i--) lastRandom[i] = 0;
                lastRandom[i]++;
            }
            for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return child(new String(key));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(new ArrayList<>(path.subList(0, path.size() - 1)));
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        return FirebaseDatabase.afterWrite(this, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        FirebaseDatabase.write(path, value);
        FirebaseDatabase.afterWrite(this, listener);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        update(update);
        return FirebaseDatabase.afterWrite(this, null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        update(update);
        FirebaseDatabase.afterWrite(this, listener);
    }

    private void update(Map<String, Object> update) {
        synchronized (FirebaseDatabase.class) {
            // Entries are written one by one in the map's order, and nothing checks for
            // overlapping paths. Firebase instead rejects an update in which one path is an
            // ancestor of another.
            for (Map.Entry<String, Object> e : update.entrySet()) FirebaseDatabase.write(child(e.getKey()).path, e.getValue());
        }
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    /** The database URL, then each key URL-encoded, as Firebase prints a location. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(FirebaseDatabase.URL);
        try {
            for (String key : path) s.append('/').append(URLEncoder.encode(key, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return s.toString();
    }
}

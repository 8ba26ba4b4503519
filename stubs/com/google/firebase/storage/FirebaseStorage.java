// Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage, not on Maven Central):
// a bucket kept in this process's memory, path -> bytes.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    static final String BUCKET = "in-memory-storage.appspot.test";
    static final Map<String, byte[]> files = new HashMap<>();
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** For tests: empties the bucket. */
    public static synchronized void reset() {
        files.clear();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}

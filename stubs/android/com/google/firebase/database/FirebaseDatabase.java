/*
 * Stand-in for firebase-database, which no package registry here serves: the app's writes are kept
 * in memory under their paths instead of being sent to a Firebase Realtime Database.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Map<String, Object> values = new HashMap<>();

    /**
     * This works without a FirebaseApp, where the SDK throws.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The value last written under path, or null; lets a test read back what the app wrote. */
    public Object getValue(String path) {
        synchronized (values) {
            return values.get(path);
        }
    }
}

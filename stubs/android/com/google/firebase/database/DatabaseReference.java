/*
 * Stand-in for firebase-database's DatabaseReference: setValue stores the value under this
 * reference's path in the in-memory FirebaseDatabase.
 */
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * This returns void, where the SDK returns a Task.
     */
    public void setValue(Object value) {
        synchronized (database.values) {
            database.values.put(path, value);
        }
    }
}

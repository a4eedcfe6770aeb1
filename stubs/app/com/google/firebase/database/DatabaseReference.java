/* Stand-in for the Firebase Realtime Database client (firebase-database is not served here): a path in the tree. */
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.read(path, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.read(path, listener);
        return listener;
    }
}

/* Stand-in for the Firebase Realtime Database client (firebase-database is not served here): a read that failed. */
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}

// Stand-in for com.google.firebase.database.ValueEventListener (firebase-database, not on Maven Central).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

/*
 * Stand-in for Firebase Realtime Database's value listener (no Firebase server is reachable here).
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}

/*
 * Stand-in for Firebase Realtime Database (no Firebase server is reachable here): one in-process
 * tree of values that lives as long as the process, shared by every reference.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    final Map<String, Object> root = new LinkedHashMap<>();
    final List<DatabaseReference> listened = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }
}

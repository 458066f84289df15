/*
 * Stand-in for Firebase Realtime Database's error (no Firebase server is reachable here). The
 * in-process store never cancels a read, so nothing creates one.
 */
package com.google.firebase.database;

public class DatabaseError {
}

/*
 * Stand-in for Firebase's error of a cancelled listener; the in-memory database never cancels one.
 */
package com.google.firebase.database;

public class DatabaseError {
}

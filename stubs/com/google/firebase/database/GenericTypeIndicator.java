/*
 * Stand-in for Firebase's marker of a generic type to read: subclass it as
 * new GenericTypeIndicator<ArrayList<String>>() {}.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}

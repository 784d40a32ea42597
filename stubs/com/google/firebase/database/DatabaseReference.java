/*
 * Stand-in for Firebase's reference to one path of the database tree (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** a path of one or more segments, with or without a leading "/" **/
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.segments(pathString));
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** an object by its public fields and getters, a list as children "0", "1", …; null removes **/
    public void setValue(Object value) {
        database.write(path, DataSnapshot.toTree(value));
    }

    public void removeValue() {
        setValue(null);
    }

    public void addValueEventListener(ValueEventListener listener) {
        database.addValueListener(path, listener, false);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addValueListener(path, listener, true);
    }

    public void addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(path, listener);
    }
}

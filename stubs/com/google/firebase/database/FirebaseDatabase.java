/*
 * Stand-in for Firebase's realtime database, server and client in one, which is not served here:
 * one tree of data kept in memory, in this process only. Inner nodes are maps sorted in Firebase's
 * key order and are never changed once made, so a snapshot keeps the data of its moment. Listeners
 * are called later on the main thread, never inside the call that registers them or writes.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** integer keys first, in numeric order, then the others as strings **/
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asIndex(a), y = asIndex(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            return x != null ? -1 : y != null ? 1 : a.compareTo(b);
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;
    private long lastPushTime;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** the segments of a path, with or without a leading "/" **/
    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static Integer asIndex(String key) {
        // Only keys of up to nine digits count as integers here, so ten-digit keys that still fit
        // an int sort as strings, unlike Firebase, which orders every key it reads as a 32-bit
        // integer numerically.
        return key.matches("0|[1-9][0-9]{0,8}") ? Integer.valueOf(key) : null;
    }

    /** a new key that sorts after every earlier one **/
    String nextPushKey() {
        lastPushTime = Math.max(lastPushTime + 1, System.currentTimeMillis());
        // Firebase's push keys are twenty characters, a time part followed by random characters;
        // this key is "-P" and the time in nineteen digits, so keys made in one process still sort
        // in the order they were made.
        return String.format("-P%019d", lastPushTime);
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = DataSnapshot.children(node);
        Object child = put(copy.get(path.get(depth)), path, depth + 1, value);
        if (child == null) {
            copy.remove(path.get(depth));
        } else {
            copy.put(path.get(depth), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    void write(List<String> path, Object value) {
        Object oldRoot = root;
        root = put(root, path, 0, value);
        for (Registration registration : registrations) {
            Object before = get(oldRoot, registration.path);
            Object after = get(root, registration.path);
            if (!Objects.equals(before, after)) {
                registration.deliver(before, after);
            }
        }
    }

    void addValueListener(List<String> path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener, null);
        if (!once) {
            registrations.add(registration);
        }
        registration.deliver(null, get(root, path));
    }

    void addChildListener(List<String> path, ChildEventListener listener) {
        Registration registration = new Registration(path, null, listener);
        registrations.add(registration);
        registration.deliver(null, get(root, path));
    }

    /** the listener gets no more calls, also none already posted **/
    void removeListener(List<String> path, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.equals(path)
                    && (registration.valueListener == listener || registration.childListener == listener)) {
                registrations.remove(registration);
                registration.removed = true;
            }
        }
    }

    /** one listener at one path; deliver posts what changed between two values of its node **/
    private class Registration {
        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        boolean removed;

        Registration(List<String> path, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void deliver(Object before, Object after) {
            final String key = path.isEmpty() ? null : path.get(path.size() - 1);
            if (valueListener != null) {
                final DataSnapshot snapshot = new DataSnapshot(key, after);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!removed) valueListener.onDataChange(snapshot);
                    }
                });
                return;
            }
            final TreeMap<String, Object> old = DataSnapshot.children(before);
            final TreeMap<String, Object> now = DataSnapshot.children(after);
            for (final Map.Entry<String, Object> child : old.entrySet()) {
                if (!now.containsKey(child.getKey())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!removed) childListener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
                        }
                    });
                }
            }
            for (final Map.Entry<String, Object> child : now.entrySet()) {
                final boolean added = !old.containsKey(child.getKey());
                if (added || !child.getValue().equals(old.get(child.getKey()))) {
                    final String previous = now.lowerKey(child.getKey());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (removed) {
                                return;
                            }
                            DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                            if (added) {
                                childListener.onChildAdded(snapshot, previous);
                            } else {
                                childListener.onChildChanged(snapshot, previous);
                            }
                        }
                    });
                }
            }
        }
    }
}

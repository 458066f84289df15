/*
 * Stand-in for Firebase Realtime Database's reference (no Firebase server is reachable here).
 * setValue stores the value at this path in the in-process tree (objects as maps of their getter
 * properties) and then calls every value listener whose path the change touches; a listener is
 * called once at once when it is added, and a single-value listener only then.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;
    private final List<ValueEventListener> listeners = new ArrayList<>();

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                childPath.add(part);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * Unlike Firebase, whose setValue returns a Task and raises events through its event queue,
     * this stub returns nothing, stores the value at once and runs each touched listener
     * synchronously on the calling thread.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (database) {
            Map<String, Object> node = database.root;
            for (String part : path.subList(0, path.size() - 1)) {
                Object next = node.get(part);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(part, next);
                }
                node = (Map<String, Object>) next;
            }
            String key = path.get(path.size() - 1);
            Object data = toData(value);
            if (data == null) {
                node.remove(key);
            } else {
                node.put(key, data);
            }
        }
        for (DatabaseReference reference : new ArrayList<>(database.listened)) {
            if (reference.touches(path)) {
                reference.notifyListeners();
            }
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (database) {
            listeners.add(listener);
            if (!database.listened.contains(this)) {
                database.listened.add(this);
            }
        }
        listener.onDataChange(snapshot());
        return listener;
    }

    /**
     * The listener runs at once on the calling thread, whereas Firebase delivers the value later
     * on the main thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot());
    }

    private boolean touches(List<String> changed) {
        int common = Math.min(path.size(), changed.size());
        return path.subList(0, common).equals(changed.subList(0, common));
    }

    private void notifyListeners() {
        DataSnapshot snapshot = snapshot();
        for (ValueEventListener listener : new ArrayList<>(listeners)) {
            listener.onDataChange(snapshot);
        }
    }

    private DataSnapshot snapshot() {
        synchronized (database) {
            Object node = database.root;
            for (String part : path) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            }
            return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), copy(node));
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    private static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                data.put(String.valueOf(entry.getKey()), toData(entry.getValue()));
            }
            return data;
        }
        // Only public get-prefixed getters become properties here; Firebase also reads is-prefixed
        // boolean getters and public fields.
        Method[] getters = value.getClass().getMethods();
        Arrays.sort(getters, (a, b) -> a.getName().compareTo(b.getName()));
        for (Method getter : getters) {
            String name = getter.getName();
            if (getter.getParameterTypes().length == 0 && !Modifier.isStatic(getter.getModifiers())
                    && name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                try {
                    data.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), toData(getter.invoke(value)));
                } catch (Exception e) {
                    throw new IllegalArgumentException("Cannot read " + name + " of " + value.getClass(), e);
                }
            }
        }
        return data;
    }
}

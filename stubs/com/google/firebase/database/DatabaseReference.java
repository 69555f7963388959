/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path into the tree.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path = new ArrayList<>();

    DatabaseReference(FirebaseDatabase database) {
        this.database = database;
    }

    public DatabaseReference child(String pathString) {
        DatabaseReference child = new DatabaseReference(database);
        child.path.addAll(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                child.path.add(key);
            }
        }
        return child;
    }

    /** Stores a bean as its named fields and a String or number as a leaf; null removes. */
    public Task<Void> setValue(Object value) {
        JsonElement tree = value == null ? null : new Gson().toJsonTree(value);
        database.write(path, tree);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> source.setResult(null));
        return source.getTask();
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(database.read(path));
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }
}

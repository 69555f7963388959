/*
 * Stand-in for the Firebase Realtime Database client, which the registry does not serve: a small
 * working tree database held in this process. Only the members the app calls are here.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private final JsonObject root = new JsonObject();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this).child(path);
    }

    /** The value at path, or null where nothing (or only an empty object) is stored. */
    synchronized JsonElement read(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            node = node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            if (node == null) {
                return null;
            }
        }
        return node.isJsonObject() && node.getAsJsonObject().size() == 0 ? null : node.deepCopy();
    }

    /** Replaces what is at path with value; a null value removes it. */
    synchronized void write(List<String> path, JsonElement value) {
        JsonObject parent = root;
        for (String key : path.subList(0, path.size() - 1)) {
            JsonElement child = parent.get(key);
            if (child == null || !child.isJsonObject()) {
                if (value == null) {
                    return;
                }
                child = new JsonObject();
                parent.add(key, child);
            }
            parent = child.getAsJsonObject();
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            parent.remove(last);
        } else {
            parent.add(last, value);
        }
    }

    /** Listeners and task completion arrive on the main thread after the call returns. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

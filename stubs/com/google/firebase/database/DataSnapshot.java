/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the value read at a path.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class DataSnapshot {

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** A String, Boolean, Long or Double leaf, or a Map for an object; null where nothing is. */
    public Object getValue() {
        if (value == null) {
            return null;
        }
        if (!value.isJsonPrimitive()) {
            return new Gson().fromJson(value, Object.class);
        }
        JsonPrimitive leaf = value.getAsJsonPrimitive();
        if (leaf.isBoolean()) {
            return leaf.getAsBoolean();
        }
        if (leaf.isNumber()) {
            double number = leaf.getAsDouble();
            return number == Math.rint(number) ? (Object) leaf.getAsLong() : number;
        }
        return leaf.getAsString();
    }

    public <T> T getValue(Class<T> valueType) {
        return new Gson().fromJson(value, valueType);
    }
}

/* Stand-in for the Firebase Realtime Database client: the value of one node. */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Gives org.json values where Firebase gives Maps, Lists and boxed primitives.
     */
    public Object getValue() {
        return value;
    }
}

/* Stand-in for the Firebase Realtime Database client: a path in the tree of FirebaseDatabase's JSON file. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseReference {

    private final File file;
    private final List<String> path;

    DatabaseReference(File file, List<String> path) {
        this.file = file;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(name);
        return new DatabaseReference(file, childPath);
    }

    /** Reads the node's value now and hands it to the listener on the main thread. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        // The value is delivered only once, unlike Firebase, which calls the listener again on
        // every later change until it is removed. The file is read anew on each call.
        Handler main = new Handler(Looper.getMainLooper());
        try {
            Object node = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (String name : path) {
                // A missing key, or a path through a value that is not an object, gives a snapshot
                // holding null.
                node = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
            }
            final DataSnapshot snapshot = new DataSnapshot(node);
            main.postAtTime(() -> listener.onDataChange(snapshot), listener, SystemClock.uptimeMillis());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A file that cannot be read or parsed is reported through onCancelled, on the main
            // thread as with data.
            main.postAtTime(() -> listener.onCancelled(new DatabaseError()), listener, SystemClock.uptimeMillis());
        }
        return listener;
    }

    /** Drops the listener's delivery if it is still pending. */
    public void removeEventListener(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).removeCallbacksAndMessages(listener);
    }
}

/*
 * Stand-in for the Firebase Realtime Database client (not served by Maven Central).
 * The database tree is read from a JSON file: the system property firebase.database, stubs/firebase.json by default.
 */
package com.google.firebase.database;

import java.io.File;
import java.util.Collections;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    public static synchronized FirebaseDatabase getInstance() {
        // The property is read only on the first call, and later changes to it are ignored.
        if (instance == null) {
            instance = new FirebaseDatabase(new File(System.getProperty("firebase.database", "stubs/firebase.json")));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(file, Collections.<String>emptyList());
    }
}

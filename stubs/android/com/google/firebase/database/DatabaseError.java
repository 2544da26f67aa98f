/* Stand-in for the Firebase Realtime Database client: a node that could not be read. */
package com.google.firebase.database;

/**
 * Carries no message or code, unlike Firebase's DatabaseError.
 */
public class DatabaseError {
}

// Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not on Maven Central).
// The in-memory database never fails, so none is ever made; the type is there for the callbacks' signatures.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}

// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not on Maven Central): a signed-in account.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Accounts made with an email and password have no display name. */
    public String getDisplayName() {
        return null;
    }
}

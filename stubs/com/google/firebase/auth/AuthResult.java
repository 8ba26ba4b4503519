// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth, not on Maven Central): the result type of a
// sign-in Task; the app never reads it.
package com.google.firebase.auth;

public interface AuthResult {
}

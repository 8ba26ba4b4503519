// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not on Maven Central): email and password
// accounts kept in this process's memory (none ship with it). Tasks complete on the main thread, after the call.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final Map<String, String[]> accounts = new HashMap<>(); // email -> {uid, password}
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** For tests: forgets every account and signs out. */
    public static synchronized void reset() {
        accounts.clear();
        currentUser = null;
    }

    /** Makes a new account with a new uid and signs it in; fails if the email already has one. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return complete(() -> {
            String key = email.toLowerCase(Locale.ROOT);
            if (accounts.containsKey(key)) {
                throw new Exception("The email address is already in use by another account.");
            }
            String uid = newUid();
            accounts.put(key, new String[]{uid, password});
            return new FirebaseUser(uid, key);
        });
    }

    /** For the server stand-in (standin.BackendServer), as the admin side makes users: a new account with a new
     *  uid, returned at once, signing nobody in or out; fails if the email already has one. */
    public String createAccount(String email, String password) {
        synchronized (FirebaseAuth.class) {
            String key = email.toLowerCase(Locale.ROOT);
            if (accounts.containsKey(key)) {
                throw new IllegalStateException("The email address is already in use by another account.");
            }
            String uid = newUid();
            accounts.put(key, new String[]{uid, password});
            return uid;
        }
    }

    /** Signs in; fails for an unknown email or a wrong password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return complete(() -> {
            String key = email.toLowerCase(Locale.ROOT);
            String[] account = accounts.get(key);
            if (account == null) {
                throw new Exception("There is no user record corresponding to this identifier. The user may have been deleted.");
            }
            if (!account[1].equals(password)) {
                throw new Exception("The password is invalid or the user does not have a password.");
            }
            return new FirebaseUser(account[0], key);
        });
    }

    /** Asks for a password-reset mail to the account's address; fails for an address that has no account. */
    public Task<Void> sendPasswordResetEmail(String email) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (FirebaseAuth.class) {
                if (accounts.containsKey(email.toLowerCase(Locale.ROOT))) {
                    source.setResult(null);
                } else {
                    source.setException(new Exception("There is no user record corresponding to this identifier. The user may have been deleted."));
                }
            }
        });
        return source.getTask();
    }

    public FirebaseUser getCurrentUser() {
        synchronized (FirebaseAuth.class) {
            return currentUser;
        }
    }

    public String getUid() {
        FirebaseUser user = getCurrentUser();
        return user == null ? null : user.getUid();
    }

    public void signOut() {
        synchronized (FirebaseAuth.class) {
            currentUser = null;
        }
    }

    private interface SignIn {
        FirebaseUser run() throws Exception;
    }

    private static Task<AuthResult> complete(SignIn signIn) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                synchronized (FirebaseAuth.class) {
                    currentUser = signIn.run();
                }
                source.setResult(new AuthResult() {
                });
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static String newUid() {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom random = new SecureRandom();
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(chars.charAt(random.nextInt(chars.length())));
        return uid.toString();
    }
}

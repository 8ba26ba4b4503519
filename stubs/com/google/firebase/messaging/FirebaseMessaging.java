// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging needs Google's servers):
// one registration token per install; topic (un)subscriptions succeed and reach no server.
// Tasks complete on the main thread, after the call.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static final String token = "stand-in-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return complete(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return complete(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return complete(null);
    }

    private static <T> Task<T> complete(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(result));
        return source.getTask();
    }
}

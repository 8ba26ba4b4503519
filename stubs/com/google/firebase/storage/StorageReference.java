// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage, not on Maven Central):
// a path in FirebaseStorage's in-memory bucket. Tasks complete on the main thread, after the call.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Keeps bytes in FirebaseStorage's shared map under a path that is joined with single slashes and
 * has no slash at either end; no network is involved.
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(p);
    }

    /** Reads the file's bytes now and keeps them at this path. */
    public UploadTask putFile(Uri uri) {
        // Unlike Firebase, which uploads in the background, this stub reads the whole content on
        // the calling thread before returning, and only posts the task's completion to the main
        // thread.
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        Exception failure = null;
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            synchronized (FirebaseStorage.class) {
                FirebaseStorage.files.put(path, bytes.toByteArray());
            }
        } catch (Exception e) {
            failure = e;
        }
        Exception error = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) source.setResult(new UploadTask.TaskSnapshot());
            else source.setException(error);
        });
        return new UploadTask(source.getTask());
    }

    /** A URL naming the stored file; fails if nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        return finish(() -> Uri.parse("https://firebasestorage.googleapis.test/v0/b/" + FirebaseStorage.BUCKET
                + "/o/" + Uri.encode(path) + "?alt=media"));
    }

    /** The stored bytes; fails if nothing is stored here or they exceed maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        return finish(() -> {
            byte[] bytes;
            synchronized (FirebaseStorage.class) {
                bytes = FirebaseStorage.files.get(path);
            }
            if (bytes.length > maxDownloadSizeBytes) throw new Exception("The file is larger than maxDownloadSizeBytes.");
            return bytes.clone();
        });
    }

    private interface Result<T> {
        T get() throws Exception;
    }

    private <T> Task<T> finish(Result<T> result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean stored;
            synchronized (FirebaseStorage.class) {
                stored = FirebaseStorage.files.containsKey(path);
            }
            try {
                if (!stored) throw new Exception("Object does not exist at location.");
                source.setResult(result.get());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}

/*
 * Stand-in for the Firebase Realtime Database client (firebase-database is not served here).
 * A read is one GET of <url>/<path>.json, the database's REST shape, where <url> is the system
 * property firebase.database.url; the answer comes back on the main thread. The stand-in keeps no
 * live connection, so a listener hears the value once and goOffline() has nothing to close.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONTokener;

public class FirebaseDatabase {
    public static final String URL_PROPERTY = "firebase.database.url";
    private static FirebaseDatabase instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    public void goOffline() {
    }

    void read(String path, final ValueEventListener listener) {
        Request request = new Request.Builder().url(System.getProperty(URL_PROPERTY) + "/" + path + ".json").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cancel(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final DataSnapshot snapshot = new DataSnapshot(new JSONTokener(response.body().string()).nextValue());
                    mainHandler.post(() -> listener.onDataChange(snapshot));
                } catch (IOException | JSONException e) {
                    cancel(listener);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void cancel(ValueEventListener listener) {
        mainHandler.post(() -> listener.onCancelled(new DatabaseError()));
    }
}

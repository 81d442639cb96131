/*
 * Stand-in for Firebase Remote Config and its backend, which cannot be had here. fetchAndActivate()
 * reads the backend's parameters, one JSON object of parameter name to value, from the URL that the
 * system property "remoteconfig.url" names (any URL Java opens: a file or a server on this
 * machine), off the main thread, and completes its task on the main thread. Success activates the
 * values read; a backend that can't be read fails the task and leaves the active values as they
 * were. With no property set, every fetch fails.
 */
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String BACKEND_URL_PROPERTY = "remoteconfig.url";

    private static FirebaseRemoteConfig instance;
    private Map<String, String> activeValues = new HashMap<>();
    private Map<String, String> defaultValues = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        defaultValues = values;
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Map<String, String> fetched = fetch(System.getProperty(BACKEND_URL_PROPERTY));
                mainHandler.post(() -> {
                    activeValues = fetched;
                    source.setResult(true);
                });
            } catch (Exception e) {
                mainHandler.post(() -> source.setException(e));
            }
        }).start();
        return source.getTask();
    }

    private static Map<String, String> fetch(String backendUrl) throws Exception {
        if (backendUrl == null || backendUrl.isEmpty()) {
            throw new IOException("No Remote Config backend: set -D" + BACKEND_URL_PROPERTY);
        }
        try (InputStream in = new URL(backendUrl).openStream()) {
            JSONObject parameters = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, parameters.getString(key));
            }
            return values;
        }
    }

    public String getString(String key) {
        String value = activeValues.get(key);
        if (value == null) {
            value = defaultValues.get(key);
        }
        return value != null ? value : "";
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

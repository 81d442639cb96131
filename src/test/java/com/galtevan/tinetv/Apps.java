package com.galtevan.tinetv;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: files that the app reads by URL, and running the main looper. */
final class Apps {
    private Apps() {
    }

    /** Writes the content, with ' standing for ", to a file and returns its URL. */
    static String file(String content) throws Exception {
        File file = File.createTempFile("tinetv", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), content.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return file.toURI().toString();
    }

    /** Points Remote Config at the sample backend in stubs/. */
    static void sampleBackend() {
        System.setProperty(FirebaseRemoteConfig.BACKEND_URL_PROPERTY, new File("stubs/remote-config.json").toURI().toString());
    }

    /** The title that MainActivity wrote on one of its cards. */
    static String cardTitle(View card) {
        return ((TextView) ((ViewGroup) card).getChildAt(0)).getText().toString();
    }

    /** Points Remote Config at a backend that serves these parameters. */
    static void backend(String json) throws Exception {
        System.setProperty(FirebaseRemoteConfig.BACKEND_URL_PROPERTY, file(json));
    }

    /** Taps the view, then lets the one-second click cooldown pass. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits until MainActivity's card build has ended: the fallback text is hidden or changed. */
    static void awaitLoaded(TextView fallbackText) throws InterruptedException {
        awaitUntil(() -> fallbackText.getVisibility() != View.VISIBLE
                || !"Kategoriler yükleniyor...".contentEquals(fallbackText.getText()));
    }

    /** Runs the main looper until the condition holds, as background work posts back to it. */
    static void awaitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

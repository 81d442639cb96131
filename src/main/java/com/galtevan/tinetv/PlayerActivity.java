/*
 * Sets up a full-screen VideoView in onCreate, copies the referer, origin and userAgent intent
 * extras into request headers, and starts playing the kanalUrl extra with those headers. putHeader
 * drops null or empty extras, so no blank header is sent. Any playback error logs the what/extra
 * codes, shows a toast and closes the activity.
 */
package com.galtevan.tinetv;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays kanalUrl full screen, sending the Referer, Origin and User-Agent headers that are given.
 */
public class PlayerActivity extends AppCompatActivity {
    private static final String TAG = "PlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden and the window flagged full screen before setContentView, so
        // the video fills the display.
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // MediaController gives the user play, pause and seek controls over this VideoView.
        videoView.setMediaController(new MediaController(this));

        Map<String, String> headers = new HashMap<>();
        putHeader(headers, "Referer", getIntent().getStringExtra("referer"));
        putHeader(headers, "Origin", getIntent().getStringExtra("origin"));
        putHeader(headers, "User-Agent", getIntent().getStringExtra("userAgent"));

        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own. finish() then returns to the previous screen.
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            Log.e(TAG, "Yayın oynatılamadı: " + what + "/" + extra);
            Toast.makeText(this, "Yayın açılamadı!", Toast.LENGTH_SHORT).show();
            finish();
            return true;
        });
        // The headers map goes along with the URI, so the player sends these headers on its
        // requests. An empty map adds none of them.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("kanalUrl")), headers);
        videoView.start();
    }

    /**
     * Adds the header only for a non-null, non-empty value. For example, a missing origin extra
     * leaves Origin out of the map entirely.
     */
    private static void putHeader(Map<String, String> headers, String name, String value) {
        if (value != null && !value.isEmpty()) {
            headers.put(name, value);
        }
    }
}

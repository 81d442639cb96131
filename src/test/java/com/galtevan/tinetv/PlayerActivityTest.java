/*
 * Checks that PlayerActivity passes the URL and headers from its launch intent to a VideoView, and
 * that a failing stream shows a toast and closes the activity. setUp builds a fully started
 * activity before each test, so each test gets a fresh VideoView.
 */
package com.galtevan.tinetv;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private PlayerActivity activity;
    private VideoView videoView;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("kanalUrl", "https://example.com/live/k1.m3u8")
                .putExtra("referer", "https://example.com/")
                .putExtra("origin", "")
                .putExtra("userAgent", "Deneme/1.0");
        activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // The VideoView is taken as the first child of the content frame, so the test expects the
        // activity's content view to be the VideoView itself.
        videoView = (VideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void playsTheUrlWithTheGivenHeaders() {
        // VideoView offers no getters for its URI or headers, so its private fields are read by
        // reflection.
        assertEquals(Uri.parse("https://example.com/live/k1.m3u8"), ReflectionHelpers.getField(videoView, "mUri"));
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "https://example.com/");
        headers.put("User-Agent", "Deneme/1.0");
        // The empty origin extra must add no Origin header; only Referer and User-Agent are
        // expected.
        assertEquals(headers, ReflectionHelpers.getField(videoView, "mHeaders"));
    }

    @Test
    public void streamThatFailsGivesToastAndLeaves() {
        // Calls the registered error listener as MediaPlayer would, with MEDIA_ERROR_UNKNOWN and
        // MEDIA_ERROR_IO as the extra, passing a null player.
        shadowOf(videoView).getOnErrorListener().onError(null, 1, -1004);
        assertEquals("Yayın açılamadı!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

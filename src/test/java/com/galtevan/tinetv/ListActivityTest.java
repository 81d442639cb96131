/*
 * Robolectric tests of ListActivity fed a two-channel array through the channelsJson extra. The
 * first channel has url, referer and origin; the second has only a name. They check the page title
 * and the PlayerActivity intent, the toast for a channel without a URL, and the interstitial after
 * list_ad_click_count taps. On a leanback device they also check that select keys are throttled
 * and that taps are not counted.
 */
package com.galtevan.tinetv;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    /**
     * K2 has no url, so tapping it must start nothing.
     */
    private static final String CHANNELS = "[{\"name\": \"K1\", \"url\": \"https://example.com/k1.m3u8\","
            + " \"referer\": \"https://example.com/\", \"origin\": \"https://example.com\"}, {\"name\": \"K2\"}]";

    private ListActivity activity;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        ShadowLog.clear();
        // Threshold 2 with only Unity on, so the second counted tap triggers a Unity interstitial.
        Apps.backend("{'list_ad_click_count': 2, 'show_admob_ads': false, 'show_unity_ads': true}");
    }

    private void launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("kategori", "Ulusal").putExtra("channelsJson", CHANNELS);
        activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        listView = activity.findViewById(R.id.listView);
    }

    /**
     * Builds a fresh row view for the position and taps it, letting the one-second cooldown pass.
     * It returns the activity started, or null.
     */
    private Intent tapChannel(int position) {
        Apps.tap(listView.getAdapter().getView(position, null, listView));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsChannelsAndOpensThePlayer() {
        launch();
        assertEquals("Ulusal", ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());
        assertEquals(2, listView.getAdapter().getCount());

        Intent player = tapChannel(0);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://example.com/k1.m3u8", player.getStringExtra("kanalUrl"));
        assertEquals("https://example.com/", player.getStringExtra("referer"));
        assertEquals("https://example.com", player.getStringExtra("origin"));

        assertNull(tapChannel(1));
        assertEquals("Geçersiz kanal URL’si!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialAfterListThreshold() throws Exception {
        launch();
        tapChannel(0);
        tapChannel(0);
        // The Unity show completes asynchronously, so the test waits for ListActivity's completion
        // log line.
        Apps.awaitUntil(() -> ShadowLog.getLogsForTag("ListActivity").stream()
                .anyMatch(log -> log.msg.equals("Unity reklam gösterimi tamamlandı")));
        // Two taps at threshold 2 reset the stored count to 0.
        assertEquals(0, activity.getSharedPreferences("AdPrefs", 0).getInt("list_click_count", -1));
    }

    @Test
    public void onTvSelectIsForwardedOncePerCooldownAndNoAdsLoad() {
        // Declaring leanback makes this device a TV for the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.software.leanback", true);
        launch();
        int[] forwarded = {0};
        // Swaps the activity's private listView field for one that counts forwarded key presses.
        ReflectionHelpers.setField(activity, "listView", new ListView(activity) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                forwarded[0]++;
                return true;
            }
        });
        KeyEvent select = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, select));
        // The second select falls within the cooldown, so only one is forwarded, though both
        // report handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, select));
        assertEquals(1, forwarded[0]);

        // tapChannel lets a second pass, so the next select is forwarded again.
        tapChannel(0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, select));
        assertEquals(2, forwarded[0]);
        // -1 means list_click_count was never written, since taps are not counted on TV.
        assertEquals(-1, activity.getSharedPreferences("AdPrefs", 0).getInt("list_click_count", -1));
    }
}

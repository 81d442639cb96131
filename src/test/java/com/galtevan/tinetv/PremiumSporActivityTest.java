/*
 * Drives PremiumSporActivity with a premium list read from a JSON URL. It checks the rows shown,
 * the player intent each tap starts, the toast for a row without a media URL, and the stored ad
 * click counter. It also checks the error path for unreadable or malformed lists. Remote Config
 * values are fetched and activated before each launch, so the activity starts with the ad settings
 * in place.
 */
package com.galtevan.tinetv;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumSporActivityTest {
    private PremiumSporActivity activity;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        ShadowLog.clear();
        // Picasso takes its context from this content provider, which Robolectric does not create
        // unless it is set up here under the app's authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galtevan.tinetv.com.squareup.picasso");
        Apps.backend("{'premium_ad_click_count': 2, 'show_admob_ads': false, 'show_unity_ads': true}");
        Task<Boolean> fetch = FirebaseRemoteConfig.getInstance().fetchAndActivate();
        // fetchAndActivate completes only when its background thread posts back to the main
        // looper. The wait makes the ad settings active before the activity reads them.
        Apps.awaitUntil(fetch::isComplete);
    }

    private void launch(String premiumJsonUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumSporActivity.class)
                .putExtra("premiumJsonUrl", premiumJsonUrl).putExtra("premiumTitle", "Premium Spor");
        activity = Robolectric.buildActivity(PremiumSporActivity.class, intent).setup().get();
        listView = activity.findViewById(R.id.listView);
    }

    /**
     * Builds a fresh row view from the adapter rather than finding one in the ListView, so any row
     * can be inspected or tapped.
     */
    private View item(int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Returns the intent the activity started after the tap, or null if it started none.
     */
    private Intent tap(int position) {
        Apps.tap(item(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void premiumListShowsItsItemsAndOpensThePlayer() throws Exception {
        launch(Apps.file("[{'title': 'Maç 1', 'group': 'Futbol', 'thumb': 'https://example.com/m1.png',"
                + " 'media_url': 'https://example.com/m1.m3u8', 'referer': 'https://example.com/',"
                + " 'origin': 'https://example.com', 'userAgent': 'Deneme/1.0'},"
                + " {'title': 'Maç 2', 'media_url': 'https://example.com/m2.m3u8'}, {'title': 'Bozuk'}]"));
        // The list loads asynchronously. All three entries count as rows, including the one with
        // only a title.
        Apps.awaitUntil(() -> listView.getAdapter().getCount() == 3);
        assertEquals("Premium Spor", ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());
        assertEquals("Futbol", ((TextView) item(0).findViewById(R.id.txtGroup)).getText().toString());
        // The second entry has no group, so its group label is hidden.
        assertEquals(View.GONE, item(1).findViewById(R.id.txtGroup).getVisibility());

        Intent player = tap(0);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://example.com/m1.m3u8", player.getStringExtra("kanalUrl"));
        assertEquals("https://example.com/", player.getStringExtra("referer"));
        assertEquals("https://example.com", player.getStringExtra("origin"));
        assertEquals("Deneme/1.0", player.getStringExtra("userAgent"));
        assertEquals("Futbol", player.getStringExtra("group"));
        // An entry without userAgent gets this default user agent.
        assertEquals("Mozilla/5.0 (Android)", tap(1).getStringExtra("userAgent"));

        // The entry with no media_url starts nothing and shows a toast instead.
        assertNull(tap(2));
        assertEquals("Geçersiz kanal URL’si!", ShadowToast.getTextOfLatestToast());
        // show_unity_ads is true, so a Unity show is expected. Its completion log may arrive after
        // the taps, hence the wait.
        Apps.awaitUntil(() -> ShadowLog.getLogsForTag("PremiumSporActivity").stream()
                .anyMatch(log -> log.msg.equals("Unity reklam gösterimi tamamlandı")));
        // After three taps with premium_ad_click_count set to 2, the stored counter is expected to
        // be 1.
        assertEquals(1, activity.getSharedPreferences("AdPrefs", 0).getInt("premium_click_count", -1));
    }

    @Test
    public void unreadableOrMalformedListGivesToastAndEmptyList() throws Exception {
        // A missing file, malformed JSON and an empty URL must each end in the same toast and an
        // empty list.
        for (String url : new String[]{"file:/yok/premium.json", Apps.file("{bozuk"), ""}) {
            // Clears the previous launch's toast so it cannot satisfy the wait below.
            ShadowToast.reset();
            launch(url);
            Apps.awaitUntil(() -> "Premium liste yüklenemedi!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, listView.getAdapter().getCount());
        }
    }
}

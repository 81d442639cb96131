/*
 * Robolectric tests of MainActivity against a Remote Config backend served from a temporary file.
 * CONFIG fills in the AdMob and Unity flags and lets a test append keys. launch waits until the
 * cards are built and the banner step has logged, then drops the intents started so far. The tests
 * cover card order and rebuilds, the fallback on bad data or a failed fetch, and what each card
 * and telegramBtn open. They also cover the ad click threshold, AdMob being preferred, TV focus
 * colours and the notification permission request.
 */
package com.galtevan.tinetv;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.services.banners.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Single quotes become double quotes in Apps.file. The final %s lets a test append keys, such
     * as an empty categories_json repeating one given earlier.
     */
    private static final String CONFIG = "{'htmls': '<p>Merhaba</p>', 'html_button_title': 'Duyurular',"
            + " 'show_html_button': true, 'telegram_url': 'https://t.me/deneme',"
            + " 'premium_sites': [{'title': 'P1', 'url': 'file:p1.json'}, {'title': 'P2'}],"
            + " 'webview_sites': [{'title': 'W1', 'url': 'https://example.com/'}, {'title': 'Adressiz'}],"
            + " 'categories_json': {'categories': [{'name': 'Ulusal', 'channels': [{'name': 'K1'}]}, {'name': 'Kanalsiz'}]},"
            + " 'main_ad_click_count': 2, 'show_admob_ads': %s, 'show_unity_ads': %s %s}";

    private MainActivity activity;

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    private MainActivity launch(String admob, String unity, String extra) throws Exception {
        Apps.backend(String.format(CONFIG, admob, unity, extra));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Apps.awaitLoaded(activity.findViewById(R.id.fallbackText));
        // Waiting for the banner step's log line keeps later log checks from racing it.
        Apps.awaitUntil(() -> logged("Banner yüklendi") || logged("Unity Ads Remote Config tarafından devre dışı bırakıldı."));
        // Clears intents started during startup, so tapAndGetStarted sees only the tap's own
        // intent.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private List<String> cardTitles() {
        ViewGroup layout = activity.findViewById(R.id.layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            titles.add(Apps.cardTitle(layout.getChildAt(i)));
        }
        return titles;
    }

    private View card(String title) {
        return ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(cardTitles().indexOf(title));
    }

    private Intent tapAndGetStarted(View view) {
        Apps.tap(view);
        return shadowOf(activity).getNextStartedActivity();
    }

    private int storedClicks() {
        return activity.getSharedPreferences("AdPrefs", 0).getInt("main_click_count", -1);
    }

    private boolean logged(String message) {
        return ShadowLog.getLogsForTag("AdManager").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void mainScreenShowsOneCardPerEntryAndRefreshRebuildsThem() throws Exception {
        launch("false", "true", "");
        // Adressiz has no card because a web site without a url gets none. P2 without a url still
        // gets a card, and so does Kanalsiz without channels.
        List<String> expected = Arrays.asList("Duyurular", "P1", "P2", "W1", "Ulusal", "Kanalsiz");
        assertEquals(expected, cardTitles());
        assertEquals(View.GONE, activity.findViewById(R.id.fallbackText).getVisibility());

        Apps.tap(activity.findViewById(R.id.refreshBtn));
        Apps.awaitLoaded(activity.findViewById(R.id.fallbackText));
        assertEquals(expected, cardTitles());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Apps.awaitLoaded(activity.findViewById(R.id.fallbackText));
        assertEquals(expected, cardTitles());
        // The swipe spinner is turned off once the rebuild ends.
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void malformedCategoriesOrFailedFetchShowTheFallback() throws Exception {
        // An empty categories_json gives the toast and the visible fallback text instead of cards.
        launch("false", "true", ", 'categories_json': ''");
        assertEquals("Veriler alınamadı!", ShadowToast.getTextOfLatestToast());
        TextView fallbackText = activity.findViewById(R.id.fallbackText);
        assertEquals("Veriler yüklenemedi, lütfen tekrar deneyin.", fallbackText.getText().toString());
        assertEquals(View.VISIBLE, fallbackText.getVisibility());

        // Clearing the backend property makes the next fetch fail. The layout stays empty and the
        // fallback text remains.
        System.clearProperty(FirebaseRemoteConfig.BACKEND_URL_PROPERTY);
        ShadowToast.reset();
        Apps.tap(activity.findViewById(R.id.refreshBtn));
        Apps.awaitUntil(() -> "Veriler alınamadı!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout)).getChildCount());
        assertEquals("Veriler yüklenemedi, lütfen tekrar deneyin.", fallbackText.getText().toString());
    }

    @Test
    public void cardsAndTelegramButtonOpenTheirTargets() throws Exception {
        launch("false", "false", "");
        Intent telegram = tapAndGetStarted(activity.findViewById(R.id.telegramBtn));
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("https://t.me/deneme", telegram.getDataString());

        Intent html = tapAndGetStarted(card("Duyurular"));
        assertEquals(HtmlContentActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("<p>Merhaba</p>", html.getStringExtra("htmlContent"));

        Intent premium = tapAndGetStarted(card("P1"));
        assertEquals(PremiumSporActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("file:p1.json", premium.getStringExtra("premiumJsonUrl"));
        assertEquals("P1", premium.getStringExtra("premiumTitle"));

        Intent list = tapAndGetStarted(card("Ulusal"));
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Ulusal", list.getStringExtra("kategori"));
        // The category's channels array is passed on as its compact JSON text.
        assertEquals("[{\"name\":\"K1\"}]", list.getStringExtra("channelsJson"));

        // A category without channels starts nothing and shows a toast.
        assertNull(tapAndGetStarted(card("Kanalsiz")));
        assertEquals("Kanal listesi bulunamadı!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTelegramUrlGivesToast() throws Exception {
        launch("false", "false", ", 'telegram_url': ''");
        assertNull(tapAndGetStarted(activity.findViewById(R.id.telegramBtn)));
        assertEquals("Telegram adresi bulunamadı!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unityInterstitialAfterThresholdAndBannerInContainer() throws Exception {
        launch("false", "true", "");
        FrameLayout banner = activity.findViewById(R.id.banner_ad_container);
        assertTrue(banner.getChildAt(0) instanceof BannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // At threshold 2, the first tap stores 1 and shows nothing; the second shows the Unity ad
        // and stores 0.
        Apps.tap(activity.findViewById(R.id.telegramBtn));
        assertEquals(1, storedClicks());
        assertTrue(!logged("Unity reklamı yüklendi ve gösteriliyor."));
        Apps.tap(activity.findViewById(R.id.telegramBtn));
        assertTrue(logged("Unity reklamı yüklendi ve gösteriliyor."));
        assertEquals(0, storedClicks());
    }

    @Test
    public void adMobInterstitialIsPreferredOnceLoaded() throws Exception {
        // With both flags on, a preloaded AdMob ad is shown on the second tap instead of a Unity
        // one.
        launch("true", "true", "");
        Apps.tap(activity.findViewById(R.id.telegramBtn));
        Apps.tap(activity.findViewById(R.id.telegramBtn));
        assertTrue(logged("AdMob reklamı gösterildi."));
        assertTrue(!logged("Unity reklamı yüklendi ve gösteriliyor."));
    }

    @Test
    public void withBothAdFlagsOffNothingIsCountedAndNoBanner() throws Exception {
        launch("false", "false", "");
        assertEquals(View.GONE, activity.findViewById(R.id.banner_ad_container).getVisibility());
        Apps.tap(activity.findViewById(R.id.telegramBtn));
        Apps.tap(activity.findViewById(R.id.telegramBtn));
        // -1 means main_click_count was never written, since with both flags off no tap is
        // counted.
        assertEquals(-1, storedClicks());
    }

    @Test
    public void onTvCardsTakeHighlightOnFocus() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.software.leanback", true);
        launch("false", "false", "");
        CardView card = (CardView) card("Ulusal");
        assertTrue(card.requestFocus());
        // The focused card turns #4CAF50 and goes back to #2F333A when focus moves to another
        // card.
        assertEquals(Color.parseColor("#4CAF50"), card.getCardBackgroundColor().getDefaultColor());
        card("P1").requestFocus();
        assertEquals(Color.parseColor("#2F333A"), card.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void asksForTheNotificationPermission() throws Exception {
        // No backend wait is needed, because the permission request is made during setup with
        // request code 100.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}

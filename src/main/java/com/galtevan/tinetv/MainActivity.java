/*
 * Builds a launcher screen whose cards come from Firebase Remote Config JSON, and paces
 * full-screen ads by counting taps. onCreate registers in-app defaults, wires the Telegram and
 * refresh buttons, then starts two separate Remote Config fetches. One decides which ad networks
 * run: a self-renewing Unity banner plus AdMob and Unity interstitials. The other rebuilds the
 * card list. Every button and card goes through handleClick, which applies a one-second cooldown,
 * runs the action, then raises a tap counter kept in SharedPreferences; reaching
 * main_ad_click_count shows an interstitial and resets the counter. One main-thread Handler
 * carries the banner retry and refresh loop and the cooldown reset, and onDestroy clears it.
 */
package com.galtevan.tinetv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared by every log call in the class, including the card-loading and fetch-error messages,
     * not only ad messages.
     */
    private static final String TAG = "AdManager";
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout cardContainer;
    /**
     * kategoriIsimleri and kategoriObjeleri are parallel lists: position i in both is the same
     * category. Card click lambdas capture that position, so the two lists must always be filled
     * and cleared together.
     */
    private ArrayList<String> kategoriIsimleri = new ArrayList<>();
    private ArrayList<JSONObject> kategoriObjeleri = new ArrayList<>();
    private BannerView bannerView;
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Bound to the main looper, so the banner loop and the cooldown reset run on the UI thread,
     * the same thread as the click handlers that read isClickEnabled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final String BANNER_PLACEMENT_ID = "Banner_Android";
    private static final String INTERSTITIAL_PLACEMENT_ID = "Interstitial_Android";
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Delays in milliseconds: 5 s before a banner retry, 60 s between banner rebuilds, 1 s of
     * click cooldown.
     */
    private static final long BANNER_RETRY_DELAY = 5000;
    private static final long BANNER_REFRESH_INTERVAL = 60000;
    private static final long CLICK_COOLDOWN = 1000;
    /**
     * Set to false by each accepted tap and back to true CLICK_COOLDOWN later; taps arriving while
     * it is false are dropped.
     */
    private boolean isClickEnabled = true;

    private SharedPreferences prefs;
    /**
     * Mirrors the persisted "main_click_count", but incrementClickCount reloads it from prefs
     * before each increment, so the count carries across launches.
     */
    private int clickCount = 0;
    /**
     * Holds a loaded AdMob interstitial ready to show; null means none is ready. The load callback
     * sets it, and dismissal, show failure and load failure clear it.
     */
    private InterstitialAd mAdMobInterstitialAd;

    /**
     * True when the device declares the leanback feature; createCardView uses it to decide whether
     * cards get focus highlighting.
     */
    public static boolean isTV(Context context) {
        return context.getPackageManager().hasSystemFeature("android.software.leanback");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_main);

        // On API 33 and up, posting notifications needs a runtime grant. The request is fired
        // without waiting, and loading continues whatever the user answers.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 100);
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        cardContainer = findViewById(R.id.layout);
        // The "AdPrefs" file holds only the tap counter read and written below.
        prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);

        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With a zero interval, every fetchAndActivate goes to the backend. That happens twice at
        // startup, here and in kategorileriYukle, and again on every refresh.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();
        // Neither the settings task nor the defaults task is awaited. Getters read before
        // activation return these defaults, or the type's empty value for keys with no default
        // here, such as premium_sites and categories_json.
        mRemoteConfig.setConfigSettingsAsync(configSettings);
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("htmls", "<p>Varsayılan HTML içeriği...</p>");
        defaults.put("html_button_title", "Duyurular");
        defaults.put("show_html_button", true);
        defaults.put("telegram_url", "https://t.me/example_channel");
        // With the default of 3, the third counted tap triggers an interstitial.
        defaults.put("main_ad_click_count", 3);
        defaults.put("show_admob_ads", false);
        defaults.put("show_unity_ads", true);
        // "[]" parses to an empty array, so by default no web-site cards are built.
        defaults.put("webview_sites", "[]");
        mRemoteConfig.setDefaultsAsync(defaults);

        TextView telegramBtn = findViewById(R.id.telegramBtn);
        // Wrapped in handleClick, so opening Telegram is subject to the cooldown and counts toward
        // the ad threshold.
        telegramBtn.setOnClickListener(v -> handleClick(() -> {
            String telegramUrl = mRemoteConfig.getString("telegram_url");
            // An empty URL shows a toast and logs instead of launching anything.
            if (telegramUrl != null && !telegramUrl.isEmpty()) {
                // ACTION_VIEW lets the system choose the browser or app that handles the URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl));
                startActivity(browserIntent);
            } else {
                Toast.makeText(this, "Telegram adresi bulunamadı!", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Firebase telegram_url boş veya geçersiz");
            }
        }));

        ImageView refreshBtn = findViewById(R.id.refreshBtn);
        // A refresh-button press is also a counted tap, unlike a swipe refresh.
        refreshBtn.setOnClickListener(v -> handleClick(() -> {
            kategorileriYukle();
            Toast.makeText(this, "Yenileniyor...", Toast.LENGTH_SHORT).show();
        }));

        // The ad fetch and the card fetch run concurrently; their completion order is not fixed,
        // and each callback reads whatever config is active when it fires.
        fetchRemoteConfigAndSetupAds();
        kategorileriYukle();
        // Pull-to-refresh calls kategorileriYukle directly, bypassing handleClick, so swipes
        // neither respect the cooldown nor count toward ads.
        swipeRefreshLayout.setOnRefreshListener(this::kategorileriYukle);
    }

    private void fetchRemoteConfigAndSetupAds() {
        // The listener is scoped to the activity, so the Tasks API drops it when the activity
        // stops and the callback does not touch views after that.
        mRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                boolean showUnityAds = mRemoteConfig.getBoolean("show_unity_ads");
                if (showUnityAds) {
                    setupBannerAd();
                } else {
                    android.util.Log.d(TAG, "Unity Ads Remote Config tarafından devre dışı bırakıldı.");
                    FrameLayout bannerContainer = findViewById(R.id.banner_ad_container);
                    if (bannerContainer != null) {
                        bannerContainer.setVisibility(View.GONE);
                    }
                }

                // Interstitials are preloaded here so that one is ready when the tap threshold is
                // reached.
                if (mRemoteConfig.getBoolean("show_admob_ads")) {
                    loadAdMobInterstitialAd();
                }
                if (mRemoteConfig.getBoolean("show_unity_ads")) {
                    loadUnityInterstitialAd();
                }
            } else {
                // On a failed fetch only the banner is set up, using the active or default values.
                // No interstitial is preloaded, so showInterstitialAd loads on demand.
                android.util.Log.e(TAG, "Remote Config fetch başarısız, varsayılan değerler kullanılacak.");
                boolean showUnityAds = mRemoteConfig.getBoolean("show_unity_ads");
                if (showUnityAds) {
                    setupBannerAd();
                }
            }
        });
    }

    private void loadAdMobInterstitialAd() {
        // Checked again because this method is also re-entered from the dismissal and failure
        // callbacks, when the flag may have changed.
        if (!mRemoteConfig.getBoolean("show_admob_ads")) return;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, ADMOB_INTERSTITIAL_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Each successful load replaces the stored ad; showInterstitialAd uses whichever
                // ad is stored when the threshold is hit.
                mAdMobInterstitialAd = interstitialAd;
                android.util.Log.d(TAG, "AdMob geçiş reklamı yüklendi.");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Cleared so that showInterstitialAd never tries to show an ad that failed to
                // load.
                mAdMobInterstitialAd = null;
                android.util.Log.e(TAG, "AdMob geçiş reklamı yükleme hatası: " + loadAdError.getMessage());
            }
        });
    }

    private void loadUnityInterstitialAd() {
        if (!mRemoteConfig.getBoolean("show_unity_ads")) return;
        // The load callbacks keep nothing. showInterstitialAd issues its own load and shows from
        // that load's callback.
        UnityAds.load(INTERSTITIAL_PLACEMENT_ID, new com.unity3d.ads.IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String adUnitId) {
                android.util.Log.d(TAG, "Unity geçiş reklamı yüklendi.");
            }

            @Override
            public void onUnityAdsFailedToLoad(String adUnitId, UnityAds.UnityAdsLoadError error, String message) {
                android.util.Log.e(TAG, "Unity geçiş reklamı yükleme hatası: " + message);
            }
        });
    }

    private void setupBannerAd() {
        // Re-checked on every pass because the retry and refresh loops re-enter here. Turning
        // Unity off remotely therefore stops the loop at its next tick.
        boolean showUnityAds = mRemoteConfig.getBoolean("show_unity_ads");
        if (!showUnityAds) return;

        final FrameLayout bannerContainer = findViewById(R.id.banner_ad_container);
        if (bannerContainer == null) {
            android.util.Log.e(TAG, "Banner container bulunamadı!");
            // A missing container does not end the loop; it tries again after BANNER_RETRY_DELAY.
            scheduleBannerRetry();
            return;
        }

        // The previous banner is detached and destroyed before a new one is created, so the
        // activity holds at most one BannerView.
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }

        bannerView = new BannerView(this, BANNER_PLACEMENT_ID, new UnityBannerSize(320, 50));
        bannerView.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerAdView) {
                android.util.Log.d(TAG, "Banner yüklendi");
                // The banner is added only when it has no parent; removeAllViews first empties the
                // container so only this banner remains.
                if (bannerAdView.getParent() == null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(bannerAdView);
                    bannerContainer.setVisibility(View.VISIBLE);
                }
                // Each successful load schedules a full rebuild 60 s later, so a fresh BannerView
                // replaces the banner every minute.
                scheduleBannerRefresh();
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                android.util.Log.e(TAG, "Banner yüklenemedi: " + errorInfo.errorMessage);
                // The container is hidden until a later load succeeds; retries continue every 5 s
                // for as long as Unity ads stay enabled.
                bannerContainer.setVisibility(View.GONE);
                scheduleBannerRetry();
            }

            @Override
            public void onBannerClick(BannerView bannerAdView) {
                android.util.Log.d(TAG, "Banner tıklandı");
            }

            @Override
            public void onBannerShown(BannerView bannerAdView) {
                android.util.Log.d(TAG, "Banner gösterildi");
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerAdView) {
                android.util.Log.d(TAG, "Banner uygulamayı terk etti");
            }
        });

        android.util.Log.d(TAG, "Banner yükleniyor: " + BANNER_PLACEMENT_ID);
        bannerView.load();
    }

    private void scheduleBannerRetry() {
        // Posted on the shared handler so that onDestroy's removeCallbacksAndMessages(null)
        // cancels any pending rebuild.
        handler.postDelayed(this::setupBannerAd, BANNER_RETRY_DELAY);
    }

    private void scheduleBannerRefresh() {
        handler.postDelayed(this::setupBannerAd, BANNER_REFRESH_INTERVAL);
    }

    /**
     * The order is cooldown, then action, then counting. The navigation therefore starts before
     * any interstitial is requested, and a tap dropped during cooldown is neither run nor counted.
     */
    private void handleClick(Runnable action) {
        if (isClickEnabled) {
            disableClickTemporarily();
            action.run();
            incrementClickCount();
        }
    }

    private void disableClickTemporarily() {
        isClickEnabled = false;
        // For example, taps at 0 s and 0.5 s run only the first; a tap at 1.2 s is accepted again.
        handler.postDelayed(() -> isClickEnabled = true, CLICK_COOLDOWN);
    }

    private void incrementClickCount() {
        boolean showAdMobAds = mRemoteConfig.getBoolean("show_admob_ads");
        boolean showUnityAds = mRemoteConfig.getBoolean("show_unity_ads");

        // With both networks off nothing is counted, so the stored count stays where it was.
        if (!showAdMobAds && !showUnityAds) {
            android.util.Log.d(TAG, "Tüm reklamlar Remote Config tarafından devre dışı bırakıldı.");
            return;
        }

        // The count is read from prefs rather than the field, so taps from earlier launches count.
        // apply() writes the new value asynchronously.
        clickCount = prefs.getInt("main_click_count", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("main_click_count", clickCount);
        editor.apply();
        android.util.Log.d(TAG, "MainActivity tıklama sayısı: " + clickCount);

        // The Remote Config long is narrowed to int, and zero or a negative value turns
        // interstitials off. Example: with a threshold of 3 and a stored 2, this tap makes 3,
        // shows an ad and resets to 0.
        int adClickCount = (int) mRemoteConfig.getLong("main_ad_click_count");
        if (adClickCount <= 0) {
            android.util.Log.e(TAG, "main_ad_click_count sıfır veya geçersiz, reklam gösterilmeyecek.");
            return;
        }
        // Uses >= so that lowering the threshold remotely below an already stored count triggers
        // on the next tap.
        if (clickCount >= adClickCount) {
            showInterstitialAd();
            // The count resets right after the show request, whether or not an ad actually
            // appears, for example when the Unity load fails.
            resetClickCount();
        }
    }

    private void resetClickCount() {
        clickCount = 0;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("main_click_count", 0);
        editor.apply();
        android.util.Log.d(TAG, "MainActivity tıklama sayısı sıfırlandı");
    }

    /**
     * Priority order: a ready AdMob ad when AdMob is enabled, otherwise a Unity ad loaded on
     * demand, otherwise only a reload for next time.
     */
    private void showInterstitialAd() {
        boolean showAdMobAds = mRemoteConfig.getBoolean("show_admob_ads");
        boolean showUnityAds = mRemoteConfig.getBoolean("show_unity_ads");

        if (showAdMobAds && mAdMobInterstitialAd != null) {
            android.util.Log.d(TAG, "AdMob reklamı gösteriliyor.");
            // The callback is attached before each show. Both dismissal and show failure clear the
            // field and request a fresh ad, so the next threshold hit can use it.
            mAdMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    android.util.Log.d(TAG, "AdMob reklamı kapatıldı.");
                    mAdMobInterstitialAd = null;
                    loadAdMobInterstitialAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    android.util.Log.e(TAG, "AdMob reklamı gösterimi başarısız oldu: " + adError.getMessage());
                    mAdMobInterstitialAd = null;
                    loadAdMobInterstitialAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    android.util.Log.d(TAG, "AdMob reklamı gösterildi.");
                }
            });
            mAdMobInterstitialAd.show(this);
        } else if (showUnityAds) {
            android.util.Log.d(TAG, "Unity reklamı yükleniyor ve gösteriliyor.");
            // The Unity path loads and shows in one go, so the ad appears after the load delay and
            // only if that load succeeds.
            UnityAds.load(INTERSTITIAL_PLACEMENT_ID, new com.unity3d.ads.IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String adUnitId) {
                    android.util.Log.d(TAG, "Unity reklamı yüklendi ve gösteriliyor.");
                    // MainActivity.this is needed because plain this inside the anonymous listener
                    // refers to the listener.
                    UnityAds.show(MainActivity.this, adUnitId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowComplete(String adUnitId, UnityAds.UnityAdsShowCompletionState state) {
                            android.util.Log.d(TAG, "Unity reklam gösterimi tamamlandı");
                            // After a completed show, another load is started for the placement.
                            loadUnityInterstitialAd();
                        }

                        @Override
                        public void onUnityAdsShowFailure(String adUnitId, UnityAds.UnityAdsShowError error, String message) {
                            android.util.Log.e(TAG, "Unity reklam gösterimi başarısız: " + message);
                        }

                        @Override
                        public void onUnityAdsShowStart(String adUnitId) {
                            android.util.Log.d(TAG, "Unity reklam gösterimi başladı");
                        }

                        @Override
                        public void onUnityAdsShowClick(String adUnitId) {
                            android.util.Log.d(TAG, "Unity reklam tıklandı");
                        }
                    });
                }

                @Override
                public void onUnityAdsFailedToLoad(String adUnitId, UnityAds.UnityAdsLoadError error, String message) {
                    android.util.Log.e(TAG, "Unity reklam yükleme hatası: " + message);
                }
            });
        } else {
            // Reached when Unity is off and AdMob has no ad ready; this trigger is spent, and a
            // new AdMob load is requested for the next one.
            android.util.Log.d(TAG, "Gösterilecek reklam yok. AdMob yüklü mü? " + (mAdMobInterstitialAd != null));
            if (showAdMobAds) {
                loadAdMobInterstitialAd();
            } else if (showUnityAds) {
                loadUnityInterstitialAd();
            }
        }
    }

    /**
     * Rebuilds the cards in a fixed order: the HTML card, premium cards, web-site cards, then the
     * categories. Every card's click goes through handleClick.
     */
    private void kategorileriYukle() {
        // Views and lists are cleared here and again when the fetch completes, so repeated or
        // overlapping refreshes do not stack duplicate cards.
        cardContainer.removeAllViews();
        kategoriIsimleri.clear();
        kategoriObjeleri.clear();

        // Computed once per load and captured by each card built in the callback.
        final boolean isTV = isTV(this);
        TextView fallbackText = findViewById(R.id.fallbackText);
        if (fallbackText != null) {
            fallbackText.setVisibility(View.VISIBLE);
            fallbackText.setText("Kategoriler yükleniyor...");
        }

        mRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                try {
                    cardContainer.removeAllViews();
                    String htmlContent = mRemoteConfig.getString("htmls");
                    String htmlButtonTitle = mRemoteConfig.getString("html_button_title");
                    boolean showHtmlButton = mRemoteConfig.getBoolean("show_html_button");

                    // The HTML card appears only when its flag is on and the title is non-empty.
                    // The content string is captured at build time, so a later config change needs
                    // a reload.
                    if (showHtmlButton && htmlButtonTitle != null && !htmlButtonTitle.isEmpty()) {
                        CardView htmlCard = createCardView(htmlButtonTitle, isTV, 0, false, v -> handleClick(() -> {
                            if (htmlContent != null && !htmlContent.isEmpty()) {
                                Intent intent = new Intent(this, HtmlContentActivity.class);
                                intent.putExtra("htmlContent", htmlContent);
                                startActivity(intent);
                            } else {
                                Toast.makeText(this, "HTML içeriği bulunamadı!", Toast.LENGTH_SHORT).show();
                            }
                        }));
                        cardContainer.addView(htmlCard);
                    }

                    String premiumJson = mRemoteConfig.getString("premium_sites");
                    // premium_sites has no in-app default; an empty value makes the JSONArray
                    // constructor throw, which lands in the catch and shows the error text. A
                    // missing title or url falls back to "PREMIUM" or "".
                    JSONArray premiumList = new JSONArray(premiumJson);
                    for (int i = 0; i < premiumList.length(); i++) {
                        JSONObject premium = premiumList.getJSONObject(i);
                        String premiumTitle = premium.optString("title", "PREMIUM");
                        String premiumJsonUrl = premium.optString("url", "");
                        CardView card = createCardView(premiumTitle, isTV, i, true, v -> handleClick(() -> {
                            Intent intent = new Intent(this, PremiumSporActivity.class);
                            intent.putExtra("premiumJsonUrl", premiumJsonUrl);
                            intent.putExtra("premiumTitle", premiumTitle);
                            startActivity(intent);
                        }));
                        cardContainer.addView(card);
                    }

                    // WebView Sites Bölümü
                    String webviewSitesJson = mRemoteConfig.getString("webview_sites");
                    // An empty value skips the web-site section, and entries with an empty url are
                    // skipped one by one.
                    if (webviewSitesJson != null && !webviewSitesJson.isEmpty()) {
                        JSONArray webviewSites = new JSONArray(webviewSitesJson);
                        for (int i = 0; i < webviewSites.length(); i++) {
                            JSONObject site = webviewSites.getJSONObject(i);
                            String title = site.optString("title", "Website");
                            String url = site.optString("url", "");
                            if (!url.isEmpty()) {
                                CardView card = createCardView(title, isTV, i, false, v -> handleClick(() -> {
                                    Intent intent = new Intent(this, WebViewActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("title", title);
                                    startActivity(intent);
                                }));
                                cardContainer.addView(card);
                            }
                        }
                    }

                    String kategoriJson = mRemoteConfig.getString("categories_json");
                    // Expects an object holding a "categories" array whose entries each have a
                    // "name". A missing key throws, which sends the whole build to
                    // handleFetchError, leaving any cards already added in the container.
                    JSONObject jsonObject = new JSONObject(kategoriJson);
                    JSONArray kategoriler = jsonObject.getJSONArray("categories");

                    kategoriIsimleri.clear();
                    kategoriObjeleri.clear();
                    for (int i = 0; i < kategoriler.length(); i++) {
                        JSONObject kategori = kategoriler.getJSONObject(i);
                        kategoriIsimleri.add(kategori.getString("name"));
                        kategoriObjeleri.add(kategori);
                    }

                    for (int i = 0; i < kategoriIsimleri.size(); i++) {
                        // Copied into a local so the lambda can capture the loop position.
                        int index = i;
                        CardView card = createCardView(kategoriIsimleri.get(i), isTV, i, false, v -> handleClick(() -> {
                            try {
                                // "channels" is read only on click and passed on as a JSON string.
                                // If it is missing, only that click fails, with a toast.
                                JSONArray kanallar = kategoriObjeleri.get(index).getJSONArray("channels");
                                String kanallarJson = kanallar.toString();
                                Intent intent = new Intent(this, ListActivity.class);
                                intent.putExtra("kategori", kategoriIsimleri.get(index));
                                intent.putExtra("channelsJson", kanallarJson);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(this, "Kanal listesi bulunamadı!", Toast.LENGTH_SHORT).show();
                                android.util.Log.e(TAG, "Kanal listesi hatası: " + e.getMessage());
                            }
                        }));
                        cardContainer.addView(card);
                    }

                    // The placeholder is hidden when at least one card of any kind was added.
                    if (fallbackText != null && cardContainer.getChildCount() > 0) {
                        fallbackText.setVisibility(View.GONE);
                    } else if (fallbackText != null) {
                        fallbackText.setText("Gösterilecek içerik bulunamadı.");
                    }

                    // Stops the swipe spinner on success; handleFetchError stops it on failure.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    handleFetchError(e, fallbackText);
                }
            } else {
                handleFetchError(task.getException(), fallbackText);
            }
        });
    }

    /**
     * Handles both an unsuccessful fetch task and exceptions thrown while parsing or building
     * cards, showing a toast and a retry message in the placeholder.
     */
    private void handleFetchError(Exception e, TextView fallbackText) {
        e.printStackTrace();
        Toast.makeText(this, "Veriler alınamadı!", Toast.LENGTH_SHORT).show();
        android.util.Log.e(TAG, "Firebase veri hatası: " + e.getMessage());
        swipeRefreshLayout.setRefreshing(false);
        if (fallbackText != null) {
            fallbackText.setText("Veriler yüklenemedi, lütfen tekrar deneyin.");
            fallbackText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a dark rounded card with a centred bold title. The margin and padding values are raw
     * pixels, since setMargins and setPadding take pixels.
     */
    private CardView createCardView(String title, boolean isTV, int index, boolean isPremium, View.OnClickListener onClickListener) {
        CardView card = new CardView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(16, 16, 16, 16);
        card.setLayoutParams(params);
        card.setCardElevation(8f);
        card.setRadius(12f);
        card.setCardBackgroundColor(Color.parseColor("#2F333A"));

        TextView text = new TextView(this);
        text.setText(title);
        text.setTextColor(Color.parseColor("#E0E0E0"));
        text.setTextSize(18);
        text.setTypeface(null, Typeface.BOLD);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 40, 32, 40);
        card.addView(text);

        card.setFocusable(true);
        card.setClickable(true);
        // On TV, focus turns the card green, raises its elevation and brightens the text, and
        // losing focus restores the defaults. focusableInTouchMode lets the card take focus for
        // D-pad navigation.
        if (isTV) {
            card.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    card.setCardBackgroundColor(Color.parseColor("#4CAF50"));
                    card.setCardElevation(12f);
                    text.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    card.setCardBackgroundColor(Color.parseColor("#2F333A"));
                    card.setCardElevation(8f);
                    text.setTextColor(Color.parseColor("#E0E0E0"));
                }
            });
            card.setFocusableInTouchMode(true);
        } else {
            // On touch devices the card is not focusable in touch mode, so a single tap clicks it
            // instead of first taking focus.
            card.setOnFocusChangeListener(null);
            card.setFocusableInTouchMode(false);
        }
        card.setOnClickListener(onClickListener);
        return card;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is removed and destroyed, then all pending handler posts (banner retry,
        // refresh, cooldown reset) are cancelled, so setupBannerAd does not run again after
        // destruction.
        FrameLayout bannerContainer = findViewById(R.id.banner_ad_container);
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            if (bannerView != null) {
                bannerView.destroy();
                bannerView = null;
            }
        }
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows a premium list read as a JSON array from the premiumJsonUrl extra and fed to
 * PremiumAdapter. It counts taps in the AdPrefs preferences and shows an interstitial every
 * premium_ad_click_count taps. onCreate sets Remote Config defaults; off TV it fetches config and
 * then preloads an AdMob interstitial. The list is read on a worker thread and posted back through
 * the main-thread handler. The public incrementClickCount decides when an ad is due.
 * showInterstitialAd prefers a preloaded AdMob ad, else loads and shows a Unity ad, else only
 * starts an AdMob load.
 */
package com.galtevan.tinetv;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A premium list: the JSON array at premiumJsonUrl, shown through PremiumAdapter. Taps are counted
 * like ListActivity's, under their own keys, and open an interstitial every N taps.
 */
public class PremiumSporActivity extends AppCompatActivity {

    private static final String TAG = "PremiumSporActivity";
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String UNITY_INTERSTITIAL_PLACEMENT_ID = "Interstitial_Android";

    /**
     * Starts empty and is the list PremiumAdapter is built with. Rows read later reach the adapter
     * through adapter.updateData.
     */
    private final ArrayList<HashMap<String, String>> premiumListesi = new ArrayList<>();
    private PremiumAdapter adapter;

    /**
     * Bound to the main looper, so worker-thread results can touch views. onDestroy clears its
     * queued posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SharedPreferences prefs;
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Holds at most one preloaded AdMob interstitial. It is null until a load succeeds, and null
     * again once the ad is taken for showing or a load fails.
     */
    private InterstitialAd mAdMobInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        setContentView(R.layout.activity_list);
        ListView listView = findViewById(R.id.listView);
        TextView pageTitle = findViewById(R.id.pageTitle);

        String premiumTitle = getIntent().getStringExtra("premiumTitle");
        // Falls back to PREMIUM when the extra is absent or empty.
        pageTitle.setText(premiumTitle != null && !premiumTitle.isEmpty() ? premiumTitle : "PREMIUM");

        adapter = new PremiumAdapter(this, premiumListesi);
        listView.setAdapter(adapter);
        // The list takes focus at start, so key navigation lands on it.
        listView.requestFocus();

        prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        // These in-app defaults apply until a fetch activates: an ad every 3 taps, Unity on, AdMob
        // off.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("premium_ad_click_count", 3);
        defaults.put("show_admob_ads", false);
        defaults.put("show_unity_ads", true);
        mRemoteConfig.setDefaultsAsync(defaults);
        // On TV no config is fetched and no AdMob ad is preloaded; incrementClickCount also
        // returns early there.
        if (!MainActivity.isTV(this)) {
            // The load starts on completion whether or not the fetch succeeded.
            // loadAdMobInterstitialAd then reads show_admob_ads, which falls back to the default
            // false.
            mRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> loadAdMobInterstitialAd());
        }

        premiumListesiniYukle(getIntent().getStringExtra("premiumJsonUrl"));
    }

    /**
     * Reads the JSON array off the main thread; each object's keys become one item's map, so a
     * missing key stays null and PremiumAdapter's fallbacks apply.
     */
    private void premiumListesiniYukle(String premiumJsonUrl) {
        new Thread(() -> {
            try (InputStream in = new URL(premiumJsonUrl).openStream()) {
                // The whole body is read as UTF-8 and must be a top-level array. Anything else
                // throws into the catch below.
                JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                ArrayList<HashMap<String, String>> yeniListe = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // getString coerces numbers and booleans to text, so every value lands in
                        // the map as a String.
                        map.put(key, item.getString(key));
                    }
                    yeniListe.add(map);
                }
                // The new rows are handed over on the main thread only after the whole array has
                // parsed. A bad item therefore leaves the rows on screen unchanged.
                handler.post(() -> adapter.updateData(yeniListe));
            } catch (Exception e) {
                Log.e(TAG, "Premium liste okunamadı: " + premiumJsonUrl, e);
                // Any failure, whether a bad or null URL, network trouble or malformed JSON, gives
                // one toast. The list stays as it was.
                handler.post(() -> Toast.makeText(this, "Premium liste yüklenemedi!", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * Counts one tap and shows an interstitial when the stored count reaches
     * premium_ad_click_count. With 3, a stored 2 becomes 3; since 3 >= 3, an ad is shown and 0 is
     * stored. On TV, or with both ad flags off, nothing is counted or stored. A threshold of 0 or
     * less never triggers an ad, and the stored count just keeps rising.
     */
    public void incrementClickCount() {
        boolean showAdmob = mRemoteConfig.getBoolean("show_admob_ads");
        boolean showUnity = mRemoteConfig.getBoolean("show_unity_ads");
        if (MainActivity.isTV(this) || (!showAdmob && !showUnity)) return;

        int clickCount = prefs.getInt("premium_click_count", 0) + 1;
        int adClickCount = (int) mRemoteConfig.getLong("premium_ad_click_count");
        if (adClickCount > 0 && clickCount >= adClickCount) {
            clickCount = 0;
            showInterstitialAd(showAdmob, showUnity);
        }
        // The count, or its reset to 0, is written with apply, which saves in the background.
        prefs.edit().putInt("premium_click_count", clickCount).apply();
    }

    /**
     * Prefers a preloaded AdMob ad when AdMob is on. Otherwise, if Unity is on, it loads a Unity
     * ad and shows it once loaded. Failing both, it only starts an AdMob load for a later tap.
     */
    private void showInterstitialAd(boolean showAdmob, boolean showUnity) {
        if (showAdmob && mAdMobInterstitialAd != null) {
            InterstitialAd ad = mAdMobInterstitialAd;
            // The field is cleared before showing, so the same ad object is not shown twice. A new
            // one is loaded when this one is dismissed or fails to show.
            mAdMobInterstitialAd = null;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    loadAdMobInterstitialAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e(TAG, "AdMob reklamı gösterimi başarısız oldu: " + adError.getMessage());
                    loadAdMobInterstitialAd();
                }
            });
            ad.show(this);
        } else if (showUnity) {
            // The Unity ad is loaded only now, so it appears after the load callback fires. A
            // failed load is only logged, and the tap count has already been reset.
            UnityAds.load(UNITY_INTERSTITIAL_PLACEMENT_ID, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    UnityAds.show(PremiumSporActivity.this, placementId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                            Log.d(TAG, "Unity reklam gösterimi tamamlandı");
                        }

                        @Override
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                            Log.e(TAG, "Unity reklam gösterimi başarısız: " + message);
                        }

                        @Override
                        public void onUnityAdsShowStart(String placementId) {
                        }

                        @Override
                        public void onUnityAdsShowClick(String placementId) {
                        }
                    });
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    Log.e(TAG, "Unity reklam yükleme hatası: " + message);
                }
            });
        } else {
            // Reached when AdMob is on but nothing is preloaded and Unity is off, because
            // incrementClickCount returns when both flags are off.
            loadAdMobInterstitialAd();
        }
    }

    /**
     * Starts an AdMob interstitial load only when show_admob_ads is on and the device is not a TV.
     * The result replaces mAdMobInterstitialAd asynchronously.
     */
    private void loadAdMobInterstitialAd() {
        if (!mRemoteConfig.getBoolean("show_admob_ads") || MainActivity.isTV(this)) return;
        InterstitialAd.load(this, ADMOB_INTERSTITIAL_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mAdMobInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mAdMobInterstitialAd = null;
                Log.e(TAG, "AdMob geçiş reklamı yükleme hatası: " + loadAdError.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any list result or toast already queued on the handler.
        handler.removeCallbacksAndMessages(null);
    }
}

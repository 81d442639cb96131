/*
 * Shows a list of channels passed in as a JSON string intent extra, with D-pad handling for TV,
 * and counts list clicks to show interstitial ads between them. onCreate parses the channelsJson
 * extra into kanalListesi maps for ChannelAdapter, then asks Firebase Remote Config which ad
 * networks are on and preloads them. incrementClickCount keeps a click tally in SharedPreferences
 * and, once it reaches the remote list_ad_click_count, calls showInterstitialAd, which uses a
 * loaded AdMob ad or else loads and shows a Unity ad. When MainActivity.isTV is true, ad loading,
 * counting and showing are all skipped.
 */
package com.galtevan.tinetv;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity {

    private static final String TAG = "ListActivity";
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String UNITY_INTERSTITIAL_PLACEMENT_ID = "Interstitial_Android";
    /**
     * Milliseconds the center/enter key stays blocked after a press on TV, so a second press
     * within a second of the last is swallowed.
     */
    private static final long CLICK_COOLDOWN = 1000;

    private ListView listView;
    private TextView pageTitle;
    /**
     * Each map holds the keys name, url, referer and origin; cleared and refilled by
     * kanalListesiniYenile and given to ChannelAdapter.
     */
    private ArrayList<HashMap<String, String>> kanalListesi = new ArrayList<>();
    private ChannelAdapter adapter;

    /**
     * Bound to the main looper so the cooldown runnable sets isClickEnabled on the UI thread,
     * where onKeyDown reads it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isClickEnabled = true;
    /**
     * In-memory copy of the count stored under list_click_count in AdPrefs; incrementClickCount
     * reads the stored value, not this field, on each click.
     */
    private int clickCount = 0;
    private SharedPreferences prefs;
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Null until an AdMob load succeeds, and set back to null after the ad is dismissed, fails to
     * show or fails to load.
     */
    private InterstitialAd mAdMobInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        setContentView(R.layout.activity_list);
        listView = findViewById(R.id.listView);
        pageTitle = findViewById(R.id.pageTitle);

        prefs = getSharedPreferences("AdPrefs", MODE_PRIVATE);

        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A minimum fetch interval of zero makes each fetchAndActivate, including the one on every
        // counted click, ask the server instead of reusing a cached fetch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();
        mRemoteConfig.setConfigSettingsAsync(configSettings);

        // Defaults answer getBoolean and getLong until a fetch is activated: an ad every 3 clicks,
        // Unity on, AdMob off.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("list_ad_click_count", 3);
        defaults.put("show_admob_ads", false);
        defaults.put("show_unity_ads", true);
        mRemoteConfig.setDefaultsAsync(defaults);

        String kategoriAdi = getIntent().getStringExtra("kategori");
        // Falls back to the fixed title when the kategori extra is missing or empty.
        pageTitle.setText(kategoriAdi != null && !kategoriAdi.isEmpty() ? kategoriAdi : "KANALLAR");

        String channelsJson = getIntent().getStringExtra("channelsJson");
        // A missing or empty channelsJson extra shows a toast and leaves the list empty.
        kanalListesiniYenile(channelsJson);

        // Focusable items and single choice mode let D-pad navigation move a visible selection
        // through the rows.
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.requestFocus();

        fetchRemoteConfigAndLoadAds();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is overridden only on TV; elsewhere every key goes to the default handling.
        if (MainActivity.isTV(this) && listView != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (isClickEnabled) {
                    disableClickTemporarily();
                    // The cooldown starts before the key reaches the ListView; e.g. two presses
                    // 300 ms apart forward only the first.
                    return listView.onKeyDown(keyCode, event);
                }
                // Returning true consumes the press during the cooldown so nothing else handles
                // it.
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                       keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Arrow keys go straight to the ListView with no cooldown, so holding a direction
                // keeps moving the selection.
                return listView.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void fetchRemoteConfigAndLoadAds() {
        if (MainActivity.isTV(this)) {
            Log.d(TAG, "TV cihazı algılandı, reklamlar devre dışı bırakıldı.");
            return;
        }
        // On failure getBoolean returns the last activated values or the defaults, so both
        // branches preload the same way.
        mRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        if (mRemoteConfig.getBoolean("show_admob_ads")) {
                            loadAdMobInterstitialAd();
                        }
                        if (mRemoteConfig.getBoolean("show_unity_ads")) {
                            loadUnityInterstitialAd();
                        }
                    } else {
                        Log.e(TAG, "Remote Config fetch başarısız, varsayılan ayarlar kullanılacak.");
                        if (mRemoteConfig.getBoolean("show_admob_ads")) {
                            loadAdMobInterstitialAd();
                        }
                        if (mRemoteConfig.getBoolean("show_unity_ads")) {
                            loadUnityInterstitialAd();
                        }
                    }
                });
    }

    /**
     * Rebuilds kanalListesi from a JSON array of channel objects, creating ChannelAdapter on first
     * use and calling updateData on later calls; parse errors are caught and shown as a toast.
     */
    private void kanalListesiniYenile(String channelsJson) {
        // Cleared first, so null, empty or unparsable input never leaves old channels in the list.
        kanalListesi.clear();
        try {
            if (channelsJson == null || channelsJson.isEmpty()) {
                Toast.makeText(this, "Kanal verisi bulunamadı!", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Kanal verisi JSON boş veya null.");
                return;
            }

            JSONArray yeniKanallar = new JSONArray(channelsJson);
            for (int i = 0; i < yeniKanallar.length(); i++) {
                // getJSONObject throws if an element is not an object, which ends the loop and
                // jumps to the catch without touching the adapter.
                JSONObject kanal = yeniKanallar.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                // Missing keys get defaults: for {"name":"A","url":"u"} the map is name A, url u,
                // referer and origin empty strings.
                map.put("name", kanal.optString("name", "Bilinmeyen Kanal"));
                map.put("url", kanal.optString("url", ""));
                map.put("referer", kanal.optString("referer", ""));
                map.put("origin", kanal.optString("origin", ""));
                kanalListesi.add(map);
            }

            if (adapter == null) {
                adapter = new ChannelAdapter(this, kanalListesi);
                listView.setAdapter(adapter);
            } else {
                adapter.updateData(kanalListesi);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Kanal listesi okunamadı!", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Kanal listesi JSON parse hatası: " + e.getMessage());
        }
    }

    /**
     * Blocks the center/enter key and schedules its re-enable after CLICK_COOLDOWN, 1000 ms, on
     * the main-thread handler.
     */
    private void disableClickTemporarily() {
        isClickEnabled = false;
        handler.postDelayed(() -> isClickEnabled = true, CLICK_COOLDOWN);
    }

    /**
     * Counts one list click toward the next interstitial. Flags and threshold are read after a
     * fresh fetchAndActivate, so a failed fetch still proceeds with the last active or default
     * values.
     */
    public void incrementClickCount() {
        if (MainActivity.isTV(this)) {
            Log.d(TAG, "TV cihazı algılandı, tıklama sayacı artırılmayacak.");
            return;
        }

        mRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.e(TAG, "Firebase fetch başarısız: " + task.getException());
            }

            boolean showAdmob = mRemoteConfig.getBoolean("show_admob_ads");
            boolean showUnity = mRemoteConfig.getBoolean("show_unity_ads");

            // With both networks off the click is not counted, so the stored tally does not grow
            // while ads are disabled.
            if (!showAdmob && !showUnity) {
                Log.d(TAG, "Tüm reklamlar Remote Config tarafından devre dışı bırakıldı.");
                return;
            }

            // Reads the persisted count so the tally carries over across activity instances; e.g.
            // stored 2 becomes 3.
            clickCount = prefs.getInt("list_click_count", 0) + 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("list_click_count", clickCount);
            editor.apply();

            Log.d(TAG, "ListActivity tıklama sayısı: " + clickCount);

            // getLong is narrowed to int; zero or below turns ads off here instead of firing on
            // every click.
            int adClickCount = (int) mRemoteConfig.getLong("list_ad_click_count");
            if (adClickCount <= 0) {
                Log.w(TAG, "list_ad_click_count Remote Config'de sıfır veya geçersiz, reklam gösterilmeyecek.");
                return;
            }

            // With the default 3, the third counted click shows an ad and resets to 0, so the next
            // ad comes three clicks later; >= also catches a tally left above a threshold that was
            // lowered remotely.
            if (clickCount >= adClickCount) {
                showInterstitialAd();
                resetClickCount();
            }
        });
    }

    /**
     * Zeroes both the field and the stored count; apply writes to disk asynchronously.
     */
    private void resetClickCount() {
        clickCount = 0;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("list_click_count", 0);
        editor.apply();
        Log.d(TAG, "ListActivity tıklama sayısı sıfırlandı");
    }

    /**
     * Picks one network: AdMob if enabled and an ad is already loaded, otherwise Unity if enabled,
     * loading then showing in the load callback. Flags come from the last activated config.
     */
    private void showInterstitialAd() {
        if (MainActivity.isTV(this)) {
            Log.d(TAG, "TV cihazı algılandı, geçiş reklamı gösterilmeyecek.");
            return;
        }

        boolean showAdmob = mRemoteConfig.getBoolean("show_admob_ads");
        boolean showUnity = mRemoteConfig.getBoolean("show_unity_ads");

        if (showAdmob && mAdMobInterstitialAd != null) {
            Log.d(TAG, "AdMob reklamı gösteriliyor.");
            mAdMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "AdMob reklamı kapatıldı.");
                    // An interstitial object is shown once, so the reference is dropped and the
                    // next ad is loaded.
                    mAdMobInterstitialAd = null;
                    loadAdMobInterstitialAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e(TAG, "AdMob reklamı gösterimi başarısız oldu: " + adError.getMessage());
                    mAdMobInterstitialAd = null;
                    loadAdMobInterstitialAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "AdMob reklamı gösterildi.");
                }
            });
            mAdMobInterstitialAd.show(ListActivity.this);
        } else if (showUnity) {
            Log.d(TAG, "Unity reklamı yükleniyor ve gösteriliyor.");
            // Unity is loaded on demand and shown only from the loaded callback, so a load failure
            // just logs and shows nothing.
            UnityAds.load(UNITY_INTERSTITIAL_PLACEMENT_ID, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    Log.d(TAG, "Unity reklamı yüklendi ve gösteriliyor.");
                    UnityAds.show(ListActivity.this, placementId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                            Log.d(TAG, "Unity reklam gösterimi tamamlandı");
                            // After a completed show the placement is loaded again for later.
                            loadUnityInterstitialAd();
                        }

                        @Override
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                            Log.e(TAG, "Unity reklam gösterimi başarısız: " + message);
                        }

                        @Override
                        public void onUnityAdsShowStart(String placementId) {
                            Log.d(TAG, "Unity reklam gösterimi başladı");
                        }

                        @Override
                        public void onUnityAdsShowClick(String placementId) {
                            Log.d(TAG, "Unity reklam tıklandı");
                        }
                    });
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    Log.e(TAG, "Unity reklam yükleme hatası: " + message);
                }
            });
        } else {
            Log.d(TAG, "Gösterilecek reklam yok.");
            // Reached when no AdMob ad is ready and Unity is off; an enabled AdMob starts a load
            // so the next threshold can show it.
            if (showAdmob) {
                loadAdMobInterstitialAd();
            } else if (showUnity) {
                loadUnityInterstitialAd();
            }
        }
    }

    /**
     * Starts an async AdMob load whose callback stores the ad or nulls the field; skipped when the
     * flag is off or on TV.
     */
    private void loadAdMobInterstitialAd() {
        if (!mRemoteConfig.getBoolean("show_admob_ads") || MainActivity.isTV(this)) return;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, ADMOB_INTERSTITIAL_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mAdMobInterstitialAd = interstitialAd;
                        Log.d(TAG, "AdMob geçiş reklamı yüklendi.");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mAdMobInterstitialAd = null;
                        Log.e(TAG, "AdMob geçiş reklamı yükleme hatası: " + loadAdError.getMessage());
                    }
                });
    }

    private void loadUnityInterstitialAd() {
        // Preloads the Unity placement; success and failure are only logged, and
        // showInterstitialAd issues its own load before showing.
        if (!mRemoteConfig.getBoolean("show_unity_ads") || MainActivity.isTV(this)) return;

        UnityAds.load(UNITY_INTERSTITIAL_PLACEMENT_ID, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.d(TAG, "Unity geçiş reklamı yüklendi.");
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.e(TAG, "Unity geçiş reklamı yükleme hatası: " + message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, so a cooldown reset scheduled in the last
        // second does not run after destroy.
        handler.removeCallbacksAndMessages(null);
    }
}

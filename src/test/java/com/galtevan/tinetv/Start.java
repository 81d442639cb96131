package com.galtevan.tinetv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: launches MainActivity through its launcher intent under Robolectric, with
 * Remote Config pointed at the sample backend in stubs/, and prints what the main screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        if (System.getProperty(FirebaseRemoteConfig.BACKEND_URL_PROPERTY) == null) {
            Apps.sampleBackend();
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galtevan.tinetv");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewGroup cards = activity.findViewById(R.id.layout);
        TextView fallbackText = activity.findViewById(R.id.fallbackText);
        Apps.awaitLoaded(fallbackText);

        System.out.println("Ana ekran: " + cards.getChildCount() + " kart");
        for (int i = 0; i < cards.getChildCount(); i++) {
            System.out.println("  [" + Apps.cardTitle(cards.getChildAt(i)) + "]");
        }
        System.out.println("fallbackText: " + (fallbackText.getVisibility() == View.VISIBLE ? fallbackText.getText() : "(gizli)"));
    }
}

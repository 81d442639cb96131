package com.galtevan.tinetv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;


import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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
            System.setProperty(FirebaseRemoteConfig.BACKEND_URL_PROPERTY,
                    new File("stubs/remote-config.json").toURI().toString());
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galtevan.tinetv");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewGroup cards = activity.findViewById(R.id.layout);
        TextView fallbackText = activity.findViewById(R.id.fallbackText);
        Apps.awaitLoaded(fallbackText);

        System.out.println("Ana ekran: " + cards.getChildCount() + " kart");
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView title = (TextView) ((CardView) cards.getChildAt(i)).getChildAt(0);
            System.out.println("  [" + title.getText() + "]");
        }
        System.out.println("fallbackText: " + (fallbackText.getVisibility() == View.VISIBLE ? fallbackText.getText() : "(gizli)"));
    }
}

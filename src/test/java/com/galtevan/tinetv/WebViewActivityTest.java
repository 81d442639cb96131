/*
 * Follows a website card from MainActivity's main screen into WebViewActivity. It checks the URL
 * and title the activity receives, and how the back button steps through page history before
 * closing the activity.
 */
package com.galtevan.tinetv;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void webSiteCardOpensItsUrlUnderItsTitle() throws Exception {
        Apps.sampleBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits for the main screen to finish loading before it looks for cards.
        Apps.awaitLoaded(main.findViewById(R.id.fallbackText));
        ViewGroup cards = main.findViewById(R.id.layout);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if ("Haber Sitesi".equals(Apps.cardTitle(cards.getChildAt(i)))) {
                Apps.tap(cards.getChildAt(i));
            }
        }
        // Robolectric records the started intent without launching it, so the test builds
        // WebViewActivity from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.htmlContentWebView);
        assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Haber Sitesi", activity.getSupportActionBar().getTitle().toString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // With history available, back goes back one page in the WebView and the activity stays
        // open. Without history, back finishes the activity.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

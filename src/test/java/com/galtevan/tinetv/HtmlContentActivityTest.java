/*
 * Robolectric tests of HtmlContentActivity launched with an htmlContent extra. The HTML is loaded,
 * and the WebViewClient consumes an ad URL, lets an ordinary https URL load in place and hands
 * tel: and mailto: links to an ACTION_VIEW intent. A full-screen custom view replaces the WebView
 * until back.
 */
package com.galtevan.tinetv;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlContentActivityTest {
    private HtmlContentActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlContentActivity.class)
                .putExtra("htmlContent", "<p>Duyuru</p>");
        activity = Robolectric.buildActivity(HtmlContentActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.htmlContentWebView);
    }

    @Test
    public void loadsTheHtmlBlocksAdsAndHandsHostlessUrlsOut() {
        assertEquals("<p>Duyuru</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The ad URL is consumed (true) and starts nothing, while the plain https URL returns
        // false so the WebView loads it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/ads/banner"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/haber"));
        // tel: is consumed and handed out as an ACTION_VIEW intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        Intent handedOut = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOut.getAction());
        assertEquals("tel:123", handedOut.getDataString());

        // checkActivities(true) makes startActivity fail when no activity resolves the intent.
        // That is how the mailto link reaches the error toast while still returning true.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@example.com"));
        assertEquals("Bağlantı açılamadı!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenVideoFillsTheContainerUntilBackAndUpFinishes() {
        FrameLayout container = activity.findViewById(R.id.customViewContainer);
        View video = new View(activity);
        boolean[] hidden = {false};
        // The callback records whether the activity asked the custom view to close.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(video, container.getChildAt(0));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Back first closes the full-screen view and restores the WebView without finishing; only
        // up finishes.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(activity.isFinishing());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}

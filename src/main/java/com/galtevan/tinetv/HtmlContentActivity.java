/*
 * Shows an HTML string from the "htmlContent" intent extra in a WebView, and finishes at once if
 * that extra is missing or empty. setupWebView filters navigations by URL substring. After each
 * page load it injects one script that stretches videos over the viewport and another that removes
 * ad-like iframes and short videos as they are added. When the page requests fullscreen video, the
 * WebChromeClient swaps the WebView for the page's view in customViewContainer, hides the bars and
 * locks landscape. onHideCustomView and the back key undo this and lock portrait; customView and
 * customViewCallback mark whether fullscreen is active.
 */
package com.galtevan.tinetv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class HtmlContentActivity extends AppCompatActivity {
    private static final String TAG = "HtmlContentActivity";

    private WebView htmlContentWebView;
    private String initialHtmlContent;

    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout customViewContainer;
    private ViewGroup originalParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_content);
        
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Web İçeriği");
        }

        // WebView'i bul
        htmlContentWebView = findViewById(R.id.htmlContentWebView);
        customViewContainer = findViewById(R.id.customViewContainer);

        // WebView ayarlarını yap
        setupWebView();

        // HTML içeriğini al ve göster
        initialHtmlContent = getIntent().getStringExtra("htmlContent");
        if (initialHtmlContent != null && !initialHtmlContent.isEmpty()) {
            // With a null base URL the page has no real origin, so relative links in the HTML have
            // nothing to resolve against.
            htmlContentWebView.loadDataWithBaseURL(null, initialHtmlContent, "text/html", "UTF-8", null);
        } else {
            Toast.makeText(this, "HTML içeriği bulunamadı!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setupWebView() {
        WebSettings webSettings = htmlContentWebView.getSettings();
        // JavaScript must be enabled for the two scripts injected in onPageFinished to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        htmlContentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is by plain substring anywhere in the URL, query included; returning
                // true cancels the navigation silently.
                if (url.contains("ads") || url.contains("adservice") || url.contains("doubleclick")) {
                    Log.d(TAG, "Reklam engellendi: " + url);
                    return true;
                }

                Uri uri = Uri.parse(url);
                // A URL with no host, such as a tel: or mailto: link, is handed to another app,
                // with a toast if no app takes it; the WebView loads it in neither case.
                if (uri.getHost() == null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(HtmlContentActivity.this, "Bağlantı açılamadı!", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both scripts run after every finished load, so each new page gets its own styles
                // and its own observer.
                injectCssForFullscreenVideo(view);
                injectSmartAdBlockJS(view);
            }
        });

        htmlContentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one fullscreen view at a time; a second request is dismissed at once
                // through its own callback.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                customView = view;
                customViewCallback = callback;

                originalParent = (ViewGroup) htmlContentWebView.getParent();
                htmlContentWebView.setVisibility(View.GONE);

                customViewContainer.removeAllViews();
                customViewContainer.addView(customView);
                customViewContainer.setVisibility(View.VISIBLE);

                // Tam ekran, ActionBar gizle, immersive
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // Hides the status and navigation bars; sticky immersive mode lets a swipe show
                // them briefly before they hide again.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }

                // Yatay mod
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                Toast.makeText(HtmlContentActivity.this, "Tam ekran ve yatay mod", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onHideCustomView() {
                // Returns early if no fullscreen view was accepted, or if onBackPressed already
                // cleared the state.
                if (customView == null || customViewCallback == null) {
                    return;
                }

                // The WebView is notified first so the page leaves its fullscreen state before the
                // layout is restored.
                customViewCallback.onCustomViewHidden();

                customViewContainer.removeAllViews();
                customViewContainer.setVisibility(View.GONE);

                if (htmlContentWebView != null) {
                    htmlContentWebView.setVisibility(View.VISIBLE);
                }

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }

                // Forces portrait rather than going back to the orientation in use before
                // fullscreen.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // Clearing these fields ends fullscreen as far as onShowCustomView, onBackPressed
                // and onConfigurationChanged can tell.
                customView = null;
                customViewCallback = null;
                originalParent = null;

                Toast.makeText(HtmlContentActivity.this, "Tam ekran modundan çıkıldı", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen, then steps back through WebView history, and only after
        // that closes the activity.
        if (customView != null) {
            htmlContentWebView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            customView = null;
            customViewCallback = null;
            originalParent = null;

            Toast.makeText(this, "Tam ekran modundan çıkıldı", Toast.LENGTH_SHORT).show();
        } else if (htmlContentWebView != null && htmlContentWebView.canGoBack()) {
            htmlContentWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity outright instead of going back through WebView history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (htmlContentWebView != null) {
            // Destroying the WebView once the activity is gone releases its page, scripts and
            // media.
            htmlContentWebView.destroy();
        }
    }

    // Tam ekran video için CSS ekleme
    private void injectCssForFullscreenVideo(WebView webView) {
        // The javascript: URL runs the function in the current page. Every video present at that
        // moment is fixed to cover the full viewport from the top left, cropping rather than
        // letterboxing; videos added later are not restyled.
        String js =
                "javascript:(function() {" +
                " var videos = document.getElementsByTagName('video');" +
                " for(var i=0;i<videos.length;i++){" +
                "videos[i].style.objectFit='cover';" +
                "videos[i].style.width='100vw';" +
                "videos[i].style.height='100vh';" +
                "videos[i].style.position='fixed';" +
                "videos[i].style.top='0';" +
                "videos[i].style.left='0';" +
                "videos[i].style.margin='0';" +
                "videos[i].style.padding='0';" +
                "}" +
                "})()";

        webView.loadUrl(js);
    }

    // Akıllı reklam engelleme JS (süre ve URL kontrolü)
    private void injectSmartAdBlockJS(WebView webView) {
        // The observer sees only nodes added under body after it starts. An added iframe is
        // removed when its src contains "ads", "promo" or "doubleclick". An added video is removed
        // when its duration is at most 15 seconds and its current source contains "ads". A video
        // whose duration is still NaN reads as false and is kept.
        String js =
        "javascript:(function() {" +
        "var observer = new MutationObserver(function(mutations) {" +
        " mutations.forEach(function(mutation) {" +
        "   var nodes = mutation.addedNodes;" +
        "   for(var i=0;i<nodes.length;i++) {" +
        "     var node = nodes[i];" +
        "     if(node.tagName==='IFRAME' && (node.src.includes('ads') || node.src.includes('promo') || node.src.includes('doubleclick'))) {" +
        "       node.remove();" +
        "     }" +
        "     if(node.tagName==='VIDEO' && node.duration && node.duration<=15 && node.currentSrc.includes('ads')) {" +
        "       node.remove();" +
        "     }" +
        "   }" +
        " });" +
        "});" +
        "observer.observe(document.body, {childList:true, subtree:true});" +
        "})();";

        // Runs the script in the page without navigating; the null callback discards its result.
        webView.evaluateJavascript(js, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When a configuration change, such as the switch to landscape, reaches this method during
        // fullscreen, the bar-hiding flags are set again so the bars stay hidden.
        if (customView != null) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}

/*
 * Opens WebAdActivity with a url extra. It checks that the WebView loads that URL with JavaScript
 * on, that the title bar gets top padding for the status bar, and that back finishes the screen.
 */
package com.evredex.autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebAdActivityTest {

    @Test
    public void loadsItsUrlWithJavaScriptAndBackClosesIt() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/ad");
        WebAdActivity activity = Robolectric.buildActivity(WebAdActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);

        // The shadow WebView records the loaded URL without fetching it, so no server is needed.
        assertEquals("http://127.0.0.1/ad", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue("ImmersionBar fits the title bar", activity.findViewById(R.id.fl_title).getPaddingTop() > 0);

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}

package com.taldavo.tsa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in at the device boundary of web-page capture: Robolectric's WebView neither fetches nor renders a page (its
 * content height is 0 and it draws nothing). This one takes the page from its address as a browser would, and once
 * the server has served it, shows it as the image the run provides: that image is what it draws and how tall the
 * page is.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    /** The page as the run has it rendered. */
    static Bitmap rendering;

    private boolean served;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        served = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                in.readAllBytes();
            }
            served = connection.getResponseCode() == 200;
        } catch (Exception e) {
            served = false;
        }
    }

    @Implementation
    protected int computeVerticalScrollRange() {
        return served ? rendering.getHeight() : 0;
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        if (served) {
            canvas.drawBitmap(rendering, 0, 0, null);
        }
    }
}

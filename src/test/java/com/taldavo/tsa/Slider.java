package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.ixsarex.activity.SliderVerificationWebView;

/**
 * The slider captcha as a user passes it. Robolectric runs no page script, so this plays the page's part:
 * it loads the page the screen opened (app/slide?scene=…), drags the knob to the gap the page shows (posting
 * the position to app/slide/verify, as the page's script does) and hands the nvc token the server answers to
 * the bridge the screen registered (testInterface.getSlideData). The slider screen's result then goes back to
 * the screen that opened it.
 */
final class Slider {
    private static final Pattern CHALLENGE = Pattern.compile("data-challenge=\"([^\"]+)\"");
    private static final Pattern GAP = Pattern.compile("data-gap=\"(\\d+)\"");

    private Slider() {
    }

    /** Passes the slider that {@code caller} has just opened for a result; returns the nvc token. */
    static String pass(Activity caller) {
        ShadowActivity.IntentForResult request = opened(caller);
        assertNotNull("the slider was opened", request);
        SliderVerificationWebView slider = Robolectric.buildActivity(SliderVerificationWebView.class, request.intent).setup().get();
        WebView webView = slider.findViewById(R.id.activity_slider_verfication_webview);
        String url = shadowOf(webView).getLastLoadedUrl();

        String page = http("GET", url, null);
        String challenge = find(CHALLENGE, page);
        String gap = find(GAP, page);
        JSONObject answer = JSON.parseObject(http("POST", url.substring(0, url.indexOf('?')) + "/verify",
                "challenge=" + challenge + "&offset=" + gap));
        String nvc = answer.getString("nvc");
        assertNotNull("the server passed the slider: " + answer, nvc);

        SliderVerificationWebView.testJsInterface bridge =
                (SliderVerificationWebView.testJsInterface) shadowOf(webView).getJavascriptInterface("testInterface");
        bridge.getSlideData(nvc);
        assertTrue(slider.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
        return nvc;
    }

    /** The slider the screen opened last, passing over what else it started for a result (permission requests). */
    static ShadowActivity.IntentForResult opened(Activity caller) {
        ShadowActivity.IntentForResult slider = null;
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (request.intent.getComponent() != null
                    && SliderVerificationWebView.class.getName().equals(request.intent.getComponent().getClassName())) {
                slider = request;
            }
        }
        return slider;
    }

    private static String find(Pattern pattern, String page) {
        Matcher matcher = pattern.matcher(page);
        assertTrue("the slider page has " + pattern, matcher.find());
        return matcher.group(1);
    }

    private static String http(String method, String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(url, 200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}

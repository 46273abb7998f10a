package com.taldavo.tsa;

import androidx.core.content.FileProvider;

import com.facebook.stetho.common.LogRedirector;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Robolectric creates the application again for every test in the same process, where Android creates it once:
 * App.onCreate hands Stetho its logger, which Stetho accepts once per process, so the logger is taken back after
 * each test; App.context is taken once, so it is pointed at the running test's application first; and FileProvider
 * keeps the folders of the first application it served, so it is made to read this test's folders again.
 */
public class AppRule extends ExternalResource {
    @Override
    protected void before() {
        CurrentApp.pointAppContextAtThisTest();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // UrlConfig reads the server address once: the stand-in back end is running and set before any screen starts.
        TestServer.get();
    }

    @Override
    protected void after() {
        try {
            Field logger = LogRedirector.class.getDeclaredField("sLogger");
            logger.setAccessible(true);
            logger.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

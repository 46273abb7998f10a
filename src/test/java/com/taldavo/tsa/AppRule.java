package com.taldavo.tsa;

import com.facebook.stetho.common.LogRedirector;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * App.onCreate hands Stetho its logger, which Stetho accepts once per process. Robolectric creates the
 * application again for every test in the same process, so the logger is taken back after each test.
 */
public class AppRule extends ExternalResource {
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

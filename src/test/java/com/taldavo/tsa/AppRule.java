package com.taldavo.tsa;

import android.os.Environment;

import androidx.core.content.FileProvider;

import com.facebook.stetho.common.LogRedirector;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

import cn.ixsarex.rights.sdk.rest.RestManager;
import kotlin.Lazy;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Robolectric creates the application again for every test in the same process, where Android creates it once:
 * App.onCreate hands Stetho its logger, which Stetho accepts once per process, so the logger is taken back after
 * each test; App.context is taken once, so it is pointed at the running test's application first; FileProvider
 * keeps the folders of the first application it served, so it is made to read this test's folders again; and the
 * app's folders (Conts) are fixed once, from the storage of their time, so every test has the same external storage,
 * mounted as on a phone, emptied before it starts. Requests a test leaves in flight are cancelled when it ends, and
 * their callbacks run, so that their answers (a refused token refreshed, say) do not reach the next test. Robolectric
 * never destroys a test's screens, so their EventBus subscriptions are dropped with the default bus when it ends.
 */
public class AppRule extends ExternalResource {
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "tsa-test-storage-" + ProcessHandle.current().pid());

    @Override
    protected void before() {
        CurrentApp.pointAppContextAtThisTest();
        try {
            if (STORAGE.exists()) {
                try (Stream<Path> files = Files.walk(STORAGE.toPath())) {
                    files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            Files.createDirectories(STORAGE.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
        // A call cancelled inside TokenInterceptor's refresh still waits there for the refresh's answer on the main
        // thread, holding the refresh lock and a place of the host's few; so the calls are cancelled and the main
        // thread run until none is left running (at most ten seconds).
        OkHttpClient[] clients;
        try {
            Field okGo = com.lzy.okgo.request.base.Request.class.getDeclaredField("CLIENT");
            okGo.setAccessible(true);
            Field rest = RestManager.class.getDeclaredField("okHttpClient$delegate");
            rest.setAccessible(true);
            Lazy<?> client = (Lazy<?>) rest.get(RestManager.sharedInstance());
            clients = client.isInitialized()
                    ? new OkHttpClient[] {(OkHttpClient) okGo.get(null), (OkHttpClient) client.getValue()}
                    : new OkHttpClient[] {(OkHttpClient) okGo.get(null)};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        long end = System.currentTimeMillis() + 10_000;
        for (int i = 0; i < 25 || running(clients) && System.currentTimeMillis() < end; i++) {
            for (OkHttpClient client : clients) {
                client.dispatcher().cancelAll();
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        try {
            Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field logger = LogRedirector.class.getDeclaredField("sLogger");
            logger.setAccessible(true);
            logger.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean running(OkHttpClient[] clients) {
        for (OkHttpClient client : clients) {
            if (client.dispatcher().runningCallsCount() > 0) {
                return true;
            }
        }
        return false;
    }
}

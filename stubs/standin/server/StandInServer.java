// Stand-in for the app's back end (its user centre and rights servers), which cannot be had here: a small
// HTTP server on this machine that keeps its state in memory (BackEnd) and answers the paths the app calls,
// in the shapes the app's code reads. Each group of endpoints registers itself (SignUpAndLogin, Passwords,
// Bindings, ProfileAndSettings, MainScreen, Capture, EvidenceList, Shares, Verification, Wallet, Invoices, Identification,
// Legacy, ActionLog, Storage, WebPages). Paths of the user centre (RestManager.newCenterBaseUrl) start with
// "api/" or "app/", those of the rights server (RestManager.rightsBaseUrl, UrlConfig.baseROOT) with "rights/".
// Tests and the README's start command start it and point the app at it with the system property tsa.server.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer implements Closeable {

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    public final BackEnd backEnd = new BackEnd();

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on a free port of the loopback interface, with every endpoint group registered. */
    public static StandInServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StandInServer server = new StandInServer(http);
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        SignUpAndLogin.register(server);
        Passwords.register(server);
        Bindings.register(server);
        ProfileAndSettings.register(server);
        MainScreen.register(server);
        Capture.register(server);
        EvidenceList.register(server);
        RecycleBin.register(server);
        Shares.register(server);
        Verification.register(server);
        Wallet.register(server);
        Identification.register(server);
        Legacy.register(server);
        ActionLog.register(server);
        Storage.register(server);
        WebPages.register(server);
        Invoices.register(server);
        Messages.register(server);
        Invitations.register(server);
        Updates.register(server);
        Cases.register(server);
        OldMainScreen.register(server);
        http.start();
        return server;
    }

    /** The base the app is pointed at (system property tsa.server). */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** Starts the server and points the app at it. */
    public static StandInServer startForApp() throws IOException {
        StandInServer server = start();
        System.setProperty("tsa.server", server.baseUrl());
        return server;
    }

    /** path is the request path without the leading slash, e.g. "api/login" or "rights/customer/login". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            Handler handler = routes.get(call.path);
            if (handler == null) {
                handler = prefixRoute(call.path);
            }
            backEnd.log("%s /%s %s", call.method, call.path, call.rawBody.length() > 300 ? call.rawBody.substring(0, 300) + "…" : call.rawBody);
            reply = handler == null ? Reply.status(404, "{\"code\":\"404\",\"message\":\"no such path\"}") : handler.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, "{\"code\":\"500\",\"message\":\"" + e + "\"}");
        }
        byte[] body = reply.body;
        addExactly(exchange.getResponseHeaders(), "Content-Type", reply.contentType);
        for (String[] header : reply.headers) {
            addExactly(exchange.getResponseHeaders(), header[0], header[1]);
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Adds a header under its name as given. Headers.add writes "ETag" as "Etag", and the OSS SDK looks
     * "ETag" up in a map that matches only that name or its lower case; so the entry goes into its map as is.
     */
    @SuppressWarnings("unchecked")
    private static void addExactly(com.sun.net.httpserver.Headers headers, String name, String value) {
        try {
            java.lang.reflect.Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) field.get(null);
            long offset = unsafe.objectFieldOffset(com.sun.net.httpserver.Headers.class.getDeclaredField("map"));
            ((Map<String, java.util.List<String>>) unsafe.getObject(headers, offset))
                    .computeIfAbsent(name, key -> new java.util.ArrayList<>()).add(value);
        } catch (ReflectiveOperationException e) {
            headers.add(name, value);
        }
    }

    /** A route registered as "api/third/login/" also takes "api/third/login/qq" and the like. */
    private Handler prefixRoute(String path) {
        for (Map.Entry<String, Handler> entry : routes.entrySet()) {
            if (entry.getKey().endsWith("/") && path.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        http.stop(0);
    }
}

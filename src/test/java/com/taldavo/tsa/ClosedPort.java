package com.taldavo.tsa;

import java.io.IOException;
import java.net.ServerSocket;

/** Points the app at a port of this machine where nothing listens, so every request fails at once. */
final class ClosedPort {
    private ClosedPort() {
    }

    static String use() {
        if (System.getProperty("tsa.server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("tsa.server", "http://localhost:" + socket.getLocalPort() + "/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return System.getProperty("tsa.server");
    }
}

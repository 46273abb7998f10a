package com.taldavo.tsa;

import java.io.IOException;

import standin.server.StandInServer;

/**
 * One stand-in back end for the whole test run. UrlConfig reads the server address once, when it is first
 * loaded, so the address is set before any test starts the app and stays the same.
 */
final class TestServer {
    private static StandInServer server;

    private TestServer() {
    }

    static synchronized StandInServer get() {
        if (server == null) {
            try {
                server = StandInServer.startForApp();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }
}

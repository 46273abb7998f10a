package com.taldavo.tsa;

import java.io.IOException;

import standin.server.StandInServer;

/**
 * One stand-in back end for each Robolectric sandbox (tests with other shadows or instrumented packages run in a
 * sandbox of their own, with their own copy of this class and of the app's statics). UrlConfig reads the server
 * address once per sandbox, when it is first loaded, and RestManager at each call; the address is a property of the
 * whole JVM, so each test points it at its own sandbox's server again before it starts the app.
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
        System.setProperty("tsa.server", server.baseUrl());
        return server;
    }
}

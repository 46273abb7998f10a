// Part of the stand-in back end (see StandInServer): what the main screen asks for at start (phone and e-mail patterns, red packets, unread messages, banners, account state).
package standin.server;

final class MainScreen {
    private MainScreen() {
    }

    static void register(StandInServer server) {
    }
}

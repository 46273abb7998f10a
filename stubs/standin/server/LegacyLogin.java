// Part of the stand-in back end (see StandInServer): what only the older log-in screens call.
package standin.server;

final class LegacyLogin {
    private LegacyLogin() {
    }

    static void register(StandInServer server) {
    }
}

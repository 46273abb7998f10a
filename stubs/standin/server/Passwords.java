// Part of the stand-in back end (see StandInServer): forgotten and changed passwords.
package standin.server;

final class Passwords {
    private Passwords() {
    }

    static void register(StandInServer server) {
    }
}

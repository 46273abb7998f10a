// Part of the stand-in back end (see StandInServer): binding and changing phone numbers and e-mail addresses, and third-party sign-ins.
package standin.server;

final class Bindings {
    private Bindings() {
    }

    static void register(StandInServer server) {
    }
}

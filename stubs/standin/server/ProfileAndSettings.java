// Part of the stand-in back end (see StandInServer): profile fields, real-name data, settings and version checks.
package standin.server;

final class ProfileAndSettings {
    private ProfileAndSettings() {
    }

    static void register(StandInServer server) {
    }
}

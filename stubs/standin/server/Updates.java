// Part of the stand-in back end (see StandInServer): app updates. rights/download/app.apk serves BackEnd.releaseApk,
// the APK of the release that ProfileAndSettings' forceUpdate offers (a test publishes it with this link).
package standin.server;

final class Updates {

    private final BackEnd backEnd;

    private Updates(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Updates group = new Updates(server.backEnd);
        server.route("rights/download/app.apk", call -> Reply.bytes(group.backEnd.releaseApk, "application/vnd.android.package-archive"));
    }
}

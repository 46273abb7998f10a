// Part of the stand-in back end (see StandInServer): the download of an app release. rights/download/app.apk serves
// BackEnd.releaseApk, the APK of the release a test publishes (ProfileAndSettings.publishRelease, with this address as
// its link); forceUpdate itself is answered by ProfileAndSettings.
package standin.server;

final class Updates {

    private Updates() {
    }

    static void register(StandInServer server) {
        BackEnd backEnd = server.backEnd;
        server.route("rights/download/app.apk", call -> Reply.bytes(backEnd.releaseApk, "application/vnd.android.package-archive"));
    }
}

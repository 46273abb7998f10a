// Part of the stand-in back end (see StandInServer): the pages of the rights server's site that the app's web screens
// open (rights/m/…: instructions, legal advice, exchange code, invoice notes, version notes). The real pages' content
// cannot be had; each is served as a plain, empty page (the screens register no script bridge for them).
package standin.server;

final class WebPages {

    private WebPages() {
    }

    static void register(StandInServer server) {
        server.route("rights/m/", call -> Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body></body></html>"));
    }
}

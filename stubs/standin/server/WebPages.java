// Part of the stand-in back end (see StandInServer): plain web pages on this machine. page/NAME answers a small HTML page
// titled NAME, standing for the sites a user takes web-page evidence of (WebViewUrlActivity -> WebViewScreenshotActivity).
// rights/m/… are the pages of the rights server's site that the app's web screens open (instructions, legal advice,
// exchange code, invoice notes, version notes): their content cannot be had, so each is a plain, empty page (the
// screens register no script bridge for them); so are the user centre's agreement/… pages (the privacy agreement, the
// registration agreement and the third-party SDK list agreement/vabSdk).
package standin.server;

final class WebPages {

    private static final String EMPTY = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body></body></html>";

    private WebPages() {
    }

    static void register(StandInServer server) {
        server.route("page/", WebPages::page);
        server.route("rights/m/", call -> Reply.html(EMPTY));
        server.route("agreement/", call -> Reply.html(EMPTY));
    }

    private static Reply page(Call call) {
        String name = call.path.substring("page/".length()).replaceAll("[^0-9A-Za-z_.-]", "");
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1><p>A page served by the stand-in back end.</p></body></html>");
    }
}

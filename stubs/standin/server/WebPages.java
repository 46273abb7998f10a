// Part of the stand-in back end (see StandInServer): plain web pages on this machine, standing for the sites a user
// takes web-page evidence of (WebViewUrlActivity -> WebViewScreenshotActivity). page/NAME answers a small HTML page
// titled NAME.
package standin.server;

final class WebPages {

    private WebPages() {
    }

    static void register(StandInServer server) {
        server.route("page/", WebPages::page);
    }

    private static Reply page(Call call) {
        String name = call.path.substring("page/".length()).replaceAll("[^0-9A-Za-z_.-]", "");
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1><p>A page served by the stand-in back end.</p></body></html>");
    }
}

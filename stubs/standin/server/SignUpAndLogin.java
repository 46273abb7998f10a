// Part of the stand-in back end (see StandInServer): sign-up, log-in (code, password, one-click), tokens, log-out, the user's agreements and the slider captcha page.
package standin.server;

final class SignUpAndLogin {
    private SignUpAndLogin() {
    }

    static void register(StandInServer server) {
    }
}

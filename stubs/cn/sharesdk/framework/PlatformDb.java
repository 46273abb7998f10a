// Stand-in for ShareSDK (cn.sharesdk.framework; Mob's own repository, not on Maven Central). No
// platform is ever authorized here, so there is no stored user or token.
package cn.sharesdk.framework;

public class PlatformDb {

    public String getUserId() {
        return null;
    }

    public String getToken() {
        return null;
    }
}

// Stand-in for ShareSDK's one-key share UI (cn.sharesdk.onekeyshare; Mob's own repository, not on
// Maven Central). Shares to the chosen platform, which here has no client app, so the callback
// gets onError and no UI is shown.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private String platform;
    private String imagePath;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Platform p = ShareSDK.getPlatform(platform);
        if (p != null) {
            p.setPlatformActionListener(callback);
            p.share(new Platform.ShareParams());
        }
    }
}

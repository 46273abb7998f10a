// Stand-in for ShareSDK's WeChat friends platform (cn.sharesdk.wechat.friends; Mob's own repository, not on Maven Central).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}

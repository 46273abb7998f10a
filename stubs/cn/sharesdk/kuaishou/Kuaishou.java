// Stand-in for ShareSDK's Kuaishou platform (cn.sharesdk.kuaishou; Mob's own repository, not on Maven Central).
package cn.sharesdk.kuaishou;

import cn.sharesdk.framework.Platform;

public class Kuaishou extends Platform {

    public static final String NAME = "Kuaishou";

    public Kuaishou() {
        super(NAME);
    }
}

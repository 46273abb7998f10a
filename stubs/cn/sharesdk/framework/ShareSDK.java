// Stand-in for ShareSDK (cn.sharesdk.framework; Mob's own repository, not on Maven Central).
// Knows the seven platforms the app uses; any other name gives null, as the real one does.
package cn.sharesdk.framework;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.kuaishou.Kuaishou;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** The screen that sign-in pages would be shown over; the stand-in shows none. */
    public static void setActivity(android.app.Activity activity) {
    }

    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        } else if (Douyin.NAME.equals(name)) {
            return new Douyin();
        } else if (Kuaishou.NAME.equals(name)) {
            return new Kuaishou();
        }
        return null;
    }
}

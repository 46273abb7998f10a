// Stand-in for Alibaba Baichuan's Taobao login (com.alibaba.baichuan.trade.biz.login; not on Maven Central): a
// sign-in service, so nobody is ever logged in: showLogin and logout report a failure.
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(-1, "淘宝登录不可用");
    }

    public void logout(AlibcLoginCallback callback) {
        callback.onFailure(-1, "未登录");
    }
}

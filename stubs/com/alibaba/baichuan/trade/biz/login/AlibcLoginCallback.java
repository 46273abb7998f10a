// Stand-in for Alibaba Baichuan's login callback (com.alibaba.baichuan.trade.biz.login; not on Maven Central).
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int code, String message, String data);

    void onFailure(int code, String message);
}

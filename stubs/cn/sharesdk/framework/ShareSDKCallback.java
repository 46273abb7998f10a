// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDKCallback (see Platform): the answer of an
// asynchronous check such as Platform.isClientValid(callback).
package cn.sharesdk.framework;

public interface ShareSDKCallback<T> {
    void onCallback(T result);
}

// Stand-in for OkGo 3.x com.lzy.okgo.request.PostRequest, written from this app's callers only.
package com.lzy.okgo.request;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url, "POST");
    }
}

// Stand-in for OkGo 3.x com.lzy.okgo.request.PutRequest, written from this app's callers only.
package com.lzy.okgo.request;

public class PutRequest<T> extends BodyRequest<T, PutRequest<T>> {

    public PutRequest(String url) {
        super(url, "PUT");
    }
}

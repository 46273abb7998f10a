// Stand-in for OkGo 3.x com.lzy.okgo.request.DeleteRequest, written from this app's callers only.
package com.lzy.okgo.request;

public class DeleteRequest<T> extends BodyRequest<T, DeleteRequest<T>> {

    public DeleteRequest(String url) {
        super(url, "DELETE");
    }
}

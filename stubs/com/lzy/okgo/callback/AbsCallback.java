// Stand-in for OkGo 3.x com.lzy.okgo.callback.AbsCallback, written from this app's callers only.
// convertResponse runs on okhttp's thread; onSuccess and onError run on the main thread.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    /** Turns the raw answer into the body handed to onSuccess. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    /** Before the request is sent, on the caller's thread. */
    @SuppressWarnings("rawtypes")
    public void onStart(Request<T, ? extends Request> request) {
    }

    /** How much of a download is written, on the main thread. */
    public void downloadProgress(Progress progress) {
    }

    public abstract void onSuccess(Response<T> response);

    /** Network failure, a 404 or 5xx answer, or a failed conversion. */
    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed, code " + response.code(), response.getException());
    }
}

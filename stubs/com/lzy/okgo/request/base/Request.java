// Stand-in for OkGo 3.x com.lzy.okgo.request.base.Request, written from this app's callers only.
// One shared OkHttpClient runs every
// call on okhttp's dispatcher; onSuccess/onError are delivered on the main thread. As in OkGo,
// only a 404 or 5xx answer goes to onError: other codes reach onSuccess, where callers check
// response.code() and read the server's message from the body.
package com.lzy.okgo.request.base;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

@SuppressWarnings("rawtypes")
public abstract class Request<T, R extends Request> {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    protected final String url;
    /** Parameter name to its values, in the order they were added. */
    protected final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** A null value is left out. isReplace (default true) drops earlier values of the key. */
    public R params(String key, String value, boolean... isReplace) {
        if (key != null && value != null) {
            List<String> values = params.get(key);
            if (values == null) {
                values = new ArrayList<>();
                params.put(key, values);
            } else if (isReplace.length == 0 || isReplace[0]) {
                values.clear();
            }
            values.add(value);
        }
        return self();
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return self();
    }

    /** The okhttp request with its URL, method and body; headers and tag are added by execute. */
    protected abstract okhttp3.Request.Builder newRequest();

    public void execute(final AbsCallback<T> callback) {
        okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = newRequest();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            if (tag != null) {
                builder.tag(tag);
            }
            request = builder.build();
        } catch (RuntimeException e) {
            // a malformed URL
            deliver(callback, Response.<T>error(-1, e));
            return;
        }
        callback.onStart(this);
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // a call cancelled by cancelTag reports nothing
                if (!call.isCanceled()) {
                    deliver(callback, Response.<T>error(-1, e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                int code = raw.code();
                Response<T> result;
                try {
                    if (code == 404 || code >= 500) {
                        result = Response.error(code, new IOException("HTTP " + code + " " + raw.message()));
                    } else {
                        result = Response.success(callback.convertResponse(raw), code);
                    }
                } catch (Throwable t) {
                    result = Response.error(code, t);
                } finally {
                    raw.close();
                }
                result.setRawResponse(raw);
                deliver(callback, result);
            }
        });
    }

    public static void cancelTag(Object tag) {
        for (Call call : CLIENT.dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : CLIENT.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static <T> void deliver(final AbsCallback<T> callback, final Response<T> response) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}

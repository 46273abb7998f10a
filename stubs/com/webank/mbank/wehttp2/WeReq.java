// Stand-in for the WeBank SDK's HTTP client (com.webank.mbank.wehttp2), a vendor download that Maven Central does
// not serve: one POST; the answer is read as the callback's type (Gson) and handed over on the main thread.
package com.webank.mbank.wehttp2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.webank.facelight.Request.Param;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WeReq {

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailed(int code, String message);
    }

    private final WeOkHttp http;
    private final String url;
    private Object body;

    WeReq(WeOkHttp http, String url) {
        this.http = http;
        this.url = url;
    }

    public WeReq body(Object body) {
        this.body = body;
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        final Gson gson = new Gson();
        String json = body instanceof Param ? ((Param) body).toJson() : gson.toJson(body);
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        final Handler main = new Handler(Looper.getMainLooper());
        http.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onFailed(-1, String.valueOf(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String text = response.body() == null ? "" : response.body().string();
                if (code != 200) {
                    main.post(() -> callback.onFailed(code, text));
                    return;
                }
                T result = gson.fromJson(text, resultType(callback));
                main.post(() -> callback.onSuccess(result));
            }
        });
    }

    /** The T of the callback's class (Callback<T> as it implements it). */
    private static Type resultType(Callback<?> callback) {
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Callback.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}

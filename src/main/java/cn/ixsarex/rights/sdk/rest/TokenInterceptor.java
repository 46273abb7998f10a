/*
 * Detects responses whose JSON body reports an expired token, refreshes the token and sends the
 * same request again with it. intercept sends the request and asks isTokenExpired to read a copy
 * of the body. On expiry it calls getNewToken, which posts to the refresh endpoint and blocks
 * until the callback stores the new access_token in SPUtils. That stored access_token is the state
 * both sides share: the refresh sends it as its own Authorization header, then overwrites it, and
 * intercept uses whatever is stored when the wait ends.
 */
package cn.ixsarex.rights.sdk.rest;

import android.text.TextUtils;

import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.taldavo.tsa.MyApplication;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;

public class TokenInterceptor implements Interceptor {
    private static final String TAG = "TokenInterceptor";
    /**
     * Synchronized and static, so only one refresh runs at a time across all interceptor
     * instances. It waits for the refresh answer (delivered on the main thread, so this must not
     * run there) and returns the access_token stored in SPUtils by then.
     */
    private synchronized static String getNewToken() throws IOException {
        // 请求刷新 token，等待结果后返回已存储的 access_token
        final CountDownLatch answered = new CountDownLatch(1);
        // The refresh call authenticates with whatever token is stored at this moment, together
        // with the device id from Tools.getIMEI.
        PostRequest respose = OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/refreshToken")
                .headers("mobile-device-id", Tools.getIMEI(MyApplication.getContext()))
                .headers("Authorization", "bearer " + SPUtils.get(MyApplication.getContext(), "access_token", ""));
        // Both callbacks count the latch down, but only a success with status 200 replaces the
        // stored token, so after an error the token already held is returned.
        respose.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                answered.countDown();
            }
            @Override
            public void onSuccess(Response<String> response) {
                if(response.code()==200) {
                    String s = response.body();
                    JSONObject jsonObject = JSON.parseObject(s);
                    SPUtils.put(MyApplication.getContext(), "access_token", jsonObject.get("access_token"));
                }
                answered.countDown();
            }
        });
        try {
            // The result of await is ignored, so after 60 seconds without an answer the method
            // goes on and returns whatever token is stored.
            answered.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, then still falls through to read the stored token.
            Thread.currentThread().interrupt();
        }
        String access_token = SPUtils.get(MyApplication.getContext(), "access_token", "").toString();
        return access_token;
    }
    private boolean isTokenExpired(okhttp3.Response response) throws IOException {
        // 根据返回体中的 code 判断 token 是否失效（expire 或 401）
        response.body().source().request(Long.MAX_VALUE);
        JSONObject responseObj;
        try {
            responseObj = JSON.parseObject(response.body().source().buffer().clone().readString(Charset.defaultCharset()));
        } catch (RuntimeException e) {
            // A body that is not a JSON object cannot report an expired token.
            return false;
        }
        if (responseObj == null || TextUtils.isEmpty(responseObj.getString("code"))) {
            return false;
        }
        Object code = responseObj.get("code");
        // Only the values "expire" and "401" count as expired; any other code lets the response
        // pass through unchanged.
        if (code.equals("expire") || code.equals("401"))
            return true;
        else
            return false;
    }
    @Override
    public okhttp3.Response intercept(final Chain chain) throws IOException {

        final Request original = chain.request();
        okhttp3.Response response = chain.proceed(original);
        String responseString = "response.code=" + response.code();

        if (isTokenExpired(response)) {
            // Blocks this call for up to 60 seconds while the refresh finishes.
            String newToken = getNewToken();
            // 成功执行获取后，用新的access_token，去替换和重新请求当前已经执行完毕的请求
            final Request newRequest = chain.request().newBuilder()
                    .header("Authorization", "bearer " + newToken)
                    .build();
            // The first response is closed before the retry so it does not stay open, and the
            // retried response is returned without being checked, so each request is retried at
            // most once here.
            response.close();
            response = chain.proceed(newRequest);
            return response;
        }

        return response;
    }

}

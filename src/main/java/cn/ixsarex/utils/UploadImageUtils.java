package cn.ixsarex.utils;

import cn.ixsarex.rights.sdk.rest.RestManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taldavo.tsa.R;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 类说明: 上传图片
 */
public class UploadImageUtils {
    /**
     * Construction starts the two-step upload right away: first fetch the upload target, then PUT
     * the bytes. The request is tagged with this instance.
     */
    public UploadImageUtils(final Context context, final byte[] bytes, final UploadImageCallBack back) {
        final String imageUrl = RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/enterprise/getUploadInfo";

        // 先获取上传地址，再在子线程中上传图片数据
        OkGo.<String>get(imageUrl)
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(context, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String mUploadImgDataInfo = response.body() + response.code();
                        int mStatusCodes = response.code();
                        // The body is parsed before the status is checked, so a non-200 reply is
                        // also expected to be JSON.
                        JSONObject mJSONObject = JSON.parseObject(response.body());
                        if (mStatusCodes == 200) {
                            final String mUploadUrl = mJSONObject.getString("uploadUrl");
                            final String mBusinessUrl = mJSONObject.getString("businessUrl");
                            final String mViewUrl = mJSONObject.getString("viewUrl");
                            // getUploadImage makes a blocking OkHttp call, so it runs on a new
                            // thread. Its callbacks therefore arrive off the thread that delivers
                            // the OkGo callbacks here.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getUploadImage(context, mUploadUrl, bytes, mBusinessUrl, mViewUrl, back);
                                }
                            }).start();
                        } else {
                            // A missing or empty server message falls back to the string resource
                            // upload_image_hint.
                            if (TextUtils.isEmpty(mJSONObject.getString("message"))) {
                                back.uploadImageFail(context.getResources().getString(R.string.upload_image_hint));
                            } else {
                                back.uploadImageFail(mJSONObject.getString("message"));
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        back.uploadImageFail("网络异常,请检查网络后再次重试!");
                    }
                });
    }

    /**
     * This blocks until the PUT finishes. It must not run on the main thread.
     */
    final void getUploadImage(final Context context, String uploadUrl, byte[] imgData, final String BusinessUrl, final String ViewUrl, final UploadImageCallBack back) {
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), imgData);
        final Request request = new Request.Builder()
                .header("Authorization", "bearer " + SPUtils.get(context, "access_token", ""))
                .url(uploadUrl)
                .put(requestBody)
                .build();
        try {
            okhttp3.Response response = client.newCall(request).execute();
            String mUploadImgDataInfo = "code" + response.code();
            response.body().close();
            // Only exactly 200 counts as success, so 201 or 204 are reported as failure.
            if (response.code() == 200) {
                // The URLs passed on come from the getUploadInfo response, not from the PUT
                // response.
                back.uploadImageSuccess(BusinessUrl, ViewUrl);
            } else {
                back.uploadImageFail(context.getResources().getString(R.string.upload_image_hint));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, such as a network error or timeout, is reported with the same hint
            // as a non-200 status.
            back.uploadImageFail(context.getResources().getString(R.string.upload_image_hint));
        }

    }

    /**
     * 上传图片的回调
     */
    public interface UploadImageCallBack {
        // businessUrl 资源地址，viewUrl 可访问地址
        void uploadImageSuccess(String businessUrl, String viewUrl);

        void uploadImageFail(String failMsg);
    }
}

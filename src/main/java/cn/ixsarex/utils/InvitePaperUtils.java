/*
 * Builds an invitation poster and offers it for sharing. A GET request fetches JSON holding two
 * Base64 images, a poster and a QR code. On an IO thread they are decoded, the code is drawn onto
 * the poster's bottom-right corner, and the result is saved as a JPEG at a fixed cache path. Back
 * on the main thread the saved path goes to a share dialog, and any failure shows a network toast.
 * The returned Subscription lets the caller cancel the chain.
 */
package cn.ixsarex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.view.LoadingAlertDialog;
import cn.ixsarex.view.ShareDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述 : 生成邀请海报 工具类
 */
public class InvitePaperUtils {
    /**
     * Resolved once when the class loads; every poster is written to invitation.jpg inside this
     * directory.
     */
    private static final String TSA_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "tsa" + File.separator + "cache";

    /**
     * 合并 海报 和 二维码
     *
     * @param bitmap1 海报图片
     * @param bitmap2 二维码图片
     * @return 合并后的图
     */
    private static Bitmap combineBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        int width1 = bitmap1.getWidth();
        int height1 = bitmap1.getHeight();
        int width2 = bitmap2.getWidth();
        int height2 = bitmap2.getHeight();

        // The result keeps the poster's size, and the QR code sits 16dp in from the right and
        // bottom edges. With a 1080x1920 poster, a 300x300 code and a 48px inset, the code's
        // top-left corner lands at (732, 1572).
        int offsetWidth = DisplayUtil.dip2px(MyApplication.getContext(), 16);
        Bitmap newBtimap = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBtimap);
        canvas.drawBitmap(bitmap1, 0, 0, null);

        canvas.drawBitmap(bitmap2, width1 - width2 - offsetWidth, height1 - height2 - offsetWidth, null);
        canvas.save();
        canvas.restore();
        return newBtimap;
    }

    /**
     * 生成邀请海报
     */
    public static Subscription generateInvitePaper(Context context, String inviterCode) {
        // The source emits the response body once on success and never completes; a failed request
        // makes it error. With no network, getInvitePaperData only shows a toast and never calls
        // back, so nothing is emitted.
        return Observable.unsafeCreate((Observable.OnSubscribe<String>) subscriber ->
                getInvitePaperData(context, inviterCode, new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        subscriber.onError(new Throwable("出现错误"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        subscriber.onNext(response.body());
                    }
                }))
                .observeOn(Schedulers.io())
                .flatMap(content -> {
                    // Runs on an IO scheduler because decoding, compositing and writing the file
                    // are slow. An exception thrown here, such as from a missing field or an image
                    // that fails to decode, reaches the error callback below.
                    JSONObject jsonObject = JSON.parseObject(content);
                    String picBase64 = jsonObject.getString("picBase64");
                    String dimenCode = jsonObject.getString("dimensonCode");

                    // 海报
                    byte[] decode = Base64.decode(picBase64, Base64.DEFAULT);
                    Bitmap bitmap1 = BitmapFactory.decodeByteArray(decode, 0, decode.length);

                    // 二维码
                    decode = Base64.decode(dimenCode, Base64.DEFAULT);
                    Bitmap bitmap2 = BitmapFactory.decodeByteArray(decode, 0, decode.length);

                    //保存路径
                    File dirFile = new File(TSA_DIR);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }

                    //保存文件名
                    File imageFile = new File(TSA_DIR + File.separator + "invitation.jpg");
                    // 如果存在则删除
                    if (imageFile.exists()) {
                        // Deleting first means each run replaces the previous poster at the same
                        // path.
                        imageFile.delete();
                    }

                    BufferedOutputStream baos = null;
                    try {
                        baos = new BufferedOutputStream(new FileOutputStream(imageFile));
                        combineBitmap(bitmap1, bitmap2).compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        return Observable.just(imageFile.getPath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (baos != null) {
                            try {
                                baos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached only when the file could not be opened for writing.
                    return Observable.error(new Throwable("生成邀请海报出错"));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paperPath -> {
                            Log.e("--tag--", "--paperPath--" + paperPath);
                            share(context, paperPath);
                        },
                        throwable -> {
                            // Every failure, whether from the request or from building the image,
                            // ends in this same toast.
                            ToastUtil.makeLongText(context, "网络异常,请稍后重试!");
                        });
    }

    /**
     * 获取数据
     */
    private static void getInvitePaperData(Context context, String inviterCode, StringCallback callback) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            // Location falls back to "0.0" when no coordinates were stored, and the Authorization
            // header carries the stored access token after "bearer ".
            OkGo.<String>get(UrlConfig.baseROOT + "/customer/generateInvitePaper")
                    .params("inviterCode", inviterCode)
                    .params("versionCode", Tools.getVersionCode(context))
                    .params("lat", (String) SPUtils.get(context, "lat", "0.0"))
                    .params("lng", (String) SPUtils.get(context, "lng", "0.0"))
                    .params("timestamp", FileUtils.getTime())
                    .params("systemType", Tools.systemType)
                    .params("deviceModel", Tools.phoneModel())
                    .params("deviceId", Tools.getIMEI(context))
                    .headers("Authorization", "bearer " + SPUtils.get(context, "access_token", ""))
                    .execute(callback);
        } else {
            ToastUtil.makeLongText(context, "网络异常,请稍后重试!");
        }
    }

    /** 显示分享对话框 */
    private static void share(Context mContext, String share) {
        // The dialog receives the saved image path together with its own loading dialog.
        ShareDialog share_set = new ShareDialog(mContext, R.style.LoadDialog, share,
                new LoadingAlertDialog(mContext, "数据加载中"));
        share_set.show();
    }
}

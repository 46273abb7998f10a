/*
 * Base fragment that sends signed, device-tagged requests through OkGo, manages one loading dialog
 * and fills a shared title bar. Both request methods read location and the bearer token from
 * SPUtils storage. Both also watch the response "code" for the freeze and 401 values; on those
 * they dismiss the dialog and clear the stored session instead of calling back. showWaitDialog and
 * dismissWaitDialog share the dialog field, which onDestroyView also closes. The title setters
 * work on getView(), so they only work between onCreateView and onDestroyView.
 */
package cn.ixsarex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.HttpShotConnector;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.LoadingAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.HttpUtils;
import com.taldavo.tsa.R;

import java.util.TreeMap;

public class BaseFragment extends Fragment {
    /**
     * Most recent loading dialog; showWaitDialog replaces it, and dismissWaitDialog and
     * onDestroyView close it.
     */
    private LoadingAlertDialog dialog;

    /**
     * Outcome of a request. On the freeze001 and 401 codes neither method is called, so the caller
     * only sees the dialog being dismissed.
     */
    public interface CallBack {
        void onSuccess(String response);

        void onError(String error);
    }

    private void init() {

    }


    /**
     * Despite the name this sends a POST to baseROOT plus Url_Api, with device and location fields
     * as form params. The raw response body is handed back, not a decrypted field. With no
     * connectivity, onError fires at once and nothing is sent.
     */
    public void RequestGetUrl(final Context context, String Url_Api, final CallBack callBack) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            // lat and lng fall back to "0.0" when no location is stored. The token falls back to
            // empty, giving the header "bearer ".
            OkGo.<String>post(UrlConfig.baseROOT + Url_Api).tag(this)
                    .params("versionCode", Tools.getVersionCode(context))
                    .params("lat", (String) SPUtils.get(context, "lat", "0.0"))
                    .params("lng", (String) SPUtils.get(context, "lng", "0.0"))
                    .params("timestamp", FileUtils.getTime())
                    .params("systemType", Tools.systemType)
                    .params("deviceModel", Tools.phoneModel())
                    .params("deviceId", Tools.getIMEI(context))
                    .headers("Authorization", "bearer " + SPUtils.get(context, "access_token", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e("返回正确结果", response.body());
                            // The body is read as a JSON object only to inspect "code"; the caller
                            // still gets the unparsed string.
                            JSONObject json = JSON.parseObject(response.body());
                            // A missing or empty code skips both session checks and goes straight
                            // to onSuccess.
                            if (!TextUtils.isEmpty(json.getString("code"))) {

                                // Order matters: the dialog is dismissed and the toast shown
                                // before exitmethod clears the session. The return keeps the
                                // caller's onSuccess from running.
                                if (json.getString("code").equals("freeze001")) {
                                    dismissWaitDialog();//冻结帐号提示后去准备关闭dialog
                                    ToastUtil.makeShortText(context, "该帐号已被冻结,请联系客服！");
                                    //退出清除账号token
                                    exitmethod(context);
                                    return;
                                }

                                // Unlike freeze001, this clears the session quietly, with no toast
                                // and no login screen.
                                if (json.getString("code").equals("401")) {
                                    dismissWaitDialog();
                                    //退出清除账号token
                                    loginOutMethod(context);
                                    return;
                                }
                            }

                            // Any other code, including server error codes, reaches the caller
                            // unchanged, so callers must check it themselves.
                            callBack.onSuccess(response.body());
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // Transport failures all collapse to the same fixed message; the
                            // response detail is dropped.
                            callBack.onError("网络异常,请稍后重试!");
                        }
                    });
        } else {
            // Reported synchronously on the calling thread, before the method returns.
            callBack.onError("网络异常,请稍后重试!");
        }

    }


    /**
     * Writes the device fields into the caller's own map, then signs and encrypts the whole map. A
     * TreeMap iterates keys in sorted order, so the helpers always see entries in the same order,
     * whatever the insertion order.
     */
    public void RequestPostUrl(final Context context, String BaseRe, TreeMap<String, Object> params, final String Path, final CallBack callBack) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            // A caller entry with the same key, e.g. "lat", is overwritten here.
            params.put("versionCode", Tools.getVersionCode(context));
            params.put("lat", (String) SPUtils.get(context, "lat", "0.0"));
            params.put("lng", (String) SPUtils.get(context, "lng", "0.0"));
            params.put("timestamp", FileUtils.getTime());
            params.put("systemType", Tools.systemType);
            params.put("deviceModel", Tools.phoneModel());
            params.put("deviceId", Tools.getIMEI(context));
            // The sign is computed only after every device field is in the map. It is put in
            // before encryption, so the encrypted body carries it.
            params.put("sign", HttpShotConnector.getHSAHMD5(params));
            String Par = HttpShotConnector.getHASHAES(params);
            Log.e("返回正确结果", BaseRe);
            // The encrypted string is the whole JSON body; only the Authorization header travels
            // outside it.
            OkGo.<String>post(BaseRe + Path).tag(this)
                    .upJson(Par)
                    .headers("Authorization", "bearer " + SPUtils.get(context, "access_token", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject json = JSON.parseObject(response.body());
                            // On success the caller gets the decrypted "data" field, not the raw
                            // body as in RequestGetUrl.
                            if (!TextUtils.isEmpty(json.getString("code"))) {
                                if (json.getString("code").equals("freeze001")) {
                                    dismissWaitDialog();//冻结帐号提示后去准备关闭dialog
                                    ToastUtil.makeShortText(context, "该帐号已被冻结,请联系客服！");
                                    //退出清除账号token
                                    exitmethod(context);
                                    return;
                                }

                                if (json.getString("code").equals("401")) {
                                    dismissWaitDialog();
                                    //退出清除账号token
                                    loginOutMethod(context);
                                    return;
                                }

                                // Any other non-empty code still counts as success when "data" is
                                // present. With an empty "data", onError fires with the network
                                // message, even though the server answered.
                                if (!TextUtils.isEmpty(json.getString("data"))) {
                                    String data = HttpShotConnector.getdecryptStr(json.getString("data"));
                                    Log.e("返回正确结果", Path + data);
                                    callBack.onSuccess(data);
                                } else {

                                    callBack.onError("网络异常,请稍后重试!");
                                }

                            } else if (!TextUtils.isEmpty(json.getString("data"))) {
                                // Same decryption path when the response has no code at all.
                                String data = HttpShotConnector.getdecryptStr(json.getString("data"));
                                Log.e("返回正确结果", Path + data);
                                callBack.onSuccess(data);
                            } else {

                                // Neither code nor data: reported with the same network message.
                                callBack.onError("网络异常,请稍后重试!");
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            callBack.onError("网络异常,请稍后重试!");
                        }
                    });
        } else {
            callBack.onError("网络异常,请稍后重试!");
        }

    }


    /**
     * Checks that the dialog is showing, then posts the dismissal to the UI thread, so network
     * callbacks can call it. The runnable reads the field when it runs, not when it is posted.
     */
    public void dismissWaitDialog() {
        if (dialog != null && dialog.dialogshowing()) {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dialogdimss();
                }
            });
        }
    }

    /**
     * 退出
     */
    public void exitmethod(Context context) {
        // Starts login first, then clears the session. This can run from a network callback after
        // the fragment has left its activity; the given context then starts login.
        (isAdded() ? requireContext() : context).startActivity(new Intent(context, OnceLoginActivity.class));
        //退出清除账号token
        Tools.changestartintent(context, "home");
        // The token is set to an empty string rather than removed, so later headers read "bearer
        // ".
        SPUtils.put(context, "access_token", "");
        SPUtils.put(context, "isLogin", false);
        SPUtils.put(context, "ISTRUEACCOUNTREDEVENLOES", true);
        SPUtils.put(context, "FISRSTPHONETYPE", false);
        SPUtils.put(context, "FRISTEEVIDENCE", false);
    }

    /**
     * Clears the same stored values as exitmethod plus randNo. It starts no screen and leaves the
     * start target alone.
     */
    public void loginOutMethod(Context context) {//退出登录
        SPUtils.put(context, "access_token", "");
        SPUtils.put(context, "isLogin", false);
        SPUtils.put(context, "randNo", "");
        SPUtils.put(context, "ISTRUEACCOUNTREDEVENLOES", true);
        SPUtils.put(context, "FISRSTPHONETYPE", false);
        SPUtils.put(context, "FRISTEEVIDENCE", false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has an empty body, so creation adds nothing beyond the framework's own.
        init();
    }


    @Override
    public void onDestroyView() {

        // Runs before super so the dialog never outlives the view it was shown over.
        dismissWaitDialog();
        super.onDestroyView();
    }


    /**
     * All four setters need getView() non-null and the inflated layout to contain their ids;
     * otherwise the lookup fails.
     */
    public void setTitlename(String titlename) {
        TextView title_name_textview = (TextView) getView().findViewById(R.id.title_name_textview);
        title_name_textview.setText(titlename);
    }

    public void setTitleright(String rightname) {
        TextView title_right = (TextView) getView().findViewById(R.id.title_right);
        // Made visible explicitly, because setting text alone would leave a hidden view hidden.
        title_right.setVisibility(View.VISIBLE);
        title_right.setText(rightname);
    }

    public void setTitleLeftimg(int resid) {
        // The left image is the view with id register_iv_back.
        ImageView titleleftimg = (ImageView) getView().findViewById(R.id.register_iv_back);
        titleleftimg.setVisibility(View.VISIBLE);
        titleleftimg.setImageResource(resid);
    }

    public void setTitlerightimg(int resid) {
        ImageView titlerightimg = (ImageView) getView().findViewById(R.id.title_right_image);
        titlerightimg.setVisibility(View.VISIBLE);
        titlerightimg.setImageResource(resid);
    }


    /**
     * 提示弹出框
     *
     * @param context 上下文
     */
    public void showWaitDialog(Context context, String content) {
        // A dialog still showing is dismissed before the field is replaced, so dismissWaitDialog
        // reaches the only one on screen.
        if (dialog != null && dialog.dialogshowing()) {
            dialog.dialogdimss();
        }
        // A new dialog is built on every call with the given context and text.
        dialog = new LoadingAlertDialog(context, content);
        if (!dialog.dialogshowing()) {
            // show is posted to the UI thread, so this can be called from any thread.
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }
}

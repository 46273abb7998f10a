/*
 * Talks to the timestamp service. getFileShaMethod hashes a local file, signs and encrypts a
 * request that describes the file, device and location, and posts it to /timestamp/apply; on
 * success it downloads the returned TSA and PDF files next to the original. Results reach screens
 * as LoginSuccessdEvent posts on the default EventBus and as SPUtils flags: Controlrequestonetsa
 * is true while a request is in flight, GETTSAERRORMEAGE and GETTSAERRORMEAGESTRING carry errors,
 * and GETTSAFILESHOW gates the after-apply dialog in showdialog. The download helpers save through
 * an OkGo FileCallback, then either hand the file to a media scan or post a refresh event.
 */
package cn.ixsarex.http;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.rights.sdk.rest.Event;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.HttpShotConnector;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnoto.sdk.jackie.Jackie;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.umzid.R;
import com.taldavo.tsa.App;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.TreeMap;

public class GetFileTsaUtils {
    /**
     * 下载pdf
     *
     * @param url
     */
    public static void downloadPdf(Context context, final String url, final String filePath, final String fileName, String type) {
        // Saves into filePath under the PDF form of fileName. The scan below rebuilds the path as
        // filePath + fileName, so filePath must end with a separator.
        OkGo.<File>get(url).execute(new FileCallback(filePath, FileUtils.formNameToPDF(fileName)) {
            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                Log.i("申请时间戳pdf下载", "下载失败1 " + response.body());
            }

            @Override
            public void onSuccess(Response<File> response) {
                // Only type "details" posts "detailsRefresh"; getFileShaMethod passes "apply",
                // which posts nothing. type must not be null.
                if (type.equals("details")) {
                    EventBus.getDefault().post(new LoginSuccessdEvent("detailsRefresh"));
                }
                Log.i("申请时间戳pdf下载", "下载成功1 " + response.body());
                // Passes the PDF form of the saved path to Tools.scanFileAsync once the file is
                // written.
                Tools.scanFileAsync(context, FileUtils.formFileToPDF(new File(filePath + fileName)));
            }
        });

    }

    /**
     * 下载tsa
     *
     * @param url
     */
    public static void downloadTsa(Context context, final String url, final String filePath, final String fileName) {
        // Same flow as downloadPdf but with the TSA name form and no event; getFileShaMethod calls
        // it after a successful apply.
        OkGo.<File>get(url).execute(new FileCallback(filePath, FileUtils.formNameToTSA(fileName)) {
            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                Log.i("申请时间戳tsa下载", "下载失败1 " + response.body());
            }

            @Override
            public void onSuccess(Response<File> response) {
                Log.i("申请时间戳tsa下载", "下载成功1 " + response.body());
                Tools.scanFileAsync(context, FileUtils.formFileToTSA(new File(filePath + fileName)));
            }
        });

    }

    /**
     * 下载tsa, then tells the caller through LoginSuccessdEvent: type + "Refresh" when saved, type +
     * "RefreshFail" when the download failed.
     */
    public static void downloadTsa(Context context, final String url, final String filePath, final String fileName, String type) {
        // Unlike the four-argument form, this one neither logs nor scans; for example, type
        // "details" posts "detailsRefresh" or "detailsRefreshFail".
        OkGo.<File>get(url).execute(new FileCallback(filePath, FileUtils.formNameToTSA(fileName)) {
            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                EventBus.getDefault().post(new LoginSuccessdEvent(type + "RefreshFail"));
            }

            @Override
            public void onSuccess(Response<File> response) {
                EventBus.getDefault().post(new LoginSuccessdEvent(type + "Refresh"));
            }
        });
    }

    /**
     * 获取文件的哈希值修改
     * //此中省略对filePath的非null检测和文件存在检测，使用时请注意
     */
    public static void getFileShaMethod(final Context context, String fileName, String filePath, String sourceType, String TSATYPE, String TSAID, String TSATIMER) {
        // Delegates with an empty weburl, so the request carries no "url" field.
        getFileShaMethod(context, fileName, filePath, sourceType, TSATYPE, TSAID, TSATIMER, "");
    }

    public static void getFileShaMethod(final Context context, String fileName, String filePath, String sourceType, String TSATYPE, String TSAID, String TSATIMER, String weburl) {
        // Marks a request as in flight. Every callback path below resets it to false: transport
        // error, freeze001, 401, a non-2000 code, a thrown exception and success.
        SPUtils.put(context, "Controlrequestonetsa", true);
        // A TreeMap iterates its keys in sorted order, so the helpers that sign and encrypt it see
        // the fields in the same order on every call.
        TreeMap<String, Object> requestPostTsaPbj = new TreeMap<String, Object>();

        // Upper-case SHA-256 of the file at filePath + fileName; filePath must end with a
        // separator and the file must exist, as the note above warns.
        requestPostTsaPbj.put("hash", Tools.fileToSHA256(filePath + fileName).toUpperCase());
        requestPostTsaPbj.put("hashAlgorithm", "SHA256");
        requestPostTsaPbj.put("dataName", fileName);
        requestPostTsaPbj.put("uuid", (String) SPUtils.get(context,"customerId",""));
        requestPostTsaPbj.put("consumerType",sourceType);
        requestPostTsaPbj.put("proofFormat",TSATYPE );
        requestPostTsaPbj.put("proofSize", FileUtils.getFileSize(new File(filePath + fileName)));
        requestPostTsaPbj.put("proofTimeLength",TSATIMER);
        requestPostTsaPbj.put("number", TSAID);
        requestPostTsaPbj.put("versionCode", Tools.getVersionCode(context));
        // lat and lng fall back to "0.0" and address to an empty string when nothing was stored.
        requestPostTsaPbj.put("lat", (String) SPUtils.get(context, "lat", "0.0"));
        requestPostTsaPbj.put("lng", (String) SPUtils.get(context, "lng", "0.0"));
        requestPostTsaPbj.put("address", (String) SPUtils.get(context, "ADDRESS", ""));
        requestPostTsaPbj.put("timestamp", FileUtils.getTime());

        requestPostTsaPbj.put("systemType", Tools.systemType);
        requestPostTsaPbj.put("deviceModel", Tools.phoneModel());
        requestPostTsaPbj.put("deviceId", Tools.getIMEI(context));
        requestPostTsaPbj.put("versionName","1.0");
        requestPostTsaPbj.put("appName", context.getResources().getString(R.string.app_name));
        requestPostTsaPbj.put("package", "com.taldavo.tsa");
        requestPostTsaPbj.put("os", Build.VERSION.RELEASE);
        requestPostTsaPbj.put("mac", NetWorkUtil.getMac());
        requestPostTsaPbj.put("network", NetWorkUtil.getNetworkEnvironment(context));

        // url is added only for a non-empty weburl and before signing, so the signature covers it.
        if (!TextUtils.isEmpty(weburl)) {
            requestPostTsaPbj.put("url", weburl);
        }
        // sign is computed over every field put so far and then added itself, so any new field
        // must be put before this line to be signed.
        requestPostTsaPbj.put("sign", HttpShotConnector.getHSAHMD5(requestPostTsaPbj));

        // The whole map, sign included, is turned by getHASHAES into the string sent as the JSON
        // body.
        String requestPostTsaPbjStr = HttpShotConnector.getHASHAES(requestPostTsaPbj);
        Log.e("申请时间戳", requestPostTsaPbjStr);
        Log.e("申请时间戳", requestPostTsaPbj.get("hash").toString());

        // Tagged with context so OkGo requests can be cancelled by that tag. The bearer token
        // comes from the stored access_token, or is empty if none is stored.
        OkGo.<String>post(UrlConfig.baseROOT + "/timestamp/apply")
                .tag(context)
                .upJson(requestPostTsaPbjStr)
                .headers("Authorization", "bearer " + SPUtils.get(context, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("返回", "接口访问不通");
                        // Transport failure clears the in-flight flag and posts "ErrorMessage"
                        // without storing an error message.
                        SPUtils.put(context, "Controlrequestonetsa", false);
                        EventBus.getDefault().post(new LoginSuccessdEvent("ErrorMessage"));

                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        // Parsing, decryption and preference writes run on a new thread instead of
                        // the callback thread; the list refresh below is posted back to the main
                        // handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    //收到时间戳返回
                                    JSONObject parsejsonObject = JSON.parseObject(response.body());

                                    // The outer code is checked in order: "freeze001" posts
                                    // FreezeMessage and stores a fixed account-frozen message;
                                    // "401" posts the same event but stores no new message;
                                    // anything else has its data decrypted so the inner code
                                    // decides.
                                    if (!TextUtils.isEmpty(parsejsonObject.getString("code")) && parsejsonObject.getString("code").equals("freeze001")) {
                                        EventBus.getDefault().post(new LoginSuccessdEvent("FreezeMessage"));
                                        SPUtils.put(context, "Controlrequestonetsa", false);
                                        SPUtils.put(context, "GETTSAERRORMEAGE", true);
                                        SPUtils.put(context, "GETTSAERRORMEAGESTRING", "该帐号已被冻结,请联系客服！");
                                    } else if (!TextUtils.isEmpty(parsejsonObject.getString("code")) && parsejsonObject.getString("code").equals("401")) {
                                        // GETTSAERRORMEAGESTRING is left as it was, so a reader
                                        // sees whatever an earlier failure stored there.
                                        EventBus.getDefault().post(new LoginSuccessdEvent("FreezeMessage"));
                                        SPUtils.put(context, "Controlrequestonetsa", false);
                                        SPUtils.put(context, "GETTSAERRORMEAGE", true);
                                    } else {
                                        Log.e("返回", parsejsonObject.toString());
                                        String decryptAES1 = HttpShotConnector.getdecryptStr(parsejsonObject.getString("data"));
                                        Log.e("返回正确结果", decryptAES1);
                                        JSONObject jsonBack = JSON.parseObject(decryptAES1);
                                        // Inner code "2000" means success; any other code stores
                                        // the server message and posts "DefaultMessage". A missing
                                        // code throws on equals and ends in the catch below.
                                        if (jsonBack.getString("code").equals("2000")) {
                                            SPUtils.put(context, "EVIDENCENUM", true);
                                            SPUtils.put(context, "FRISTEEVIDENCE", true);
                                            // GETTSAFILESHOW false lets showdialog display its
                                            // after-apply dialog again.
                                            SPUtils.put(context, "GETTSAFILESHOW", false);
                                            SPUtils.put(context, "Controlrequestonetsa", false);
                                            EventBus.getDefault().post(new LoginSuccessdEvent("SuccessMessage"));
                                            // Jackie.chan().update runs on the main handler
                                            // instead of this worker thread.
                                            App.getMainHandler().post(()->{
                                                Jackie.chan().update(Event.Companion.getEVIDENCE_LIST_REFRESH());
                                            });

                                            // model holds the download URLs; each is fetched only
                                            // if non-empty, into the same folder and under the
                                            // same base name as the source file.
                                            JSONObject detailjson = JSON.parseObject(jsonBack.getString("model"));
                                            // 获取时间戳
                                            String TSA = detailjson.getString("timestamp");
                                            if (!TextUtils.isEmpty(TSA)) {
                                                downloadTsa(context, TSA, filePath, fileName);
                                            }
                                            String PDF = detailjson.getString("pdf");
                                            if (!TextUtils.isEmpty(PDF)) {
                                                //下载pdf
                                                downloadPdf(context, PDF, filePath, fileName, "apply");
                                            }
                                        } else {
                                            SPUtils.put(context, "Controlrequestonetsa", false);
                                            SPUtils.put(context, "GETTSAERRORMEAGE", true);
                                            SPUtils.put(context, "GETTSAERRORMEAGESTRING", jsonBack.getString("message"));
                                            EventBus.getDefault().post(new LoginSuccessdEvent("DefaultMessage"));
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any parse or decrypt failure ends here: the flag is cleared,
                                    // a generic network message is stored and "DefaultMessage" is
                                    // posted.
                                    e.printStackTrace();
                                    SPUtils.put(context, "Controlrequestonetsa", false);
                                    EventBus.getDefault().post(new LoginSuccessdEvent("DefaultMessage"));
                                    SPUtils.put(context, "GETTSAERRORMEAGE", true);
                                    SPUtils.put(context, "GETTSAERRORMEAGESTRING", "网络异常,请稍后重试!");
                                }
                            }
                        }).start();
                    }
                });
    }

    /** What the newer dashboard hands to the after-apply dialog. */
    public interface ViewDataCallBack {
        void passData(int type);
    }

    public interface OnButtonClickListener {
        void OnLeftClick();
    }

    /** The newer dashboard's form of showdialog; the dialog's buttons do their own work, so nothing is passed back. */
    public static void showApplyDialog(Context context, ViewDataCallBack callBack) {
        showdialog(context);
    }

    //中间跳转的dialog
    public static void showdialog(final Context context) {
        // GETTSAFILESHOW true suppresses the dialog. It is set true as soon as the dialog opens
        // and reset to false by either button and by a successful apply, so the dialog opens once
        // per reset.
        boolean isFirstShow = (boolean) SPUtils.get(context, "GETTSAFILESHOW", false);
        if (!isFirstShow) {
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            dialog.setCancelable(false);
            dialog.getWindow().setContentView(com.taldavo.tsa.R.layout.dialog_newconfirm);
            TextView tvdialogtitle = (TextView) dialog.getWindow().findViewById(com.taldavo.tsa.R.id.alert_title);
            tvdialogtitle.setText("提示");
            TextView tvconfirm = (TextView) dialog.getWindow().findViewById(com.taldavo.tsa.R.id.alert_content);
            tvconfirm.setText("申请成功！证据原件保存在“证据”中，导出方法详见《使用说明》");

            // The names are swapped against the ids: llOneButtonLayout holds rl_dialog_twobutton
            // and is shown, so the two-button row is visible and the one-button row is hidden.
            RelativeLayout llTwoButtonLayout = (RelativeLayout) dialog.getWindow().findViewById(com.taldavo.tsa.R.id.rl_dialog_onebutton);
            RelativeLayout llOneButtonLayout = (RelativeLayout) dialog.getWindow().findViewById(com.taldavo.tsa.R.id.rl_dialog_twobutton);
            // dialog_cancel and dialog_confirm both get new labels below; the cancel button
            // becomes the continue action.
            Button btnConfirm2 = (Button) dialog.getWindow().findViewById(com.taldavo.tsa.R.id.dialog_cancel);
            Button btnConfirmTwo = (Button) dialog.getWindow().findViewById(com.taldavo.tsa.R.id.dialog_confirm);
            btnConfirmTwo.setText("查看证据");
            btnConfirm2.setText("继续取证");
            llOneButtonLayout.setVisibility(View.VISIBLE);
            llTwoButtonLayout.setVisibility(View.GONE);
            SPUtils.put(context, "GETTSAFILESHOW", true);
            btnConfirm2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SPUtils.put(context, "FRISTEEVIDENCE", false);
                    SPUtils.put(context, "GETTSAFILESHOW", false);
                    dialog.cancel();
                }
            });
            // Like the other button it clears FRISTEEVIDENCE and GETTSAFILESHOW and closes the
            // dialog, then also posts "gotoEvidence" on the default EventBus.
            btnConfirmTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SPUtils.put(context, "FRISTEEVIDENCE", false);
                    SPUtils.put(context, "GETTSAFILESHOW", false);
                    dialog.cancel();
                    EventBus.getDefault().post(new LoginSuccessdEvent("gotoEvidence"));
                }
            });
        }
    }
}

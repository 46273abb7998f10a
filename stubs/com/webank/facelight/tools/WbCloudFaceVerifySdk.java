// Stand-in for the WeBank cloud face-verification SDK (com.webank.facelight), a vendor download that
// Maven Central does not serve. Verification needs WeBank's server, which this build cannot reach:
// initSdk reports a login failure (WBFaceErrorDomainLoginNetwork 21100 "网络异常"), or a parameter
// error (11000) when the "inputData" extra is missing, on the main thread. No face is ever checked.
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /** The order of the last initSdk (its "inputData"), which the request bodies (Request.Param) carry. */
    private InputData inputData;

    public InputData inputData() {
        return inputData;
    }

    /** Whether the device is on the vendor's grey list: no list can be had here, so none is. */
    public boolean isInGreyList() {
        return false;
    }

    public String getTestMsg() {
        return null;
    }

    public void initSdk(Context context, Bundle data, final WbCloudFaceVeirfyLoginListner listener) {
        final WbFaceError error;
        inputData = data == null ? null : (InputData) data.getSerializable("inputData");
        if (data == null || !data.containsKey("inputData")) {
            error = new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11000", "传入参数为空", "传入的inputData为空");
        } else {
            error = loginNetworkError();
        }
        post(() -> listener.onLoginFailed(error));
    }

    public void startWbFaceVeirifySdk(Context context, final WbCloudFaceVeirfyResultListener listener) {
        post(() -> listener.onFinish(new WbFaceVerifyResult(loginNetworkError())));
    }

    private static WbFaceError loginNetworkError() {
        return new WbFaceError(WbFaceError.WBFaceErrorDomainLoginNetwork, "21100", "网络异常",
                "no face-verification server in this build (stand-in)");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }
}

// Stand-in for the WeBank cloud face-verification SDK (com.webank.facelight), a vendor download that
// Maven Central does not serve: the base of the request bodies in the project's GetGradeFaceCompareResult.
// Its values come from the order the app handed to WbCloudFaceVerifySdk.initSdk (its InputData).
package com.webank.facelight.Request;

import android.os.Build;

import com.webank.facelight.tools.WbCloudFaceVerifySdk;

public abstract class Param {

    public abstract String toJson();

    private static WbCloudFaceVerifySdk.InputData order() {
        return WbCloudFaceVerifySdk.getInstance().inputData();
    }

    public static String getCsrfToken() {
        return order() == null ? null : order().openApiNonce;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE;
    }

    public static String getVersion() {
        return order() == null ? null : order().openApiAppVersion;
    }

    public static String getOrderNo() {
        return order() == null ? null : order().agreementNo;
    }

    public static String getFaceId() {
        return order() == null ? null : order().faceId;
    }

    public static String getRolateInfo() {
        return "0";
    }

    public static String getGradeCompareType() {
        return order() == null ? null : String.valueOf(order().verifyMode);
    }

    /** The identity fields are sent by faceId in this build: no encrypted name, ID number or key is held. */
    public static String getName() {
        return null;
    }

    public static String getIdType() {
        return null;
    }

    public static String getIdNo() {
        return null;
    }

    public static String getEncryptedAESKey() {
        return null;
    }
}

// Stand-in for the WeBank cloud face-verification SDK (com.webank.facelight), a vendor download that
// Maven Central does not serve. The stand-in only ever produces failed results.
package com.webank.facelight.contants;

public class WbFaceVerifyResult {

    private final WbFaceError error;

    public WbFaceVerifyResult(WbFaceError error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public String getSign() {
        return null;
    }

    public String getLiveRate() {
        return null;
    }

    public String getSimilarity() {
        return null;
    }

    public String getUserImageString() {
        return null;
    }

    public WbFaceError getError() {
        return error;
    }
}

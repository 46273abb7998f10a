// Stand-in for the WeBank cloud face-verification SDK (com.webank.facelight), a vendor download that
// Maven Central does not serve.
package com.webank.facelight.ui;

public class FaceVerifyStatus {

    public enum Mode {
        GRADE
    }
}

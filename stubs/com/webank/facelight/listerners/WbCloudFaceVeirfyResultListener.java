// Stand-in for the WeBank cloud face-verification SDK (com.webank.facelight; the misspelt names are
// the SDK's own), a vendor download that Maven Central does not serve.
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListener {

    void onFinish(WbFaceVerifyResult result);
}

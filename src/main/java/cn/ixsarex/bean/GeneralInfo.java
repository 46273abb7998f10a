/*
 * Holds a reply's result status and message, filled from a string map by setContent.
 */
package cn.ixsarex.bean;

import android.text.TextUtils;

import cn.ixsarex.utils.FileUtils;

import java.io.Serializable;
import java.util.Map;

public class GeneralInfo implements Serializable{
    private static final long serialVersionUID = 2238365794630202082L;
    public int returnStatus = -1; // 操作结果状态
    public String returnMessage = "";

    public GeneralInfo() {

    }

    /**
     * Returns true for any non-null map, even one missing both keys; a key that is absent, empty
     * or (for status) not numeric leaves its field as before, so status stays -1 by default. For
     * returnStatus "0" the status becomes 0, and the message becomes FileUtils.GetURLDecoder's
     * result for the given text.
     */
    public boolean setContent(Map<String, String> map) {
        boolean bRet = false;
        if (map != null) {
            bRet = true;
            String sReturnStatus = map.get("returnStatus");
            if (sReturnStatus != null) {
                if (!TextUtils.isEmpty(sReturnStatus) && FileUtils.isNumeric(sReturnStatus)) {
                    this.returnStatus = Integer.valueOf(sReturnStatus);
                }
            }
            String sReturnMessage = map.get("returnMessage");
            if (sReturnMessage != null) {
                if (!TextUtils.isEmpty(sReturnMessage)) {
                    this.returnMessage = FileUtils.GetURLDecoder(sReturnMessage, "");
                }
            }
        }
        return bRet;
    }

}

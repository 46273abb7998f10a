/*
 * Holds the status code and message shared by server responses. setContent copies them from a
 * string map, and subclasses add their own public fields.
 */
package com.taldavo.http.model;

import cn.ixsarex.utils.DisplayUtil;
import cn.ixsarex.utils.StringTools;

import java.io.Serializable;
import java.util.Map;

/**
 * 服务器响应数据通用信息
 */

public class GeneralInfo implements Serializable {
    private static final long serialVersionUID = 2238365794630202082L;
    public int returnStatus = -1;
    public String returnMessage = "";

    public boolean setContent(Map<String, String> content) {
        boolean flag = false;
        if (content != null) {
            String temp = content.get("returnStatus");
            // returnStatus is replaced only when DisplayUtil.isNumeric accepts the value.
            // Otherwise it keeps its prior value, which starts at -1.
            if (DisplayUtil.isNumeric(temp)) {
                returnStatus = Integer.valueOf(temp);
            }
            temp = content.get("returnMessage");
            if (temp != null && !temp.equals("")) {
                returnMessage = StringTools.GetURLDecoder(temp, "");
            }
            // The result is true for any non-null map, even when neither key is present.
            flag = true;
        }
        return flag;
    }
}

package cn.ixsarex.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result map that the Alipay SDK returns from an authorisation. Besides resultStatus ("9000" on
 * success) the map's "result" holds "key=value" pairs joined by "&"; result_code "200" means the
 * authorisation was granted. With removeBrackets the quotes around each value are dropped.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int separator = pair.indexOf('=');
            if (separator > 0 && "result_code".equals(pair.substring(0, separator))) {
                resultCode = value(pair.substring(separator + 1), removeBrackets);
            }
        }
    }

    private static String value(String value, boolean removeBrackets) {
        if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}

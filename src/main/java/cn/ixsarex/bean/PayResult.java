package cn.ixsarex.bean;

import java.util.Map;

/**
 * Result map that the Alipay SDK returns from a payment. resultStatus "9000" means the payment
 * succeeded.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

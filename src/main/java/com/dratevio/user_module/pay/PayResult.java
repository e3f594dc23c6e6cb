/*
 * Reads only the resultStatus entry from the map; with a null map, or one lacking that key,
 * getResultStatus returns null.
 */
package com.dratevio.user_module.pay;

import java.util.Map;

/**
 * The result map of an Alipay payment (PayTask.payV2); resultStatus is its status code, "9000" on success.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

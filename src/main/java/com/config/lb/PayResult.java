/*
 * Keeps only the resultStatus entry of a raw payment result map; a null map leaves the status
 * null.
 */
package com.config.lb;

import java.util.Map;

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

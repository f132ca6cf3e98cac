/*
 * Parses the Alipay result string once, in the constructor, into resultStatus and result, and
 * parse() reruns the same parsing. Empty input leaves both fields null, and memo is ignored.
 */
package trip.lebian.com.frogtrip.pay;

import android.text.TextUtils;

/**
 * Result string of the Alipay PayTask.pay call, in the form
 * resultStatus={9000};memo={...};result={...}. "9000" means paid.
 */
public class PayResult {
    private String rawResult;
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        this.rawResult = rawResult;
        parseResult();
    }

    public void parseResult() {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String param : rawResult.split(";")) {
            // resultStatus is tested before result because it also starts with result; the other
            // order would put the status text into result.
            if (param.startsWith("resultStatus")) {
                resultStatus = getValue(param, "resultStatus");
            } else if (param.startsWith("result")) {
                result = getValue(param, "result");
            }
        }
    }

    public void parse() {
        parseResult();
    }

    /**
     * Takes the text between key={ and the last }, e.g. resultStatus={9000} gives 9000; a missing
     * prefix or brace gives an empty string.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

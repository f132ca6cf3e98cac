/*
 * Envelope for every API response, with message alongside code, and data kept as raw JSON text to
 * be parsed by the caller.
 */
package trip.lebian.com.frogtrip.base;

/**
 * 接口返回的统一结构：code 为 200 表示成功，data 为数据部分的原始 JSON 文本。
 */
public class BaseVO {

    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

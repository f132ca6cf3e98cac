/*
 * Holds the backend base address. It is read once, when the class is initialized, so a property
 * set later has no effect.
 */
package trip.lebian.com.frogtrip.base;

/**
 * 后台地址。取自系统属性 frogtrip.base_url（指向本机的后台替身），未设置时为本机 8080 端口。
 */
public class BaseURL {

    public static final String BASE_URL = System.getProperty("frogtrip.base_url", "http://127.0.0.1:8080");
}

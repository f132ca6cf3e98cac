/*
 * Static helpers that join a string list with commas and split it back, build an order number from
 * the current time and a random suffix, give an image cache path under the app cache directory,
 * and append query parameters to a URL. No method keeps state, so they can be called in any order.
 */
package trip.lebian.com.frogtrip.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;

/**
 * Desc:共通方法工具类
 */
public class CommonUtil {

    //拼接list转换的字符串
    public static String joinList(ArrayList<String> list) {
        StringBuffer strView = new StringBuffer();

        // A null or empty list yields an empty string. A comma goes before every element except
        // the first, so ["a","b"] becomes "a,b".
        if (list != null && list.size() > 0) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    strView.append(",");
                }
                strView.append(list.get(i));
            }
        }

        return strView.toString();
    }

    // 拆分字符串为list对象
    public static ArrayList<String> splitToList(String strView) {
        ArrayList<String> list = new ArrayList<>();

        if (strView != null) {
            // String.split drops trailing empty pieces, so "a,b," gives [a, b], while an empty
            // input gives a list with one empty element.
            String[] idsArray = strView.split(",");
            for (String id : Arrays.asList(idsArray)) {
                list.add(id);
            }
        }

        return list;
    }


    //生成订单号：时间+随机数，随机数不足5位时在末尾补0
    public static String generateOrderNumber() {
        StringBuffer orderNumber = new StringBuffer();
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(Calendar.getInstance().getTimeInMillis()));
        orderNumber.append(time);
        // nextInt(99999) gives 0 to 99998. For 42 the suffix is "42" and the loop below adds
        // "000", so "42000" follows the 14-digit time.
        final long random = new Random(Calendar.getInstance().getTimeInMillis()).nextInt(99999);
        orderNumber.append(random);
        final int length = String.valueOf(random).length();
        for (int i = 0; i < 5 - length; i++) {
            orderNumber.append("0");
        }
        return orderNumber.toString();
    }


    //获取显示图片的临时存放缓存目录
    public static String getImageCacheDir(Context context) {
        return context.getCacheDir() + "/imgCache/";
    }

    /**
     * 拼接url地址
     */
    public static String buildUrl(String url, Map<String, String> params) {
        StringBuilder sbText = new StringBuilder();
        sbText.append(url).append("?");
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                sbText.append(key).append("=")
                        .append(params.get(key)).append("&");
            }
        }
        // Removes the "&" after the last pair, or the "?" itself when there are no params, so
        // buildUrl("u", null) returns "u".
        return sbText.deleteCharAt(sbText.length() - 1).toString();
    }

}

/*
 * Attaches common input behaviour to views: a clear button that follows an EditText's content, a
 * checkbox that toggles password visibility, a send button colored by the phone field's length,
 * and reverse geocoding into a TextView. It also provides plain helpers to mask or validate phone
 * numbers, mask passwords, hide or show the soft keyboard and place a call. The listener-based
 * helpers capture the views they are given and only react to events that happen after they are
 * bound.
 */
package trip.lebian.com.frogtrip.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Desc:操作View的工具类
 */
public class ViewUtil {
    private static final String TAG = ViewUtil.class.getSimpleName();

    /**
     * 设置文本输入框后面的清除按钮，当存在输入内容时显示
     *
     * @param editText    输入框
     * @param clearButton 清除按钮
     */
    public static void bindClearButton(final EditText editText, final ImageView clearButton) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty and hides the button. The button's
                // visibility is first set on the first edit, not at bind time.
                String text = editText.getText().toString();

                if (text == null || "".equals(text.trim())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editText != null) {
                    // Clearing the text fires afterTextChanged above, which then hides the button.
                    editText.setText("");
                }
            }
        });
    }

    /**
     * 设置切换可见性的眼睛按钮，切换密码输入框是否可见
     *
     * @param togglePwdCb 切换按钮
     * @param pwds        切换的密码数组
     */
    public static void bindPasswordToggle(CompoundButton togglePwdCb, final EditText... pwds) {
        togglePwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the text of every field passed in, and unchecked masks all of them
                // again.
                if (isChecked) {
                    for (EditText pwd : pwds) {
                        pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                } else {
                    for (EditText pwd : pwds) {
                        pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            }
        });
    }

    //隐藏手机号中间4位
    public static String maskPhoneMiddle(String phone) {
        // Example: "13812345678" has length 11, so characters 3 to 6 are replaced, giving
        // "138****5678". Strings shorter than 8 characters come back unchanged.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 8) {
            final int length = phone.length();
            StringBuffer sb = new StringBuffer(phone); //转换为StringBuffer
            sb.replace(length - 8, length - 4, "****"); //使用replace进行字符替换： [star,end)
            phone = sb.toString();
        }
        return phone;
    }


    /**
     * 正则表达式验证手机号码格式
     *
     * @param phoneNumber 手机号码
     * @return 是否为11位数字
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        boolean isPhone = false;

        if (!TextUtils.isEmpty(phoneNumber)) {
            final int length = phoneNumber.length();
            // 判断手机号码的合理性
            if (length >= 11 && length <= 11) {
                // 判断手机号码是否是11位数字.
                Pattern p = Pattern.compile("[0-9]{11}$");
                Matcher m = p.matcher(phoneNumber);
                // matches() requires the whole string to fit the pattern, so "1381234567a" fails
                // even though its length is 11.
                isPhone = m.matches();
            }
        }
        return isPhone;
    }

    //密码安全：除最后一位外全部替换为*
    public static String maskAll(String str) {
        // Example: "abc" becomes "**c", and an empty string stays empty.
        char[] x = new String(str).toCharArray();
        for (int i = 0; i < x.length; i++) {
            if (!(i >= 0 && i < x.length - 1)) {
                continue;
            }
            x[i] = '*';
        }
        return new String(x);
    }


    /**
     * 隐藏虚拟键盘
     *
     * @param editText 输入框
     * @param context  Activity上下文Context
     */
    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 拨叫电话号码
     *
     * @param phoneNumber 电话号码
     * @param context     Activity上下文Context
     */
    public static void callPhone(String phoneNumber, Context context) {
        // ACTION_CALL dials at once without opening the dialer screen, which is why CALL_PHONE
        // must be granted. Without that permission the method does nothing and reports nothing.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            context.startActivity(intent);
        }
    }


    /**
     * 显示软键盘，一般用于对话框中的输入框
     *
     * @param editText 已经获取焦点的输入框
     */
    public static void showKeyboard(final EditText editText) {
        Timer timer = new Timer();
        // The task runs once after 400 ms on the Timer's own thread, not on the main thread.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }

        }, 400);
    }

    // 监听输入，验证后改变按钮颜色
    public static void bindPhoneTextColor(final EditText etPhone, final TextView tvSend, final int validColor, final int inValidColor) {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the trimmed length is checked, not whether every character is a digit;
                // isPhoneNumber does the stricter check.
                String phone = etPhone.getText().toString().trim();
                if (phone != null && phone.length() == 11) {
                    // Runs on every edit that leaves exactly 11 characters, so it can be called
                    // several times for the same number.
                    onPhoneValidated(phone);
                    tvSend.setTextColor(validColor);
                } else {
                    tvSend.setTextColor(inValidColor);
                }

                // This second check applies the same 11-character rule, so the final color matches
                // the check above.
                if (phone != null && phone.length() == 11) {
                    tvSend.setTextColor(validColor);
                } else {
                    tvSend.setTextColor(inValidColor);
                }
            }
        });
    }


    // 输入满11位时调用，空实现
    public static void onPhoneValidated(final String phone) {

    }

    //将经纬度转化成地址
    public static void showReverseGeocodeAddress(final Context context, GeoCoder geocoder, final TextView textAddress, LatLng latLng) {
        // The request is sent before the listener is set, and the result arrives through the
        // listener registered on this same geocoder.
        geocoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        geocoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null result or any error code shows a toast and sets the field to "无".
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    textAddress.setText(result.getAddress());
                    Log.e(TAG, "onGetReverseGeoCodeResult: " + result.getAddress());
                } else {
                    ToastUtils.show(context, "找不到该地址");
                    textAddress.setText("无");
                }
            }
        });
    }
}

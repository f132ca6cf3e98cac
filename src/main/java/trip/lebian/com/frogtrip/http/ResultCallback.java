/*
 * Parses each HTTP response body as a BaseVO envelope and routes it. Code 200 posts onSuccess with
 * the data, and any other code posts onFailure with the code and message, both on the main thread.
 * The raw JSON is still returned, so onResponseText also receives it. A network error whose
 * message mentions 401 logs the user out: the stored session is cleared and the login screen
 * opens.
 */
package trip.lebian.com.frogtrip.http;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.callback.Callback;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.base.BaseVO;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;

public abstract class ResultCallback extends Callback {
    protected static final String TAG = "ResultCallBack";
    private Handler handler;

    public ResultCallback() {
        // Bound to the main looper, so the posts below run on the UI thread whichever thread
        // parses the response.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onResponse(Object o, int id) {
        onResponseText((String) o, id);
    }

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return parseBody(response, id);
    }

    public String parseBody(Response response, int id) throws IOException {
        // A response body can be read only once, so the text is kept both to parse and to return.
        String resultJson = response.body().string();

        final BaseVO vo = JSON.parseObject(resultJson, BaseVO.class); // 将结果转换为封装类，并取出类的属性值

        // Only code 200 counts as success. For example, a body with code 500 goes to onFailure
        // with 500 and its message.
        if (vo.getCode()==200) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(vo.getData());
                }
            });

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(vo.getCode(), vo.getMessage());
                }
            });

        }

        // This value travels to onResponse and then to onResponseText.
        return resultJson;
    }

    public abstract void onSuccess(String data);

    public abstract void onFailure(int code, String errmsg);


    @Override
    public void onError(Call call, Exception e, int id) {
        Log.i("ResultCallBack", "网络访问错误：" + e.toString());

        try {
            if (e.getMessage() != null) {
                // The match is on the message text, so any error whose message contains 401
                // triggers the logout.
                if (e.getMessage().contains("401")) {

                    // Skipped when the login screen is already on top, so repeated 401 errors
                    // there do not open more login screens.
                    if (!MyApplication.getTopActivity().getClass().getSimpleName().equals("LoginActivity")) {
                        Intent intent = new Intent(MyApplication.getTopActivity(), LoginActivity.class);
                        MyApplication.getTopActivity().startActivity(intent);
                        ToastUtils.showToast(MyApplication.getTopActivity(), "认证已过期，请重新登陆");

                        // Type "1" keeps ZuCheMainActivity2 open and any other type keeps
                        // CheZhuMainActivity; every other activity is finished.
                        if (SharedPrefs.getType(MyApplication.getTopActivity()).equals("1")) {
                            MyApplication.getInstance().finishActivitiesNotMatching("ZuCheMainActivity2");
                        } else {
                            MyApplication.getInstance().finishActivitiesNotMatching("CheZhuMainActivity");
                        }

                        // Session values are overwritten with empty strings, and the login time is
                        // set to zero.
                        SharedPrefs.saveString(MyApplication.getTopActivity(), "token", "");
                        SharedPrefs.saveString(MyApplication.getTopActivity(), "renzheng", "");
                        SharedPrefs.saveString(MyApplication.getTopActivity(), "name", "");
                        SharedPrefs.saveString(MyApplication.getTopActivity(), "carownerStatu", "");
                        SharedPrefs.saveString(MyApplication.getTopActivity(), "isCarowne", "");
                        SharedPrefs.saveString(MyApplication.getTopActivity(), "isRentaluse", "");

                        SharedPrefs.saveString(MyApplication.getTopActivity(), "expiration", "");
                        SharedPrefs.saveString(MyApplication.getTopActivity(), "refreshToken", "");
                        SharedPrefs.saveString(MyApplication.getTopActivity(), "iconPath", "");
                        SharedPrefs.setLoginTime(MyApplication.getTopActivity(), 0L);

                        // Listeners receive the stored type string as the event.
                        EventBus.getDefault().post(SharedPrefs.getType(MyApplication.getTopActivity()));
                    }

                } else if (e.getMessage().contains("")) {

                }
            }
        } catch (Exception e1) {

        }
    }

    public void onResponseText(String string, int id) {
    }

    @Override
    public abstract void onAfter(int id);
}

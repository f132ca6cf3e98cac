/*
 * Persists user, login, version and flag values as key-value pairs in the private "ftrip"
 * preferences file, and serializes arbitrary objects into the default preferences. Each getter
 * builds a fresh value object from the stored keys and uses its own default for any key that is
 * absent, so readers see whatever the matching setter last wrote. Some keys are shared:
 * saveUserTwoInfo writes "phone", "sex" and "userId", and loadUser reads them too. Most setters
 * use apply, which updates the in-memory values at once and writes to disk in the background;
 * saveObject uses commit so that it can report success.
 */
package trip.lebian.com.frogtrip.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import trip.lebian.com.frogtrip.vo.UserTwoInfo;
import trip.lebian.com.frogtrip.vo.UserVo;
import trip.lebian.com.frogtrip.vo.VersionInfo;

/**
 * Desc:本地存储
 */
public class SharedPrefs {
    /**
     * This file name is used by every method here except saveObject and loadObject, which use the
     * default preferences.
     */
    private static final String PREF_NAME = "ftrip";

    public SharedPrefs() {
    }

    //检查本地版本号是否变了
    public static Boolean isFirstOpenChanged(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns true until saveFirstOpen has stored the running version name, and again whenever
        // the reported version name differs from the stored one.
        String temp = sp.getString("isFirstOpen", "");
        if (temp.equals(VersionUtil.getVersionName(context))) {
            return false;
        } else {
            return true;
        }
    }

    //记录本地版本号
    public static void saveFirstOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // After this runs, isFirstOpenChanged returns false for the same version.
        editor.putString("isFirstOpen", VersionUtil.getVersionName(context));
        editor.apply();
    }

    //写入标记
    public static void setTag(Context context, boolean saveState) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("tag", saveState);
        editor.apply();
    }

    // 获取标记
    public static boolean getTag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Reads false if setTag has never been called.
        boolean tag = sp.getBoolean("tag", false);
        return tag;
    }

    //写入门状态
    public static void setDoorStatus(Context context, int intDoor) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("doorStatus", intDoor);
        editor.apply();
    }

    //获取门状态，默认10
    public static int getDoorStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns 10 when no door status has been stored.
        int s = sp.getInt("doorStatus", 10);
        return s;
    }

    /**
     * Writes a string under a key the caller chooses, so a name such as "token" changes what
     * loadUser returns. Reading a key as a string after it was stored with putInt or putLong
     * throws ClassCastException.
     */
    public static void saveString(Context context, String name, String str) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(name, str);
        editor.apply();
    }


    public static void setStartTime(Context context, long startTime) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The long key "startTimess" is separate from the "startTime" string that loadUser reads.
        editor.putLong("startTimess", startTime);
        editor.apply();
    }

    public static long getStartTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // 0 means no start time has been recorded.
        long startTime = sp.getLong("startTimess", 0);
        return startTime;
    }


    public static UserVo loadUser(Context context) {
        // A new UserVo is built on each call, and any key that was never written comes back as an
        // empty string. "carownerStatu" and "isCarowne" are separate keys from the int keys
        // "carownerStatus" and "isCarowner" that saveUserTwoInfo writes, so these string reads
        // never meet those int values.
        UserVo user = new UserVo();
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        user.setToken(sp.getString("token", ""));
        user.setSex(sp.getString("sex", ""));
        user.setPhone(sp.getString("phone", ""));
        user.setIconPath(sp.getString("iconPath", ""));
        user.setIsRenzheng(sp.getString("renzheng", ""));
        user.setName(sp.getString("name", ""));
        user.setImg1(sp.getString("img1", ""));
        user.setImg2(sp.getString("img2", ""));
        user.setImg3(sp.getString("img3", ""));
        user.setImg4(sp.getString("img4", ""));
        user.setTripStatus(sp.getString("tripStatus", ""));
        user.setTripId(sp.getString("tripid", ""));
        user.setCarownerStatus(sp.getString("carownerStatu", ""));
        user.setIsCarowner(sp.getString("isCarowne", ""));
        user.setIsRentaluser(sp.getString("isRentaluse", ""));
        user.setExpiration(sp.getString("expiration", ""));
        user.setRefreshToken(sp.getString("refreshToken", ""));
        user.setPaymentNo(sp.getString("paymentNo", ""));
        user.setUserId(sp.getString("userId", ""));
        user.setTotalAmount(sp.getString("totalAmount", ""));
        user.setCouponDeduction(sp.getString("couponDeduction", ""));
        user.setAlipayUser(sp.getString("alipayUser", ""));
        user.setStartTime(sp.getString("startTime", ""));
        user.setCarImg(sp.getString("carImg",""));
        user.setVipTime(sp.getString("vipTime", ""));
        return user;
    }

    /**
     * getUser, getUserInfo and getLoginInfo all delegate to loadUser and give the same result.
     */
    public static UserVo getUser(Context context) {
        return loadUser(context);
    }

    public static UserVo getUserInfo(Context context) {
        return loadUser(context);
    }

    public static UserVo getLoginInfo(Context context) {
        return loadUser(context);
    }

    /**
     * Alias for saveString.
     */
    public static void putString(Context context, String name, String str) {
        saveString(context, name, str);
    }

    //写入种类
    public static void setType(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("type", type);
        editor.apply();
    }

    //获取种类
    public static String getType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when setType has never run.
        String s = sp.getString("type", "");
        return s;
    }

    //保存对象（序列化后Base64编码），对象为null时删除该键
    public static boolean saveObject(Context ctx, Object object, String key) {
        boolean result = false;
        // 创建字节输出流
        ByteArrayOutputStream baos = null;
        // 创建对象输出流，并封装字节流
        ObjectOutputStream oos = null;
        // Objects are stored in the default preferences file, not in "ftrip", so only loadObject
        // with the same key reads them back.
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        // A null object clears the key, and commit reports whether the removal was written.
        if (object == null) {
            return result = sp.edit().remove(key).commit();
        }

        try {
            baos = new ByteArrayOutputStream();
            // writeObject needs a Serializable object graph. Otherwise it throws
            // NotSerializableException, an IOException, which is caught below, so the method
            // returns false.
            oos = new ObjectOutputStream(baos);
            // 将对象放到OutputStream中
            oos.writeObject(object);

            // 将对象转换成byte数组，并将其进行base64编码
            String userBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            try {
                baos.close();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 将编码后的字符串写到默认SharedPreferences中
            final Editor editor = sp.edit();

            editor.putString(key, userBase64);
            // commit writes synchronously and returns whether the value reached disk, and that
            // becomes the method's result.
            result = editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取保存的对象，不存在或出错时返回null
     */
    public static Object loadObject(Context ctx, String preferenceName) {
        Object addreObj = null;

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        try {
            // 获取Base64字符串
            final String errorsBase64 = sp.getString(preferenceName, "");
            // A missing key reads as the empty default and is reported as null.
            if (null == errorsBase64 || errorsBase64.equals("")) {
                return null;
            }
            // 对Base64格式的字符串进行解码
            byte[] base64Bytes = Base64.decode(errorsBase64.getBytes(),
                    Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Any failure here, such as bad Base64, a stored class that cannot be deserialized or
            // a non-string value under the key, ends in the catch and returns null.
            addreObj = ois.readObject();
            bais.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
            addreObj = null;
        }

        return addreObj;
    }

    /* 存用户信息 */
    public static void saveUserTwoInfo(Context context, UserTwoInfo twoInfo) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Int and long fields keep their native types, so they must be read back with getInt and
        // getLong, as loadUserTwoInfo does.
        editor.putInt("carownerStatus", twoInfo.getCarownerStatus());
        editor.putLong("createTime", twoInfo.getCreateTime());
        editor.putInt("isCarowner", twoInfo.getIsCarowner());
        editor.putInt("isRentaluser", twoInfo.getIsRentaluser());
        // loadUser also reads "phone", "userId" and "sex", so saving here changes those UserVo
        // fields too.
        editor.putString("phone", twoInfo.getPhone());
        editor.putInt("rentaluserStatus", twoInfo.getRentaluserStatus());
        editor.putLong("updateTime", twoInfo.getUpdateTime());
        editor.putString("userId", twoInfo.getUserId());
        editor.putInt("userType", twoInfo.getUserType());
        editor.putString("username", twoInfo.getUsername());
        editor.putString("nickname", twoInfo.getNickname());
        editor.putString("sex", twoInfo.getSex());
        editor.putString("realname", twoInfo.getRealname());
        editor.apply();
    }

    /* 取用户信息 */
    public static UserTwoInfo loadUserTwoInfo(Context context) {
        UserTwoInfo twoInfo = new UserTwoInfo();
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // When nothing has been saved, the int fields default to 10 and the time fields to 1.
        twoInfo.setCarownerStatus(sp.getInt("carownerStatus", 10));
        twoInfo.setCreateTime(sp.getLong("createTime", 1));
        twoInfo.setIsCarowner(sp.getInt("isCarowner", 10));
        twoInfo.setIsRentaluser(sp.getInt("isRentaluser", 10));
        twoInfo.setPhone(sp.getString("phone", ""));
        twoInfo.setRentaluserStatus(sp.getInt("rentaluserStatus", 10));
        twoInfo.setUpdateTime(sp.getLong("updateTime", 1));
        twoInfo.setUserId(sp.getString("userId", ""));
        twoInfo.setUserType(sp.getInt("userType", 10));
        twoInfo.setUsername(sp.getString("username", ""));
        twoInfo.setNickname(sp.getString("nickname", ""));
        twoInfo.setSex(sp.getString("sex", ""));
        twoInfo.setRealname(sp.getString("realname", ""));
        return twoInfo;
    }

    /* 读写下载标识 */
    public static String getDownLoadOk(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Holds the version string last passed to setDownLoadOk, or an empty string if none was
        // stored.
        String s = sp.getString("isDownLoadOk", "");
        return s;
    }

    public static void setDownLoadOk(Context context, VersionInfo info) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Stores only the version of the given info, so callers can compare getDownLoadOk with a
        // version string.
        editor.putString("isDownLoadOk", info.getVersion());
        editor.apply();
    }

    /* 存升级下载的版本信息 */
    public static void saveVersionInfo(Context context, VersionInfo version) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("version", version.getVersion());
        editor.putString("downUrl", version.getDownloadUrl());
        // The force-update value is stored as an int under "qiang".
        editor.putInt("qiang", version.getForceUpdate());
        editor.apply();
    }

    /* 取升级下载的版本信息 */
    public static VersionInfo loadVersionInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        VersionInfo info = new VersionInfo();
        info.setDownloadUrl(sp.getString("downUrl", ""));
        info.setVersion(sp.getString("version", ""));
        // forceUpdate reads 5 when no version info has been saved.
        info.setForceUpdate(sp.getInt("qiang", 5));
        return info;
    }

    /**
     * 以当前版本号为键记录时间
     */
    public static void setTimeForUser(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The key is the version name itself, so each app version keeps its own time. After the
        // version name changes, getTimeForUser returns 0 until this runs again.
        editor.putLong(VersionUtil.getVersionName(context), time);
        editor.apply();
    }

    public static long getTimeForUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long s = sp.getLong(VersionUtil.getVersionName(context), 0);
        return s;
    }

    /**
     * 记录登录时间，未记录时读取为0
     */
    public static void setLoginTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong("loginTime", time);
        editor.apply();
    }

    public static long getLoginTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long s = sp.getLong("loginTime", 0);
        return s;
    }
}

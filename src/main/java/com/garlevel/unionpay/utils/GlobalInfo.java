/*
 * Holds payment-flow state for the whole process and stores tokens on the device. Static fields
 * keep a Handler, a result and an init-result JSON object, a type value and an action code for as
 * long as the process lives. The token and device-id accessors instead read and write string
 * entries in one private SharedPreferences file named "PREFERENCES_GLOBAL_NAME". A getter returns
 * an empty string when its key has never been written.
 */
package com.garlevel.unionpay.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import org.json.JSONObject;

public class GlobalInfo {
    private static final String TAG = "GlobalInfo";
    public static final int ACTION_PAY_AGAIN = 1;
    public static final int ACTION_BACK_MERCHANT = 2;

    private static String mAesKey = "";
    private static String mNonceKey = "";

    /**
     * The Handler stays referenced until setHandler replaces it; nothing here clears it.
     */
    private static Handler mHandler = null;
    /**
     * Set by one step of the flow and read by another; these values are never reset here, so an
     * old value stays until it is overwritten.
     */
    private static JSONObject result;

    private static JSONObject initResult;

    private static int type = 1;

    /**
     * Starts at 1, which equals ACTION_PAY_AGAIN; setAction accepts any int, not just the two
     * constants.
     */
    private static int mAction = 1;

    public static int getType() {
        return type;
    }

    public static void setType(int type) {
        GlobalInfo.type = type;
    }


    public static void setHandler(Handler handler) {
        GlobalInfo.mHandler = handler;
    }

    public static Handler getHandler() {
        return GlobalInfo.mHandler;
    }

    public static JSONObject getResult() {
        return result;
    }

    public static void setResult(JSONObject result) {
        GlobalInfo.result = result;
    }

    public static JSONObject getInitResult() {
        return initResult;
    }

    public static void setInitResult(JSONObject initResult) {
        GlobalInfo.initResult = initResult;
    }

    public static int getAction() {
        return mAction;
    }

    public static void setAction(int action) {
        GlobalInfo.mAction = action;
    }



    /**
     * These accessors are synchronized on the class, so calls through them do not interleave; a
     * missing key yields "".
     */
    public static synchronized String getSDKToken(Context context) {
        SharedPreferences myPref = context.getSharedPreferences(
                "PREFERENCES_GLOBAL_NAME", Context.MODE_PRIVATE);
        return myPref.getString("PREFERENCES_GLOBAL_SDK_TOKEN", "");
    }

    public static synchronized void setSDKToken(Context context, String sdkToken) {
        SharedPreferences myPref = context.getSharedPreferences(
                "PREFERENCES_GLOBAL_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = myPref.edit();
        localEditor.putString("PREFERENCES_GLOBAL_SDK_TOKEN", sdkToken);
        // commit writes to storage before returning, so the value is saved when this method ends,
        // at the cost of blocking the calling thread.
        localEditor.commit();
    }


    public static synchronized String getSmsToken(Context context) {
        SharedPreferences myPref = context.getSharedPreferences(
                "PREFERENCES_GLOBAL_NAME", Context.MODE_PRIVATE);
        return myPref.getString("PREFERENCES_GLOBAL_SMS_TOKEN", "");
    }

    public static synchronized void setSmsToken(Context context, String token) {
        SharedPreferences myPref = context.getSharedPreferences(
                "PREFERENCES_GLOBAL_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = myPref.edit();
        localEditor.putString("PREFERENCES_GLOBAL_SMS_TOKEN", token);
        localEditor.commit();
    }

    /**
     * The SDK, SMS, plain and login tokens and the device id each use their own key in the same
     * file; changing a key string makes earlier stored values unreachable through these methods.
     */
    public static synchronized String getToken(Context context) {
        SharedPreferences myPref = context.getSharedPreferences(
                "PREFERENCES_GLOBAL_NAME", Context.MODE_PRIVATE);
        return myPref.getString("PREFERENCES_GLOBAL_TOKEN", "");
    }

    public static synchronized void setToken(Context context, String token) {
        SharedPreferences myPref = context.getSharedPreferences(
                "PREFERENCES_GLOBAL_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = myPref.edit();
        localEditor.putString("PREFERENCES_GLOBAL_TOKEN", token);
        localEditor.commit();
    }

    public static synchronized void setDeviceId(Context context, String deviceId) {
        SharedPreferences myPref = context.getSharedPreferences(
                "PREFERENCES_GLOBAL_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = myPref.edit();
        localEditor.putString("PREFERENCES_GLOBAL_DEVICE_ID", deviceId);
        localEditor.commit();
    }

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences myPref = context.getSharedPreferences(
                "PREFERENCES_GLOBAL_NAME", Context.MODE_PRIVATE);
        return myPref.getString("PREFERENCES_GLOBAL_DEVICE_ID", "");
    }

    public static synchronized void setLoginToken(Context context, String loginToken) {
        SharedPreferences myPref = context.getSharedPreferences(
                "PREFERENCES_GLOBAL_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = myPref.edit();
        localEditor.putString("PREFERENCES_GLOBAL_LOGIN_TOKEN", loginToken);
        localEditor.commit();
    }

    public static synchronized String getLoginToken(Context context) {
        SharedPreferences myPref = context.getSharedPreferences(
                "PREFERENCES_GLOBAL_NAME", Context.MODE_PRIVATE);
        return myPref.getString("PREFERENCES_GLOBAL_LOGIN_TOKEN", "");
    }


}

/*
 * Holds per-app session and API settings in a Builder that is published once as a static
 * singleton: user id, key, sign, login token, request source, query and trade API, and a debug
 * flag. It also carries shared pairs of result codes and messages. Getters read the stored
 * Builder's fields on each call, so values set later on that same Builder still show through. The
 * code and message constants are public and non-final, so every reader sees whatever value was
 * last assigned.
 */
package com.garlevel.walletcore.common;

import java.util.regex.Pattern;

public class AppConfig {

    private static AppConfig sInstance;
    private Builder mBuilder;
    private String mAppVersion;

    public static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+){2,}");

    //用户取消
    public static String USER_CANCEL_CODE = "-1";
    /**
     * Each CODE string pairs with the MESSAGE string below it; the negative codes cover
     * client-side failures, while "0" and "200" mark success.
     */
    public static String USER_CANCEL_MESSAGE = "用户取消";
    //验证不通过
    public static String CHECK_FAIL_CODE = "-2";
    public static String CHECK_FAIL_MESSAGE = "验证不通过";
    //用户操作超时
    public static String USER_TIME_OUT_CODE = "-3";
    public static String USER_TIME_OUT_MESSAGE = "用户操作超时";
    //获取主密钥失败
    public static String GET_MASTER_KEY_FAIL_CODE = "-4";
    public static String GET_MASTER_KEY_FAIL_MESSAGE = "获取主密钥失败";
    //更新主密钥状态失败
    public static String UPDATE_MASTER_KEY_FAIL_CODE = "-5";
    public static String UPDATE_MASTER_KEY_FAIL_MESSAGE = "更新主密钥状态失败";
    //获取工作密钥失败
    public static String GET_WORK_KEY_FAIL_CODE = "-6";
    public static String GET_WORK_KEY_FAIL_MESSAGE = "获取工作秘钥失败";
    //更新工作密钥状态失败
    public static String UPDATE_WORK_KEY_FAIL_CODE = "-7";
    public static String UPDATE_WORK_KEY_FAIL_MESSAGE = "更新工作钥状态失败";
    //请在H5端手输
    public static String PLEASE_INPUT_IDINFO_BY_H5_CODE = "-8";
    public static String PLEASE_INPUT_IDINFO_BY_H5_MESSAGE = "请在H5端手输";
    //设备不支持NFC
    public static String PLEASE_INPUT_IDINFO_BY_NFC_CODE = "-11";
    public static String PLEASE_INPUT_IDINFO_BY_NFC_MESSAGE = "该设备不支持NFC";
    //查询结果失败
    public static String QUERY_DATA_FAIL_CODE = "-200";
    /**
     * Query results use "-200" for failure and "200" for success, kept apart from the "0" code
     * that marks a passed check.
     */
    public static String QUERY_DATA_FAIL_MESSAGE = "失败";
    //	APK调用失败操作
    public static String CALL_APK_FAIL_MESSAGE = "APK调用失败";

    //验证通过
    public static String CHECK_SUCCESS_CODE = "0";
    public static String CHECK_SUCCESS_MESSAGE = "验证通过";
    //查询结果成功
    public static String QUERY_DATA_SUCCESS_CODE = "200";
    public static String QUERY_DATA_SUCCESS_MESSAGE = "成功";

    public static void init(Builder builder) {
        // The first call wins; later calls with another Builder are ignored, and getInstance
        // returns null before any call.
        if (sInstance == null) {
            sInstance = new AppConfig(builder);
        }
    }

    public static AppConfig getInstance() {
        return sInstance;
    }

    private AppConfig(Builder builder) {
        mBuilder = builder;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public String getUserId() {
        return mBuilder.mUserId;
    }

    public String getPublicKey() {
        return mBuilder.mPublicKey;
    }

    public String getSign() {
        return mBuilder.mSign;
    }

    public String getLoginToken() {
        return mBuilder.mLoginToken;
    }


    public String getRequestSource() {
        return mBuilder.mRequestSource;
    }

    public String getQueryApi() {
        return mBuilder.mQueryApi;
    }

    public String getTradeApi() {
        return mBuilder.mTradeApi;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public boolean isDebug() {
        return mBuilder.mIsDebug;
    }

    /**
     * Each fluent setter returns this for chaining; there is no build step, because init takes the
     * Builder itself.
     */
    public static class Builder {

        protected String mUserId;
        protected String mPublicKey;
        protected String mSign;
        protected String mRequestSource;
        protected String mQueryApi;
        protected String mTradeApi;
        protected String mLoginToken;
        /**
         * Debug defaults to true, so a Builder that never calls debug(false) makes isDebug()
         * return true.
         */
        protected boolean mIsDebug = true;

        public Builder queryApi(String api) {
            mQueryApi = api;
            return this;
        }

        public Builder tradeApi(String api) {
            mTradeApi = api;
            return this;
        }

        public Builder publicKey(String key) {
            mPublicKey = key;
            return this;
        }

        public Builder userId(String userId) {
            mUserId = userId;
            return this;
        }

        public Builder sign(String sign) {
            mSign = sign;
            return this;
        }

        public Builder loginToken(String loginToken) {
            mLoginToken = loginToken;
            return this;
        }

        public Builder requestSource(String requestSource) {
            mRequestSource = requestSource;
            return this;
        }

        public Builder debug(boolean debug) {
            mIsDebug = debug;
            return this;
        }

    }

}

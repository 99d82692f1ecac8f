/*
 * Holds the network settings for the process, which are the base URL list, three timeouts and a
 * retry flag. They are collected through the nested Builder and published once as a static
 * singleton. Getters read the stored Builder's fields at call time, so that Builder stays the live
 * store of these values. getBaseUrl picks its entry through the public static index
 * sChoiceUrlConfig, which any code may change.
 */
package com.garlevel.walletcore.common;

public class ApiConfig {

    public static final int CONNECT_TIMEOUT = 40 * 1000;
    public static final int READ_TIMEOUT = 40 * 1000;
    public static final int WRITE_TIMEOUT = 40 * 1000;

    /**
     * Shared index into the base URL array used by getBaseUrl; at its default 0 that method
     * returns the same entry as getNormalUrl.
     */
    public static int sChoiceUrlConfig = 0;//选择地址

    private static ApiConfig sInstance;

    private Builder mBuilder;

    public static void init(ApiConfig apiConfig) {
        // Only the first call takes effect and later calls are ignored; getInstance returns null
        // until this runs.
        if (sInstance == null) {
            sInstance = apiConfig;
        }
    }

    public static ApiConfig getInstance() {
        return sInstance;
    }

    private ApiConfig(Builder builder) {
        mBuilder = builder;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public String getBaseUrl() {
        // The index must lie within the array, so with two URLs only 0 and 1 work; any other value
        // throws ArrayIndexOutOfBoundsException.
        return mBuilder.mBaseUrls[sChoiceUrlConfig];
    }

    /**
     * 默认的域名放置在数组第一
     */
    public String[] getBaseUrls() {
        return mBuilder.mBaseUrls;
    }

    /**
     * 返回主域名
     **/
    public String getNormalUrl() {
        return mBuilder.mBaseUrls[0];
    }

    public long getConnectTimeout() {
        return mBuilder.mConnectTimeout;
    }

    public long getReadTimeout() {
        return mBuilder.mReadTimeout;
    }

    public boolean isRetryOnConnectionFailure() {
        return mBuilder.mRetryOnConnectionFailure;
    }

    public long getWriteTimeout() {
        return mBuilder.mWriteTimeout;
    }

    public static class Builder {

        protected String[] mBaseUrls;

        protected long mConnectTimeout = CONNECT_TIMEOUT;

        protected long mReadTimeout = READ_TIMEOUT;

        protected long mWriteTimeout = WRITE_TIMEOUT;

        protected boolean mRetryOnConnectionFailure = true;

        public Builder connectTimeout(long timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(long timeout) {
            mReadTimeout = timeout;
            return this;
        }

        public Builder writeTimeout(long timeout) {
            mWriteTimeout = timeout;
            return this;
        }

        public Builder retryOnConnectionFailure(boolean retry) {
            mRetryOnConnectionFailure = retry;
            return this;
        }

        public Builder baseUrls(String[] baseUrls) {
            mBaseUrls = baseUrls;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }

    }

}

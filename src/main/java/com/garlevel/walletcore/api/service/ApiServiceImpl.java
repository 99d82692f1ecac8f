/*
 * Builds one OkHttp client and one Retrofit instance from an ApiConfig and hands out service
 * proxies through getService. Every request passes through two interceptors. The first reads
 * non-binary response bodies fully into memory. The second rewrites scheme, host and port to the
 * base URL currently selected. getInstance keeps one shared instance built from
 * ApiConfig.getInstance, and createApiServiceImpl builds separate instances for other configs.
 */
package com.garlevel.walletcore.api.service;

import android.text.TextUtils;

import com.garlevel.walletcore.api.network.ResponseConverterFactory;
import com.garlevel.walletcore.common.ApiConfig;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Description: Api服务的实现，具体API服务接口由此类向外提供
 */
public class ApiServiceImpl {

    /**
     * volatile, so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile ApiServiceImpl s_Instance;

    /**
     * 拦截器，非图片及上传类请求时将响应体读出后重新包装
     */
    private Interceptor mInterceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Response response = chain.proceed(request);

            boolean isImageRequest = false; // 是否是图片类的请求

            // Bodies typed octet-stream or png, and any URL containing "upload", pass through
            // unread, so binary streams are not pulled into memory.
            if (null != response.body() && response.body().contentType() != null
                    && ("octet-stream".equals(response.body().contentType().subtype())
                    || "png".equals(response.body().contentType().subtype()))) {
                isImageRequest = true;
            }

            if (request.url().toString().contains("upload")) {
                isImageRequest = true;
            }
            if (!isImageRequest) {
                // string() consumes the original body, so it must be replaced with a new body
                // built from the same text and content type.
                String json = response.body().string(); // 获取json字符串
                ResponseBody responseBody = ResponseBody.create(response.body().contentType(), json);
                response = response.newBuilder().body(responseBody).build();
            }
            return response;
        }
    };
    /**
     * 请求IP更换拦截器
     */

    private Interceptor mBaseUrlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The index is read on every request, so changing ApiConfig.sChoiceUrlConfig redirects
            // later calls without rebuilding the client.
            String baseUrlTo = mApiConfig.getBaseUrls()[ApiConfig.sChoiceUrlConfig];


            Request request = chain.request();
            //从request中获取原有的HttpUrl实例oldHttpUrl
            HttpUrl oldHttpUrl = request.url();
            //重建新的HttpUrl，替换scheme、host和port
            HttpUrl newHttpUrl = oldHttpUrl.newBuilder()
                    .scheme(HttpUrl.parse(baseUrlTo).scheme())
                    .host(HttpUrl.parse(baseUrlTo).host())
                    .port(HttpUrl.parse(baseUrlTo).port())
                    .build();
            // The rebuilt URL keeps the original path and query; only scheme, host and port come
            // from the selected base URL.
            request = request.newBuilder()
                    .url(newHttpUrl)
                    .build();
            return chain.proceed(request);
        }
    };

    private ApiConfig mApiConfig;
    private Retrofit mRetrofit;
    private OkHttpClient mOkHttpClient;


    /**
     * 返回ApiServiceImpl实例
     *
     * @return ApiServiceImpl
     */
    public static ApiServiceImpl getInstance() {
        if (s_Instance == null) {
            synchronized (ApiServiceImpl.class) {
                if (s_Instance == null) {
                    s_Instance = new ApiServiceImpl(ApiConfig.getInstance());
                }
            }
        }
        return s_Instance;
    }

    public static ApiServiceImpl createApiServiceImpl(ApiConfig apiConfig) {
        return new ApiServiceImpl(apiConfig);
    }

    private ApiServiceImpl(ApiConfig apiConfig) {

        mApiConfig = apiConfig;


        String baseUrl = mApiConfig.getBaseUrls()[ApiConfig.sChoiceUrlConfig];

        // Retrofit resolves relative endpoint paths against the base URL, which must end in '/';
        // an empty string skips this check.
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.charAt(baseUrl.length() - 1) != '/') {
            throw new IllegalArgumentException("base url must be '/' ");
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Timeouts are in milliseconds. Interceptors run in the order they are added, so the
        // buffering one sees the response that comes back after the host rewrite.
        builder.connectTimeout(mApiConfig.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(mApiConfig.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(mApiConfig.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(mApiConfig.isRetryOnConnectionFailure())
                .addInterceptor(mInterceptor).addInterceptor(mBaseUrlInterceptor);

        mOkHttpClient = builder.build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(mOkHttpClient)
                .build();
    }

    /**
     * 返回ApiService代理
     *
     * @param serviceClass 服务类型
     * @param <T>          服务类型
     * @return 代理
     */
    public <T> T getService(Class<T> serviceClass) {
        // Creates a new proxy on each call; the constructor always sets mRetrofit.
        return (null != mRetrofit) ? mRetrofit.create(serviceClass) : null;
    }

    /***
     * MD5加密 生成32位md5码
     * @param pwd
     * @return
     */
    private String encryptMD5(String pwd) {
        try {
            // 得到一个信息摘要器
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. MD5 yields 16 bytes, which become 32 hex
            // digits.
            byte[] result = digest.digest(pwd.getBytes());
            StringBuffer buffer = new StringBuffer();
            // 把每一个byte 做一个与运算 0xff;
            for (int i = 0; i < result.length; i++) {
                // 与运算
                int number = result[i] & 0xff;
                // Masking with 0xff maps a negative byte into 0 to 255, e.g. -1 becomes 255 and
                // then "ff", instead of a sign-extended value.
                String str = Integer.toHexString(number);
                // Single-digit values get a leading zero so every byte takes two characters, e.g.
                // 10 becomes "0a".
                if (str.length() == 1) {
                    buffer.append("0");
                }
                buffer.append(str);
            }

            return buffer.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}

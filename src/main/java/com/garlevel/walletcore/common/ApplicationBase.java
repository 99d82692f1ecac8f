/*
 * Base Application that keeps a static reference to itself at process start. It installs the app
 * and API configuration singletons from two abstract factory methods that subclasses supply. The
 * test helpers build ready-made configs that a subclass can return from those methods.
 */
package com.garlevel.walletcore.common;

import android.app.Application;

/**
 * 文件概述：
 * <p>Application基类</p>
 */

public abstract class ApplicationBase extends Application {

    //APP初始化对象
    public static Application s_InstanceApplication = null;

    @Override
    public void onCreate() {
        super.onCreate();

        //保存当前对象的实例
        s_InstanceApplication = this;

        //应用配置初始化
        AppConfig.init(getAppConfigBuilder());
        // Both init calls keep only their first value, so these objects stay the configuration for
        // the whole process.
        ApiConfig.init(getApiConfig());

        AppConfig.getInstance().isDebug();
    }

    public static Application getInstanceApplication() {
        return s_InstanceApplication;
    }

    protected abstract AppConfig.Builder getAppConfigBuilder();

    protected abstract ApiConfig getApiConfig();

    protected AppConfig.Builder createTestAppCofigBuilder() {
        return new AppConfig.Builder()
                .debug(true);
    }

    protected ApiConfig createTestApiConfig() {
        String[] baseUrl = {"https://api-test.example/", "https://api-test.example/"};
        return new ApiConfig.Builder().baseUrls(baseUrl).build();
    }

    protected ApiConfig createTestNewApiConfig(boolean retry) {
        // Uses the same URL pair as above, but the caller sets the retry flag instead of keeping
        // the default true.
        String[] baseUrl = {"https://api-test.example/", "https://api-test.example/"};
        return new ApiConfig.Builder().baseUrls(baseUrl).retryOnConnectionFailure(retry).build();
    }

}

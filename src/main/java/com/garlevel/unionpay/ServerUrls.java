/*
 * Holds the server addresses the SDK talks to, and the app's Application object. All of them are
 * mutable statics that LLUnionPayService's initENV reassigns per environment before the SDK config
 * is built.
 */
package com.garlevel.unionpay;

import android.app.Application;
import android.net.Uri;

import com.garlevel.walletcore.common.ApplicationBase;

public final class ServerUrls {

    public static String[] overseasUrls = {"https://cwallet-openapi.paysdk-inc.example/web/",
                    "https://cwallet-openapi.paysdk-inc.example/web/"};

    public static String[] zxUrls = {"https://cwallet-openapi-zx.paysdk.example/web/",
                    "https://cwallet-openapi-zx.paysdk.example/web/"};

    public static String[] aliyunUrls = {"https://aliyun-cwallet-openapi.paysdk.example/web/",
            "https://aliyun-cwallet-openapi.paysdk.example/web/"};

    public static String[] test2Urls = {"https://cwallet-openapi.paysdk-inc.example/test2/web/",
            "https://cwallet-openapi.paysdk-inc.example/test2/web/"};


    /**
     * Default API URL pair, used until initENV matches one of its codes; each set holds the same
     * address twice.
     */
    public static String[] currentBaseUrls = {"https://cwallet-openapi.paysdk.example/web/",
                    "https://cwallet-openapi.paysdk.example/web/"};

    public static String h5BaseUrl = "https://cwallet.paysdk.example/wallet-h5/";

    /**
     * Built once when the class loads, so later changes to h5BaseUrl leave it pointing at the
     * default host.
     */
    public static String homeUrl = h5BaseUrl + "home";

    /**
     * Whether url is a page of the wallet's own H5 site: the scheme, host and port of h5BaseUrl.
     */
    public static boolean isH5Page(String url) {
        // String.valueOf turns null into "null", which parses with no scheme, so a null url gives
        // false.
        Uri page = Uri.parse(String.valueOf(url));
        Uri h5 = Uri.parse(h5BaseUrl);
        return h5.getScheme().equals(page.getScheme()) && h5.getEncodedAuthority().equals(page.getEncodedAuthority());
    }

    private static Application application;

    public static Application getApplication() {
        return application;
    }

    /**
     * Also writes the Application to ApplicationBase, so the wallet-core code sees the same
     * instance as this class.
     */
    public static void setApplication(Application application) {
        ServerUrls.application = application;
        ApplicationBase.s_InstanceApplication=application;
    }
}

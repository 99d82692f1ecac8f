/*
 * Exposes native wallet functions to JavaScript in a WebView through @JavascriptInterface methods.
 * The token, login and navigation methods are gated on ServerUrls.isH5Page(mPageUrl): if that
 * check fails they return an empty string or do nothing. So the gate depends on setPageUrl having
 * been given the URL of the page being loaded. Navigation requests go to the ICommonMsgListener
 * from the three-argument constructor. The version and permission queries read the application
 * context and return their answers as strings.
 */
package com.garlevel.unionpay.js;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garlevel.unionpay.ServerUrls;
import com.garlevel.unionpay.utils.GlobalInfo;
import com.garlevel.walletcore.common.ICommonMsgListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称:JS 调用原生接口
 */

public class JsPayOperator {
    private Context mContext = null;
    public static final int PICK_PHOTO = 1102;
    public static final int TAKE_CAMERA = 1101;
    private WebView mWebView;
    private Activity mActivity;
    private ICommonMsgListener mCommonMsgListener;
    /**
     * Volatile so that a URL written by setPageUrl on one thread is seen by the WebView bridge
     * thread that runs the JavaScript interface methods.
     */
    private volatile String mPageUrl = "";

    /**
     * Leaves the activity, WebView and listener null, so jumpToUrl and jumpToNative do nothing
     * when the bridge is built this way.
     */
    public JsPayOperator(Context context) {
        mContext = context;
    }


    public JsPayOperator(Activity activity, WebView webView,
                         ICommonMsgListener commonMsgListener) {
        // Package and permission lookups use the application context; only openSystemSettings
        // needs the activity itself.
        this.mContext = activity.getApplicationContext();
        mActivity = activity;
        this.mWebView = webView;
        this.mCommonMsgListener = commonMsgListener;

    }


    /**
     * WebView开始加载的页面,只有钱包自己的H5页面可以使用登录信息和跳转
     */
    public void setPageUrl(String url) {
        mPageUrl = url;
    }

    /**
     * 获取token
     */
    @JavascriptInterface
    public String getToken() {
        return ServerUrls.isH5Page(mPageUrl) ? GlobalInfo.getToken(mContext) : "";
    }

    /**
     * 从H5中设置token
     */
    @JavascriptInterface
    public void setLoginInfo(String jsonInfo) {
        if (!ServerUrls.isH5Page(mPageUrl)) {
            return;
        }
        // A null jsonInfo keeps this empty object, so optString gives "" and the stored token
        // becomes empty. Malformed JSON returns early and leaves the stored token unchanged.
        JSONObject obj = new JSONObject();
        if (jsonInfo != null) {
            try {
                obj = new JSONObject(jsonInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        String token = obj.optString("token");
        GlobalInfo.setToken(mContext, token);

    }

    @JavascriptInterface
    public void jumpToUrl(String url) {
        if (null != mCommonMsgListener && ServerUrls.isH5Page(mPageUrl)) {
            mCommonMsgListener.onCommonMsg(url);
        }
    }

    /**
     * js交易中点击返回钱包首页
     */
    @JavascriptInterface
    public void jumpToNative(String from) {
        // Only the literal "home" is forwarded; any other value, such as "back", is ignored even
        // on an allowed page.
        if (("home").equals(from) && ServerUrls.isH5Page(mPageUrl)) {
            if (null != mCommonMsgListener) {
                mCommonMsgListener.onCommonMsg(from);
            }
        }
    }


    /**
     * 获取App的versionCode
     */
    @JavascriptInterface
    public String getAppVsesion() {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pInfo = null;
        // Stays 0 if the package lookup fails, so the page then receives "0".
        int mVersionCode = 0;
        try {
            pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            mVersionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(mVersionCode);
    }

    @JavascriptInterface
    public String getAppVsesionName() {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pInfo = null;
        String mVersionName = "0";
        try {
            pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            mVersionName = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If versionName is null, String.valueOf returns the text "null" rather than the default
        // "0".
        return String.valueOf(mVersionName);
    }

    /**
     * 进入系统设置页面
     */
    @JavascriptInterface
    public void openSystemSettings() {
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", this.mContext.getPackageName(), null));
        try {
            // Any failure to start the settings screen is caught and printed, so the JavaScript
            // call never throws.
            this.mActivity.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否有定位权限
     */
    @JavascriptInterface
    public String checkLocationPermission() {
        // Returns "true" only when both fine and coarse location are granted; if either is missing
        // the answer is "false".
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return "false";
        }
        return "true";
    }


}

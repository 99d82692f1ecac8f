/*
 * Runs a WebView screen for setting or changing a payment password and reports how it ended
 * through GlobalInfo's handler. onCreate configures the WebView, attaches a VerifyPresenter and
 * calls openPrepay with the launch token. onOpenPrepay stores the returned access token and asks
 * whether a password exists. onPwdExists then loads the password page, hands off to
 * BindUserActivity, or finishes. Page scripts call back through the JsInteraction bridge into
 * msgListener, and finishWithResult posts a JSON object with ret_code and ret_msg; leaving by the
 * back key, a permission denial or a dialog's confirm button posts nothing.
 */
package com.garlevel.unionpay.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garlevel.unionpay.R;
import com.garlevel.unionpay.ServerUrls;
import com.garlevel.unionpay.activity.view.VerifyView;
import com.garlevel.unionpay.js.JsPayOperator;
import com.garlevel.unionpay.presenter.VerifyPresenter;
import com.garlevel.unionpay.utils.GlobalInfo;
import com.garlevel.walletcore.common.ICommonMsgListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VerifyView, so the presenter delivers its answers through the on... callbacks below.
 */
public class WebPWDActivity extends AppCompatActivity implements VerifyView {

    /**
     * Replaced on every showLoading call, so dismissLoading closes only the most recently shown
     * dialog.
     */
    private ProgressDialog loadingDialog;

    private ICommonMsgListener msgListener;

    private boolean goingBack = false;
    WebView webView = null;

    /**
     * Created and attached once in onCreate and detached in onDestroy; every server request here
     * goes through it.
     */
    private VerifyPresenter verifyPresenter = null;

    private String targetUrl = "";

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made in
     * onCreate.
     */
    private int requestCode=1;//权限code
    /**
     * onCashierPayAuthorize appends parameters to this starting with '&' and adds no '?'.
     */
    private String authBaseUrl = "";

    /**
     * Read from the TOKEN extra; null if the extra is absent, and passed unchanged to openPrepay.
     */
    private String token = "";

    /**
     * Read from NEW_PWD, default true. In onPwdExists, true ends the flow with LE1007 when a
     * password already exists. False opens the password page for an existing password and sends
     * users without one to BindUserActivity.
     */
    private boolean newPwd = true;

    private void showLoading() {
        loadingDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        loadingDialog.setMessage("加载中");
        loadingDialog.show();
    }

    /**
     * Null-checked so callbacks may call it before any dialog was shown.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Puts the two extras read in onCreate. CLEAR_TOP with SINGLE_TOP brings forward an instance
     * already in the task, removing activities above it, instead of stacking a second one.
     */
    public static void start(Activity activity, String token, boolean newPwd) {
        Intent intent = new Intent();
        intent.setClass(activity, WebPWDActivity.class);
        intent.putExtra("NEW_PWD", newPwd);
        intent.putExtra("TOKEN", token);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Posts {"ret_code": resultCode, "ret_msg": strRtnMsg} and closes. Codes used in this class
     * are "0000" for success signalled by the page, "LE1004" for presenter errors, "LE1007" when a
     * password already exists with newPwd true, and "LE1200" when a dialog is cancelled.
     */
    final void finishWithResult(String resultCode, String strRtnMsg) {
        JSONObject result = new JSONObject();
        try {
            result.put("ret_code", resultCode);
            result.put("ret_msg", strRtnMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendResult(result);
        finish();
    }

    /**
     * Sent as message what=1; with no handler registered in GlobalInfo the result is dropped.
     */
    private static void sendResult(JSONObject result) {
        if (GlobalInfo.getHandler() == null) {
            return;
        }
        Message msg = GlobalInfo.getHandler().obtainMessage();
        msg.what = 1;
        msg.obj = result;
        GlobalInfo.getHandler().sendMessage(msg);
    }

    /**
     * A null errorCode means the check passed: a fresh spinner is shown and cashier authorization
     * is requested; otherwise the error is shown and the flow ends with LE1004.
     */
    @Override
    public final void onCheckHostUrl(String errorCode) {
        dismissLoading();
        if (errorCode == null) {
            showLoading();
            verifyPresenter.authorizeCashierPay(authBaseUrl);
        } else {
            Toast.makeText(this, errorCode, Toast.LENGTH_SHORT).show();
            finishWithResult("LE1004", errorCode);
        }
    }

    @Override
    public final void onCashierPayAuthorize(String respCode, String authCode) {
        dismissLoading();
        // Example: authCode "A1" and respCode "00" give authBaseUrl +
        // "&userAuthCode=A1&respCode=00"; neither value is URL-encoded.
        String url = authBaseUrl+"&userAuthCode="+authCode+"&respCode="+respCode;
        webView.loadUrl(url);
    }

    /**
     * Decision order: an error ends with LE1004. An existing password either ends the flow or
     * reloads the page, depending on newPwd. With newPwd true, the set page opens. With newPwd
     * false, exists "false" offers password-and-device binding, and deviceChange "true" offers
     * device binding.
     */
    @Override
    public final void onPwdExists(String errorCode, String exists, String deviceChange) {
        dismissLoading();
        if (errorCode == null) {
            if ("true".equals(exists)) {
                if (newPwd) {
                    finishWithResult("LE1007", "无需设置支付密码");
                } else {
                    // The token here comes from GlobalInfo, where onOpenPrepay stored the access
                    // token, so this relies on that callback having run first.
                    targetUrl = ServerUrls.h5BaseUrl + "my/account-security/pay-pwd-set?sdkTermType=API_H5_SDK&token=" + GlobalInfo.getToken(this);
                    webView.loadUrl(targetUrl);
                }

                return;
            }

            // Reached when exists is anything but "true", including null or "false".
            if (newPwd) {
                targetUrl = ServerUrls.h5BaseUrl + "my/account-security/pay-pwd-set?sdkTermType=API_H5_SDK&token=" + GlobalInfo.getToken(this);
                webView.loadUrl(targetUrl);
                return;
            }

            // Only reached with newPwd false.
            if ("false".equals(exists)) {
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                        .setTitle("提 示")
                        .setMessage("首次使用请设置支付密码。                ")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finishWithResult("LE1200", "用户中途取消操作");
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Hands over with mode PAY_PWD_AND_DEVICE and finishes without
                                // posting a result.
                                BindUserActivity.start(WebPWDActivity.this, "", "PAY_PWD_AND_DEVICE");
                                finish();
                            }
                        })
                        .create()
                        .show();
                return;
            }

            // Reached only with newPwd false and exists neither "true" nor "false".
            if ("true".equals(deviceChange)) {
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                        .setTitle("提 示")
                        .setMessage("请重新绑定设备                ")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finishWithResult("LE1200", "用户中途取消操作");
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Same hand-off as above but with mode BIND_DEVICE; again no
                                // result is posted.
                                BindUserActivity.start(WebPWDActivity.this, "", "BIND_DEVICE");
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
            // If deviceChange is not "true", nothing is loaded and the screen stays on the blank
            // page with the spinner gone.
            return;
        }
        Toast.makeText(this, errorCode, Toast.LENGTH_SHORT).show();
        finishWithResult("LE1004", errorCode);
    }

    /**
     * The first presenter answer. On success the loading dialog stays up until onPwdExists
     * dismisses it. Only accessToken is used; the other values are ignored.
     */
    @Override
    public final void onOpenPrepay(String errorCode, String accessToken, String txnSeqno, String acctId, String scanUrl) {
        if (errorCode == null) {
            GlobalInfo.setToken(this, accessToken);
            verifyPresenter.queryPwdExists("APP_ANDROID_SDK");
        } else {
            dismissLoading();
            Toast.makeText(this, errorCode, Toast.LENGTH_SHORT).show();
            finishWithResult("LE1004", errorCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_web);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Looked up before anything else uses webView; the bridge, settings and callbacks below
        // all need it non-null.
        this.webView = this.findViewById(R.id.test_web);

        if(getIntent() != null) {
            token = getIntent().getStringExtra("TOKEN");
        }

        if (this.verifyPresenter == null) {
            this.verifyPresenter = new VerifyPresenter();
            this.verifyPresenter.attach(this);
        }

        // Bridge messages may arrive off the main thread, so the work is posted to the UI thread,
        // where WebView must be used. "home" ends with success "0000", null loads
        // ServerUrls.homeUrl, and any other string is loaded as a URL.
        this.msgListener = new ICommonMsgListener() {
            @Override
            public final void onCommonMsg(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if ("home".equals(msg)) {
                            finishWithResult("0000","支付密码设置成功");
                            return;
                        }

                        if (null != webView) {
                            if(null != msg) {
                                webView.loadUrl(msg);
                            } else {
                                webView.loadUrl(ServerUrls.homeUrl);
                            }
                            // One second later the history is cleared, so canGoBack in onKeyDown
                            // turns false and the back key finishes instead of returning to
                            // earlier pages.
                            webView.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    webView.clearHistory();
                                }
                            }, 1000);
                        }
                    }
                });
            }
        };
        // Scripts in the page reach this object as window.JsInteraction.
        JsPayOperator op = new JsPayOperator(this, this.webView, this.msgListener);
        this.webView.addJavascriptInterface(op, "JsInteraction");
        this.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // An exception anywhere in this setup skips the remaining settings and is only printed;
        // onCreate still goes on to the permission check and openPrepay.
        try {
            final WebSettings webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setUseWideViewPort(true);
            webSettings.setSavePassword(true);
            webSettings.setSaveFormData(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCachePath(this.getCacheDir().getAbsolutePath());
            webSettings.setDisplayZoomControls(true);

            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setStandardFontFamily("");
            webSettings.setMinimumFontSize(8);

            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setAllowFileAccess(true);
            webSettings.setTextZoom(100);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.supportMultipleWindows();
            webSettings.setNeedInitialFocus(true);

            // Every request from this WebView carries the platform user agent with a fixed marker
            // appended.
            String orgUA = webSettings.getUserAgentString();
            String specialUA = orgUA + " ua+; acmepay UnionPay/1.0 Acmepay";
            webSettings.setUserAgentString(specialUA);

            if (Build.VERSION.SDK_INT >= 16) {
                webSettings.setAllowFileAccessFromFileURLs(false);
            }

            if (Build.VERSION.SDK_INT >= 21) {
                // On an HTTPS page, HTTP subresources are blocked.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            webSettings.setAllowContentAccess(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            // Reflection failures here are printed and ignored.
            try {
                if (Build.VERSION.SDK_INT >= 16) {
                    Class<?> clazz = this.webView.getSettings().getClass();
                    Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{Boolean.TYPE});
                    if (method != null) {
                        method.invoke(this.webView.getSettings(), new Object[]{Boolean.valueOf(false)});
                    }
                }
            } catch (IllegalArgumentException localIllegalArgumentException) {
                localIllegalArgumentException.printStackTrace();
            } catch (NoSuchMethodException localNoSuchMethodException) {
                localNoSuchMethodException.printStackTrace();
            } catch (IllegalAccessException localIllegalAccessException) {
                localIllegalAccessException.printStackTrace();
            } catch (InvocationTargetException localInvocationTargetException) {
                localInvocationTargetException.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= 21) {
                // Lets pages in this WebView set and send third-party cookies.
                CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            }

            this.webView.setWebChromeClient(new GeoChromeClient());
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onPageStarted(final WebView view, final String url, final Bitmap bitmap) {
                    // Recorded for the back-key check in onKeyDown, and the bridge is told which
                    // page it serves.
                    currentUrl = url;
                    op.setPageUrl(url);
                    onPageFinished(view, url);
                }

                @Override
                public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            // Starts on an empty document until a presenter callback or a bridge message loads a
            // real page.
            this.webView.loadData("", "text/html", "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If any one of the four permissions is missing, all four are requested together under
        // requestCode.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            //多个权限一起申请
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },requestCode);
        }

        if(getIntent() != null) {
            // Read before openPrepay is sent, so every callback branches on the launch value.
            newPwd = getIntent().getBooleanExtra("NEW_PWD",true);
        }

        getIntent();
        showLoading();
        verifyPresenter.openPrepay(token);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attach in onCreate.
        verifyPresenter.detach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back navigates back, except on a pay-result page, where the key is
        // swallowed. Without history, the screen finishes without posting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            if(!currentUrl.contains("home/native/pay-result")) {
                goingBack = true;
                this.webView.goBack();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts empty so the contains check in onKeyDown works before the first page starts.
     */
    String currentUrl = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            // Only the first result is checked, which is ACCESS_FINE_LOCATION in the requested
            // order. An empty array, as after an interrupted request, also finishes the screen.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
                Toast.makeText(this,"权限必须打开",Toast.LENGTH_SHORT).show();
            }
        }
    }

    final class GeoChromeClient extends WebChromeClient {
        private GeoChromeClient() {
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
            // Grants location only to origins that ServerUrls.isH5Page accepts; retain false means
            // the choice is not remembered, so this runs again on the next request.
            callback.invoke(s, ServerUrls.isH5Page(s), false);
            super.onGeolocationPermissionsShowPrompt(s, callback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}

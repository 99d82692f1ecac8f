/*
 * Runs a payment session in a WebView: the session is authorized natively first, and then
 * navigation is steered between H5 pages and a native pay screen. On each resume before the flow
 * has started, the "URL" extra goes to the presenter's openPrepay. Its callback stores the scan
 * URL, session number and account id, saves the token and asks whether a payment password exists;
 * only when one does is the stored page loaded. Links are routed in shouldOverrideUrlLoading: pay
 * links open UnionPayActivity, redirect links go through cashier authorization and return with
 * auth parameters, other http links load with a Referer header, and any other scheme goes to an
 * external app. Failures, cancels and pay results end in finishWithResult or in JSON posted to
 * GlobalInfo's handler as message what 1.
 */
package com.garlevel.unionpay.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.garlevel.walletcore.common.activity.StartActivityInstance;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VerifyView, so the presenter reports back through the on... callbacks below. Each
 * callback closes the loading dialog shown before the matching presenter call, except a successful
 * onOpenPrepay, which leaves it up for queryPwdExists.
 */
public class WebNewBusniessActivity extends AppCompatActivity implements VerifyView {
    WebView webView = null;
    VerifyPresenter verifyPresenter = null;   // Presenter层
    /**
     * Session values set in onOpenPrepay and passed to UnionPayActivity.start when a pay link is
     * intercepted; they stay empty until then.
     */
    String txnSeqno = "";
    String acctId = "";

    private String pendingUrl = "";     // 校验通过后加载的页面
    private int permissionRequestCode = 1;    // 请求权限的requestCode标识
    /**
     * Written by the redirect branch of shouldOverrideUrlLoading and read by onCheckHostUrl and
     * onCashierPayAuthorize, so those callbacks act on the most recently intercepted redirect.
     */
    String redirectUrl = "";    // 鉴权地址
    /**
     * Set before openPrepay so onResume starts the check once. onOpenPrepay failures and every
     * onPwdExists call clear it, so a later onResume runs the whole check again; it turns true
     * again only when pendingUrl is loaded.
     */
    private boolean initialLoadStarted = false;  // 是否已对初始地址发起鉴权

    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    private boolean goingBack = false;

    private ICommonMsgListener commonMsgListener;

    private String authCode = "";
    private String ticket = "";
    /**
     * Updated in onPageStarted; the back key handler and the redirect check read it.
     */
    String currentPageUrl = "";     // 当前页面

    /**
     * 显示Loading框
     */
    final void showLoading() {
        // Builds a new dialog on each call and replaces the field, so dismissLoading reaches only
        // the latest one; pair each call with one dismissLoading.
        progressDialog = new ProgressDialog(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("加载中");
        progressDialog.show();
    }

    /**
     * 启动页面
     * initialUrl 初始鉴权地址
     * activity 发起跳转的Activity
     */
    public static void launch(Activity activity,String initialUrl) {
        // The initial address travels as the "URL" extra and is read in onResume. With CLEAR_TOP
        // and SINGLE_TOP, an instance already on top of the task is reused instead of a second one
        // being created, and activities above an existing instance are closed.
        Intent intent = new Intent();
        intent.setClass(activity, WebNewBusniessActivity.class);
        intent.putExtra("URL", initialUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * 方法描述：发送result
     */
    private static void sendResultMessage(JSONObject result) {
        // With no handler registered the result is dropped and nothing else happens; otherwise the
        // JSON is posted as message what 1 to the handler's thread.
        if (GlobalInfo.getHandler() == null) { return; }
        Message message = GlobalInfo.getHandler().obtainMessage();
        message.what = 1;
        message.obj = result;
        GlobalInfo.getHandler().sendMessage(message);
    }

    /**
     * 关闭Loading框
     */
    private void dismissLoading() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 返回处理过程result的处理
     */
    final void finishWithResult(String retCode, String retMsg) {
        // Result shape is {"ret_code": retCode, "ret_msg": retMsg}. A JSONException is only logged
        // and the object is still sent, before finish closes the activity.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ret_code", retCode);
            jsonObject.put("ret_msg", retMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 通过handler发送
        sendResultMessage(jsonObject);
        finish();
    }

    /**
     * A null error means the host check passed: a new loading dialog is shown and cashier
     * authorization runs on the stored redirectUrl, answering in onCashierPayAuthorize. Any error
     * text is shown as a toast and ends the session with LE1004.
     */
    @Override
    public final void onCheckHostUrl(String error) {
        dismissLoading();
        if (null == error) {
            showLoading();
            verifyPresenter.authorizeCashierPay(redirectUrl);
        } else {
            Toast.makeText(this, String.valueOf(error), Toast.LENGTH_SHORT).show();
            finishWithResult("LE1004", error);
        }
    }

    @Override
    public final void onCashierPayAuthorize(String respCode, String userAuthCode) {
        dismissLoading();
        String url = redirectUrl + "&userAuthCode=" + userAuthCode + "&respCode=" + respCode;
        webView.loadUrl(url);
    }

    @Override
    public final void onPwdExists(String error, String exists, String deviceChange) {
        dismissLoading();
        // Cleared first so that, unless the password exists, the next onResume repeats openPrepay;
        // that is how the check restarts after BindUserActivity returns.
        initialLoadStarted = false;

        if (null == error) {
            // Checked in order: a missing password wins over a device change, and a device change
            // wins over loading the page. If exists is neither "true" nor "false" and deviceChange
            // is not "true", nothing happens here.
            if ("false".equals(exists)) {
                // 需要设置支付密码和绑定设备
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                        .setTitle("提 示")
                        .setMessage("首次使用请设置支付密码。                ")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Cancel ends the session with LE1200 and the cancel text.
                                finishWithResult("LE1200", "用户中途取消操作");
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Leaves this activity underneath; on return, onResume sees
                                // initialLoadStarted false and starts openPrepay again.
                                BindUserActivity.start(WebNewBusniessActivity.this, "", "PAY_PWD_AND_DEVICE");
                            }
                        })
                        .create();
                alertDialog.show();
            } else if ("true".equals(deviceChange)) {
                // 重新绑定设备
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                        .setTitle("提 示")
                        .setMessage("请重新绑定设备                ")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                finishWithResult("LE1200", "用户中途取消操作");
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Same flow as the password prompt, but asks BindUserActivity only
                                // to bind the device.
                                BindUserActivity.start(WebNewBusniessActivity.this, "", "BIND_DEVICE");
                            }
                        })
                        .create();
                alertDialog.show();
            } else if ("true".equals(exists)) {
                // Marked as started again so later resumes do not repeat the check while the page
                // is shown.
                initialLoadStarted = true;
                webView.loadUrl(pendingUrl);
            }
        } else {
            Toast.makeText(this, String.valueOf(error), Toast.LENGTH_SHORT).show();
            finishWithResult("LE1004", error);
        }
    }

    @Override
    public final void onOpenPrepay(String error, String token, String txnSeqno, String acctId, String scanUrl) {
        // On success the three values are stored first, even when scanUrl turns out to be empty.
        if (null == error) {
            this.pendingUrl = scanUrl;
            this.txnSeqno = txnSeqno;
            this.acctId = acctId;

            // The loading dialog stays up across queryPwdExists and is closed in onPwdExists; the
            // empty-URL and error branches close it themselves before finishing.
            if (!TextUtils.isEmpty(scanUrl)) {
                // 保存token
                GlobalInfo.setToken(this, token);
                // 进行步骤验证请求
                verifyPresenter.queryPwdExists("APP_ANDROID_SDK");
            } else {
                initialLoadStarted = false;
                dismissLoading();
                finishWithResult("LE3002", "交互会话异常，请联系技术处理");
            }
        } else {
            initialLoadStarted = false;
            dismissLoading();
            finishWithResult("LE1004", error);
        }
    }

    /**
     * 只允许钱包自己的H5页面定位,不保留授权
     */
    final class GeolocationChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants only if ServerUrls.isH5Page accepts the origin. The third argument false
            // means the decision is not kept, so the page is asked again on each request.
            callback.invoke(origin, ServerUrls.isH5Page(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_web);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // The presenter is created once per instance and attached as its view; onDestroy detaches
        // it.
        webView = findViewById(R.id.test_web);
        // 创建鉴权的P层类
        if (null == verifyPresenter) {
            verifyPresenter = new VerifyPresenter();
            verifyPresenter.attach(this);     // 绑定view
        }

        // Passed to JsPayOperator, which may call it off the main thread, so the WebView work is
        // posted with runOnUiThread. A null address loads ServerUrls.homeUrl.
        commonMsgListener = new ICommonMsgListener() {
            @Override
            public void onCommonMsg(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            // url为null时加载首页
                            if(data != null) {
                                webView.loadUrl(data);
                            } else {
                                webView.loadUrl(ServerUrls.homeUrl);
                            }
                            // History is cleared one second later so the new load has time to
                            // enter the back list first; back presses then cannot return to pages
                            // from before this load.
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 延时清除历史记录
                                    webView.clearHistory();
                                }
                            }, 1000);
                        }
                    }
                });
            }
        };

        // Exposed to page scripts as window.JsInteraction; it gets this activity, the WebView and
        // the listener above.
        JsPayOperator jsPayOperator = new JsPayOperator(this, webView, commonMsgListener);
        webView.addJavascriptInterface(jsPayOperator, "JsInteraction");
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        try {
            // All setup is in one try, so an exception from any setting or client registration is
            // only logged. The remaining steps of the block are then skipped, and the WebView is
            // left partly configured.
            WebSettings setting = webView.getSettings();
            setting.setJavaScriptEnabled(true);
            // Run the JavaScript in this WebView with the given priority.
            setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
            setting.setDomStorageEnabled(true);  //激活WebView为HTML5建立的DOM
            setting.setDatabaseEnabled(true);
            setting.setAllowFileAccessFromFileURLs(false);
            setting.setAllowFileAccess(true);

            setting.setJavaScriptEnabled(true);     // Webivew支持js,必须设置支持
            // 设置适应屏幕
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            setting.setUseWideViewPort(true);
            //设置密码自动填充
            setting.setSavePassword(true);
            //设置自动填充框
            setting.setSaveFormData(true);

            setting.setDatabaseEnabled(true);
            setting.setDomStorageEnabled(true);
            // 不使用缓存
            setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // 设置应用缓存的路径
            setting.setAppCachePath(this.getCacheDir().getAbsolutePath());
            // 显示webView缩放按钮
            setting.setDisplayZoomControls(true);

            //设置网页在加载的时候适应屏幕
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            setting.setUseWideViewPort(true);
            setting.setLoadWithOverviewMode(true);
            setting.setSupportZoom(true);
            setting.setBuiltInZoomControls(true);

            setting.setStandardFontFamily("");
            setting.setMinimumFontSize(8);
            //设置默认文字编码
            setting.setDefaultTextEncodingName("UTF-8");
            //设置是否允许访问文件数据
            setting.setAllowFileAccess(true);
            setting.setTextZoom(100);
            setting.setAllowContentAccess(true);
            setting.setAllowFileAccessFromFileURLs(false);
            setting.setAllowUniversalAccessFromFileURLs(false);

            setting.setPluginState(WebSettings.PluginState.ON);
            // Settings written more than once keep their last value, so layout ends as
            // SINGLE_COLUMN and file-URL access stays off.
            setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
            setting.supportMultipleWindows();
            setting.setNeedInitialFocus(true);

            // 在原有userAgent后拼接自定义字段
            String oldUserAgent = setting.getUserAgentString();
            // The appended text is sent with every request from this WebView.
            setting.setUserAgentString(oldUserAgent + " ua+; acme UnionPay/1.0 Acmepay");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                setting.setAllowFileAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Android 5.0 on, HTTP subresources on HTTPS pages are blocked.
                setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            setting.setAllowContentAccess(true);
            setting.setAllowUniversalAccessFromFileURLs(false);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Reflection calls the same setter again; a missing method or a failed call is
                    // only logged.
                    Method m = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                    if (m != null) {
                        m.invoke(webView.getSettings(), false);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // 允许第三方cookie
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // From Android 5.0 on, this WebView accepts cookies from sites other than the
                // page's own.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            webView.setWebChromeClient(new GeolocationChromeClient());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The address is recorded as soon as loading starts, so the key handler and
                    // the redirect check see the page being loaded, and JsPayOperator gets the
                    // same address.
                    currentPageUrl = url;
                    jsPayOperator.setPageUrl(url);
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every branch returns true, so the WebView never loads a link on its own
                    // here; each branch decides what happens.
                    if (url.contains("qrcGtwWeb-web/api/pay")){
                        // Registers callbacks for the next UnionPayActivity instance and sets its
                        // resultCallback when it is created. A CANCEL result ends this session
                        // with LE1200; any other result forwards the pay activity's JSON as is and
                        // closes this activity.
                        new StartActivityInstance<>(WebNewBusniessActivity.this, UnionPayActivity.class, new StartActivityInstance.IStartActivityInstanceListener() {

                            @Override
                            public void onCreateActivity(Activity activity) {
                                ((UnionPayActivity) activity).resultCallback = new UnionPayActivity.PayResultListener() {
                                    @Override
                                    public void onResult(String resultCode, JSONObject retMsgJson) {
                                        if("CANCEL".equals(resultCode)){
                                            // 取消支付
                                            finishWithResult("LE1200", "用户中途取消操作");
                                        } else {
                                            sendResultMessage(retMsgJson);
                                            finish();
                                        }
                                    }
                                };
                            }

                            @Override
                            public void onDestroyActivity() {

                            }
                        });
                        String strParam = url.substring(url.indexOf("?") + 1);
                        UnionPayActivity.start(WebNewBusniessActivity.this, String.valueOf(strParam), acctId, txnSeqno);
                        return true;
                    } else if (url.contains("redirectUrl") && !url.contains("acmepay") && !url.contains("benefitco") && ServerUrls.isH5Page(currentPageUrl)) {
                        redirectUrl = url.substring(url.indexOf("redirectUrl") + "redirectUrl".length() + 1);    // 截取
                        try {
                            // 解码redirectUrl
                            redirectUrl = URLDecoder.decode(redirectUrl, "UTF-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        showLoading();
                        // The answer comes in onCashierPayAuthorize, which loads the redirect with
                        // the auth code.
                        verifyPresenter.authorizeCashierPay(redirectUrl);
                        return true;
                    } else if (url.startsWith("http")) {
                        // Other http and https links load in this WebView with an added Referer
                        // header.
                        HashMap<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", "https://H5.benefitco.example");
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } else {
                        // webview打开所有的非http/https连接，都使用另一个app处理
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            WebNewBusniessActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
            });
            // Starts on an empty page; real content loads only after onResume's checks.
            webView.loadData("", "text/html", "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 6.0 版本需要动态获取新权限
        if ((ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
            // If any of the four is missing, all four are requested together, and
            // onRequestPermissionsResult handles the answer.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a prompt left open so it does not outlive the activity.
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        verifyPresenter.detach();   // 解绑view
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back navigates inside the WebView unless the current page is the
        // pay-result page, where the key is consumed and nothing happens. Without history the
        // activity just finishes, and no result message is sent.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (!currentPageUrl.contains("home/native/pay-result")) {
                goingBack = true;
                webView.goBack();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Only the first result, fine location, is checked, where 0 is PERMISSION_GRANTED. An
            // empty array, as when the request is interrupted, also closes the activity.
            if (grantResults.length == 0 || grantResults[0] != 0) {
                finish();
                Toast.makeText(this, "权限必须打开", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume and again after any reset of initialLoadStarted; the presenter
        // answers in onOpenPrepay.
        if (null != getIntent() && !initialLoadStarted) {
            initialLoadStarted = true;
            // 进行初始跳转地址的鉴权操作
            String urlTmp = getIntent().getStringExtra("URL");
            showLoading();
            verifyPresenter.openPrepay(urlTmp);
        }
    }
}

/*
 * Entry points a host app calls to start wallet flows: setting, resetting or recovering a payment
 * password, and paying by scan code or QR code. Each public method first picks a server
 * environment from env and rebuilds the SDK config from ServerUrls. It then stores the Application
 * and the caller's Handler in shared static state, seeds the stored tokens and launches an
 * activity. Errors are never thrown. They are posted to that Handler as a PAY message holding JSON
 * with ret_code and ret_msg, so the Handler must be stored before any error is reported.
 */
package com.garlevel.unionpay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.garlevel.unionpay.activity.BindUserActivity;
import com.garlevel.unionpay.activity.QRCodePayActivity;
import com.garlevel.unionpay.activity.WebNewBusniessActivity;
import com.garlevel.unionpay.activity.WebPWDActivity;
import com.garlevel.unionpay.service.WalletServiceImpl;
import com.garlevel.unionpay.utils.GlobalInfo;
import com.garlevel.walletcore.common.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the environment, Handler and tokens set by one call stay in place for
 * the next.
 */
public class LLUnionPayService {

    public final static String UNION_APP_PAY = "UNION_APP_PAY";
    public static final String UNION_QRCODE_PAY = "UNION_QRCODE_PAY";
    /**
     * Message.what value of every report sent to the merchant Handler.
     */
    public static final int PAY = 1;


    /**
     * Builds an ApiConfig from ServerUrls.currentBaseUrls, so it must run after initENV or the SDK
     * keeps the previous environment's URLs.
     */
    private static void initSDK()
    {
        ApiConfig config = new ApiConfig.Builder().baseUrls(ServerUrls.currentBaseUrls).build();
        WalletServiceImpl.init(config);
    }

    /**
     * Codes "1" to "4" swap both the API URL set and the H5 base. Any other value, including null,
     * changes nothing and keeps whatever the last call chose.
     */
    private static void initENV(String env)
    {

        if("4".equals(env))
        {
            ServerUrls.currentBaseUrls = ServerUrls.test2Urls;
            ServerUrls.h5BaseUrl = "https://cwallet-test2.paysdk-inc.example/wallet-h5/";
        }
        else if("3".equals(env))
        {
            ServerUrls.currentBaseUrls = ServerUrls.overseasUrls;
            ServerUrls.h5BaseUrl = "https://cwallet.paysdk-inc.example/wallet-h5/";
        }
        else if("2".equals(env))
        {
            ServerUrls.currentBaseUrls = ServerUrls.zxUrls;
            ServerUrls.h5BaseUrl = "https://cwallet-zx.paysdk.example/wallet-h5/";
        }
        else if("1".equals(env))
        {
            ServerUrls.currentBaseUrls = ServerUrls.aliyunUrls;
            ServerUrls.h5BaseUrl = "https://aliyun-cwallet.paysdk.example/wallet-h5/";
        }
    }

    public static void setNewPassword(Activity context, String oidPartner, Handler handler, String env)
    {
        // The environment and SDK are switched before the null check, so they change even when
        // this call then returns without doing anything.
        initENV(env);
        initSDK();
        if(handler == null || context == null) return;
        ServerUrls.setApplication(context.getApplication());
        GlobalInfo.setHandler(handler);
        // Both stored tokens are cleared, because this flow starts without a token; resetPassword
        // does the same and passes false instead of true.
        GlobalInfo.setSDKToken(context.getApplication(),"");
        GlobalInfo.setToken(context.getApplication(),"");
        WebPWDActivity.start(context, oidPartner, true);
    }

    public static void resetPassword(Activity context, String oidPartner, Handler handler, String env)
    {
        initENV(env);
        initSDK();
        if(handler == null || context == null) return;
        ServerUrls.setApplication(context.getApplication());
        GlobalInfo.setHandler(handler);
        GlobalInfo.setSDKToken(context.getApplication(),"");
        GlobalInfo.setToken(context.getApplication(),"");
        WebPWDActivity.start(context, oidPartner, false);
    }

    public static void forgetPassword(Activity context, String token, Handler handler, String env)
    {
        initENV(env);
        initSDK();
        if(handler == null || context == null) return;
        ServerUrls.setApplication(context.getApplication());
        GlobalInfo.setHandler(handler);
        // Unlike the password-setting flows, the caller's token goes into both slots before the
        // recovery screen opens.
        GlobalInfo.setToken(context.getApplication(),token);
        GlobalInfo.setSDKToken(context.getApplication(),token);
        BindUserActivity.start(context, "忘记密码", "PAY_PWD");
    }


    public static void payByScanCode(Activity context, Handler handler, String token, String env) {

        initENV(env);
        initSDK();
        // A missing Handler ends the call silently, because every error is reported through that
        // Handler.
        if(handler == null) return;
        if (context != null) ServerUrls.setApplication(context.getApplication());
        // Stored before validation, so returnMerchant below can reach it.
        GlobalInfo.setHandler(handler);
        String pars = "";
        // Only the first missing value is named: with a null context and an empty token, the
        // message says "context".
        if (context == null) {
            pars = "context";
        }
        else if (TextUtils.isEmpty(token)) {
            pars = "token";
        }

        if (!TextUtils.isEmpty(pars)) {
            returnMerchant("LE1004", "商户请求参数校验错误(" + pars + ")");
            return;
        }

        if(!accessPermission(context)) return;

        // Here the plain token is cleared and only the SDK token is kept, while payByQrCode stores
        // the token in both.
        GlobalInfo.setToken(context.getApplication(), "");
        GlobalInfo.setSDKToken(context.getApplication(),token);

        // An empty code model is passed because the scan flow does not use one.
        initPay(context, token, "", UNION_APP_PAY);
    }


    public static void payByQrCode(Activity context, Handler handler, String token, String codeModel,String env) {

        initENV(env);
        initSDK();
        if(handler == null) return;
        if (context != null) ServerUrls.setApplication(context.getApplication());
        GlobalInfo.setHandler(handler);
        String pars = "";
        if (context == null) {
            pars = "context";
        }
        else if (TextUtils.isEmpty(token)) {
            pars = "token";
        }

        if (!TextUtils.isEmpty(pars)) {
            returnMerchant("LE1004", "商户请求参数校验错误(" + pars + ")");
            return;
        }


        // On a missing permission the merchant has already been sent LE2102, so the call just
        // stops.
        if(!accessPermission(context)) return;



        GlobalInfo.setSDKToken(context.getApplication(),token);
        GlobalInfo.setToken(context.getApplication(), token);

        initPay(context, token, codeModel, UNION_QRCODE_PAY);
    }
    /**
     * All three permissions must already be granted: READ_PHONE_STATE and both location
     * permissions. This method only checks them and never asks the user for them.
     */
    private static boolean accessPermission(Context context) {
        boolean accessPermission =
                        (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED);
        if (!accessPermission) {
            returnMerchant("LE2102", "获取手机权限失败（READ_PHONE_STATE,ACCESS_COARSE_LOCATION,ACCESS_FINE_LOCATION）");
        }
        return accessPermission;
    }
    /**
     * The type constant picks the activity. Any other value is reported as a payType error instead
     * of launching anything.
     */
    private static void initPay(Activity context, String token, String qrCodeModel, String type) {
        if(UNION_APP_PAY.equals(type)) WebNewBusniessActivity.launch(context, token);
        else if(UNION_QRCODE_PAY.equals(type)) QRCodePayActivity.start(context, qrCodeModel, token);
        else {
            returnMerchant("LE1004", "商户请求参数校验错误(payType)");
        }
    }


    /**
     * Sends a PAY message whose obj is {ret_code, ret_msg}, for example {"ret_code":"LE1004",
     * ...}. If the JSON cannot be built, the stack trace is printed and nothing is sent.
     */
    private static void returnMerchant(String code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret_code", code);
            json.put("ret_msg", msg);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Message topMessage = GlobalInfo.getHandler().obtainMessage();
        topMessage.what = PAY;
        topMessage.obj = json;
        GlobalInfo.getHandler().sendMessage(topMessage);
    }

    /**
     * Posts an already built JSON object as a PAY message, using the same Handler path.
     */
    private static void returnMerchant(JSONObject json) {
        Message topMessage = GlobalInfo.getHandler().obtainMessage();
        topMessage.what = PAY;
        topMessage.obj = json;
        GlobalInfo.getHandler().sendMessage(topMessage);
    }
}

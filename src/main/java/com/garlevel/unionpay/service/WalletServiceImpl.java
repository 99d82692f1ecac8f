/*
 * Builds and issues the wallet payment API calls for the Android SDK through one shared instance.
 * Each public method packs its arguments into a JSON object, and some also add device and location
 * data read through WalletPhoneInfoUtils. It wraps that object as an application/json request body
 * and hands it to the IWalletService proxy from ApiServiceBase, returning the Retrofit Call for
 * the caller to execute or enqueue. Almost every call also passes the fixed "APP_ANDROID_SDK"
 * value and the token stored in GlobalInfo, read fresh on each call. One of the init overloads
 * must run before getInstance returns anything but null.
 */
package com.garlevel.unionpay.service;

import android.text.TextUtils;

import com.garlevel.unionpay.ServerUrls;
import com.garlevel.unionpay.service.request.PayApplyParams;
import com.garlevel.unionpay.service.response.AcctQueryResponse;
import com.garlevel.unionpay.service.response.AcctRoleResponse;
import com.garlevel.unionpay.service.response.CashierPayAuthotizeResponse;
import com.garlevel.unionpay.service.response.CashierPayConfirmResponse;
import com.garlevel.unionpay.service.response.CheckSMSResponse;
import com.garlevel.unionpay.service.response.OpenPrepayResponse;
import com.garlevel.unionpay.service.response.PayApplyResponse;
import com.garlevel.unionpay.service.response.PayCodeQueryResponse;
import com.garlevel.unionpay.service.response.PayCreateResponse;
import com.garlevel.unionpay.service.response.PayQueryResponse;
import com.garlevel.unionpay.service.response.PwdExistsResponse;
import com.garlevel.unionpay.service.response.SendSMSResponse;
import com.garlevel.unionpay.service.response.SerialOnlyResponse;
import com.garlevel.unionpay.service.response.TokenApplyResponse;
import com.garlevel.unionpay.service.response.UserInfoResponse;
import com.garlevel.unionpay.utils.GlobalInfo;
import com.garlevel.walletcore.api.service.ApiResponse;
import com.garlevel.walletcore.api.service.ApiServiceBase;
import com.garlevel.walletcore.api.service.ApiServiceImpl;
import com.garlevel.walletcore.common.ApiConfig;
import com.garlevel.walletcore.common.utils.ContextUtils;
import com.garlevel.walletcore.common.utils.MD5Utils;
import com.garlevel.walletcore.common.utils.WalletPhoneInfoUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Binds ApiServiceBase to IWalletService so that getApiService() yields the endpoints called
 * below. It declares no instance fields of its own.
 */
public class WalletServiceImpl extends ApiServiceBase<IWalletService> {

    /**
     * Shared instance, set by the first successful init call. It stays null until then.
     */
    private static WalletServiceImpl mWalletService;

    /**
     * Returns the shared instance without creating it, so a call made before any init returns
     * null.
     */
    public static WalletServiceImpl getInstance() {
        return mWalletService;
    }

    /**
     * Creates the singleton from a config by having ApiServiceImpl build the backing service.
     * Because of the null check on both sides of the lock, only the first init of either overload
     * takes effect, and later configs are dropped without error.
     */
    public static void init(ApiConfig apiConfig) {
        if (mWalletService == null) {
            synchronized (WalletServiceImpl.class) {
                if (mWalletService == null) {
                    mWalletService = new WalletServiceImpl(ApiServiceImpl.createApiServiceImpl(apiConfig));
                }
            }
        }
    }

    /**
     * Same as the config overload but wraps an ApiServiceImpl the caller already built. If the
     * singleton already exists, this argument is ignored.
     */
    public static void init(ApiServiceImpl apiServiceImpl) {
        if (mWalletService == null) {
            synchronized (WalletServiceImpl.class) {
                if (mWalletService == null) {
                    mWalletService = new WalletServiceImpl(apiServiceImpl);
                }
            }
        }
    }

    /**
     * The constructor is public, so extra instances can be built outside the singleton. They do
     * not replace the one getInstance returns.
     */
    public WalletServiceImpl(ApiServiceImpl apiServiceImpl) {
        super(apiServiceImpl);
    }

    /**
     * Sends the device location for a business check. acctId is added only when non-empty, since
     * TextUtils.isEmpty treats null and "" alike, so checks without an account omit the key
     * entirely.
     */
    public Call<SerialOnlyResponse> verifyLocaltionRequest (String acctId, String latitude, String longitude, String busienssType) {
        JSONObject jsonBody = new JSONObject();
        try{
            if (!TextUtils.isEmpty(acctId)) {
                jsonBody.put("acctId", acctId);
            }
            jsonBody.put("latitude", latitude);
            jsonBody.put("longitude", longitude);
            // This body uses camelCase keys, unlike the snake_case keys such as business_type in
            // the other requests.
            jsonBody.put("businessType", busienssType);

        } catch (JSONException e) {
            // A JSONException only stops the remaining puts. The body is still sent with whatever
            // keys were added before the failure.
            e.printStackTrace();
        }
        // String.valueOf calls toString, which gives compact JSON. OkHttp encodes it as UTF-8
        // because the media type names no charset.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        // The token is read from GlobalInfo at call time, so a token stored after login is picked
        // up by the next request.
        return getApiService().verifyLocaltionRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    /**
     * Queries accounts with no body. Only the fixed source value and the stored token identify the
     * caller.
     */
    public Call<AcctQueryResponse> acctQueryRequest(){
        return getApiService().acctQueryRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()));
    }

    /**
     * Account query that adds the current coordinates and business type. The location is read from
     * WalletPhoneInfoUtils at call time, so whatever values it holds go straight into the request.
     */
    public Call<AcctQueryResponse> acctQueryNewRequest(String businessType){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("latitude", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getLatitude());
            jsonBody.put("longitude", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getLongitude());
            jsonBody.put("business_type", businessType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().acctQueryNewRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<AcctRoleResponse> acctRuleDescRequest(String acctId){
        JSONObject jsonBody = new JSONObject();
        try {
            // The acctId argument is sent under the key oid_acct_no, not acct_id.
            jsonBody.put("oid_acct_no", acctId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().acctRuleDescRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<PayCreateResponse> payCreateRequest(PayApplyParams payApplyParams){
        JSONObject jsonBody = new JSONObject();
        try {
            // Starts from the caller's encrypted parameter JSON rather than an empty object. If
            // getEncryptParams is not valid JSON, the constructor throws and jsonBody remains the
            // empty object created above, so the request goes out as {} with no risk_info.
            jsonBody = new JSONObject(payApplyParams.getEncryptParams());
            // Risk data is nested under risk_info: IP, coordinates, station and city. It is put
            // last, so it replaces any risk_info key already present in the encrypted parameters.
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("ip_addr", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getIpAddr());
            deviceInfo.put("latitude", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getLatitude());
            deviceInfo.put("longitude",WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getLongitude());
            deviceInfo.put("station_info",WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getStationInfo());
            deviceInfo.put("city", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getCity());
            jsonBody.put("risk_info", deviceInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().payCreateRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    /**
     * 获取申请token
     * @param token 传送过来的token
     */
    public Call<PayApplyResponse> payApplyRequest(String token){
        JSONObject jsonBody = new JSONObject();
        try {
            // The incoming token goes in the body, while the stored token is sent separately as
            // the second argument, so the two values may differ.
            jsonBody.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().payApplyRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    /**
     * 发送短信验证码
     * @param mobile 电话
     * @param type 类型
     */
    public Call<SendSMSResponse> sendSMSRequest(String mobile, String type){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mobile", mobile);
            jsonBody.put("busi_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        // Unlike the other calls, this one passes no stored token, only the source value and the
        // body.
        return getApiService().sendSMSRequest("APP_ANDROID_SDK", body);
    }

    /**
     * 校验短信验证码
     * @param mobile mobile
     * @param captcha captcha
     * @param smsCode smsCode
     * @param type 类型
     */
    public Call<CheckSMSResponse> checkMSRequest(String mobile, String captcha, String smsCode, String type){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mobile", mobile);
            // The captcha argument is sent under captcha_id, the same key resetPWDRequest uses.
            jsonBody.put("captcha_id", captcha);
            jsonBody.put("sms_code", smsCode);
            jsonBody.put("busi_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().checkMSRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    /**
     * @param sdkToken sdkToken，为空时使用当前保存的token
     */
    public Call<OpenPrepayResponse> openPrepayRequest(String sdkToken){
        JSONObject jsonBody = new JSONObject();
        try {
            // Example: an sdkToken of null or "" sends the stored GlobalInfo token as sdk_token,
            // so the body and the token argument carry the same value. An sdkToken of "abc" sends
            // "abc" in the body while the token argument still carries the stored token.
            jsonBody.put("sdk_token", TextUtils.isEmpty(sdkToken) ? GlobalInfo.getToken(ServerUrls.getApplication()): sdkToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().openPrepayRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<SerialOnlyResponse> payByPwdRequest(String pwd){
        JSONObject jsonBody = new JSONObject();
        try {
            // The raw password never enters the body; only the MD5Utils.encrypt result is sent
            // under pay_pwd. The same transform is applied in resetPWDRequest, smssetRequest and
            // payCodeConfirmRequest.
            jsonBody.put("pay_pwd", MD5Utils.encrypt(pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().payByPwdRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<ApiResponse> resetPWDRequest(String mobile, String password, String smsCode, String captcha){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mobile", mobile);
            // The login password goes through the same MD5Utils.encrypt transform as the pay
            // passwords before it is sent as login_pwd.
            jsonBody.put("login_pwd", MD5Utils.encrypt(password));
            jsonBody.put("sms_code", smsCode);
            jsonBody.put("captcha_id", captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().resetPWDRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<ApiResponse> smssetRequest(String password, String serial, String type){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("pay_pwd", MD5Utils.encrypt(password));
            jsonBody.put("serial", serial);
            jsonBody.put("modify_type", type);
            // bind_device_info embeds the device snapshot from getPhoneInfo as a nested JSON
            // object, not as a string.
            jsonBody.put("bind_device_info", getPhoneInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().smssetRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    /**
     * Collects the device snapshot sent as bind_device_info. Each field fetches the
     * WalletPhoneInfoUtils instance again with the current context. A JSONException partway
     * through stops collection and returns the fields gathered so far, so the result is never
     * null.
     */
    private JSONObject getPhoneInfo(){
        JSONObject jsonBody = new JSONObject();
        try{
            jsonBody.put("device_id", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getDeviceMachineId());
            jsonBody.put("imei", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getPhoneIMEI());
            jsonBody.put("sim", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getSimCardIMSI());
            jsonBody.put("mac_address", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getMacAddress());
            jsonBody.put("ver_app", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getAppVersion());
            jsonBody.put("ver_sdk", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getAppVersion());
            jsonBody.put("latitude", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getLatitude());
            jsonBody.put("longitude", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getLongitude());
            jsonBody.put("screen", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getScreenPx());
            jsonBody.put("manufacturer", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getManufacture());
            jsonBody.put("os_model", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getOSModel());
            jsonBody.put("os_sdk", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getOSSDKVersion());
            jsonBody.put("netWork", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getNetworkType());
            jsonBody.put("net_type", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getNetworkType());
            jsonBody.put("station_info", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getStationInfo());
            jsonBody.put("ip_addr", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getIpAddr());
            // device_type is the only constant field and is always android.
            jsonBody.put("device_type","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    public Call<PayCodeQueryResponse> payCodeQueryRequest(String txnSeqno){
        JSONObject jsonBody = new JSONObject();
        try {
            // Looks up a payment-code transaction by its sequence number, sent as txn_seqno.
            jsonBody.put("txn_seqno", txnSeqno);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().payCodeQueryRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<ApiResponse> payCodeConfirmRequest(String mch_id, String password, String txnSeqno, String userId){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mch_id", mch_id);
            // Confirms a payment-code transaction with the encrypted pay password plus the
            // merchant, transaction and user identifiers.
            jsonBody.put("pay_pwd", MD5Utils.encrypt(password));
            jsonBody.put("txn_seqno", txnSeqno);
            jsonBody.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().payCodeConfirmRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<TokenApplyResponse> payCodeTokenApplyRequest(String acct_id, String token){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("acct_id", acct_id);
            jsonBody.put("token", token);

            // Builds the same risk_info shape as payCreateRequest, so both flows report IP,
            // coordinates, station and city under identical keys.
            JSONObject pay_risk_info = new JSONObject();
            pay_risk_info.put("ip_addr", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getIpAddr());
            pay_risk_info.put("latitude",WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getLatitude());
            pay_risk_info.put("longitude",WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getLongitude());
            pay_risk_info.put("station_info",WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getStationInfo());
            pay_risk_info.put("city", WalletPhoneInfoUtils.getInstance(ContextUtils.getInstance().getContext()).getCity());

            jsonBody.put("risk_info", pay_risk_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().payCodeTokenApplyRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }


    public Call<AcctQueryResponse> payCodeAcctQueryRequest(){
        JSONObject jsonBody = new JSONObject();
        // Sends an explicit empty object, so the body is the two characters {} rather than being
        // absent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().payCodeAcctQueryRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<UserInfoResponse> userInfoRequest(){
        // Fetches the current user's profile with no body; only the stored token identifies the
        // user.
        return getApiService().userInfoRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()));
    }

    /**
     * Requests an SMS for the logged-in user. Unlike sendSMSRequest, no mobile number is sent and
     * the stored token is passed.
     */
    public Call<SendSMSResponse> userSendSMSRequest(String type){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("busi_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().userSendSMSRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<PayQueryResponse> payQueryRequest(String mchId, String platformTxno, String txnSeqno) {
        JSONObject jsonBody = new JSONObject();
        try {
            // On Android, org.json put with a null value removes the key instead of storing null,
            // so any null identifier is simply left out of the body.
            jsonBody.put("mch_id",mchId);
            jsonBody.put("platform_txno",platformTxno);
            jsonBody.put("txn_seqno", txnSeqno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().payQueryRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<PwdExistsResponse> pwdExistsRequest(String termType){
        JSONObject jsonBody = new JSONObject();
        try {
            // The body carries only the device snapshot under bind_device_info.
            jsonBody.put("bind_device_info", getPhoneInfo());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().pwdExistsRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    /**
     * 银联扫码：校验地址是否在白名单中
     * @param url 待校验的地址
     */
    public Call<ApiResponse> checkHostUrlRequest(String url){
        // Asks the server whether url is on the whitelist for the scan-pay type. The url is sent
        // exactly as given, with no normalization here.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("white_type", "UNION_SCAN_PAY");//这个类型是写死的
            jsonBody.put("white_url",url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().checkHostUrlRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<CashierPayAuthotizeResponse> cashierPayAuthotizeRequest (String redirectUrl){
        JSONObject jsonBody = new JSONObject();
        try {
            // The redirect URL is passed through unchanged under redirect_url.
            jsonBody.put("redirect_url",redirectUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().cashierPayAuthotizeRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }

    public Call<CashierPayConfirmResponse> cashierPayConfirmRequest (String orderInfo){
        JSONObject jsonBody = new JSONObject();
        try {
            // orderInfo is stored as a JSON string value, so order JSON passed in here is escaped
            // as text rather than nested as an object.
            jsonBody.put("order_info",orderInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),String.valueOf(jsonBody));
        return getApiService().cashierPayConfirmRequest("APP_ANDROID_SDK", GlobalInfo.getToken(ServerUrls.getApplication()), body);
    }
}

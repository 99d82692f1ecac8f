/*
 * Declares the wallet backend's HTTP endpoints as a Retrofit service. Each method returns an
 * unexecuted Call for one request. Every method sends a term_type header. All but sendSMSRequest
 * also send the login token header, and all but the two plain account and user-info queries post a
 * RequestBody that the caller builds. Relative paths resolve against the base URL of the Retrofit
 * instance that creates the service.
 */
package com.garlevel.unionpay.service;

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
import com.garlevel.walletcore.api.service.ApiResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface IWalletService {
    /**
     * 用户信息
     */
    @GET("v1/user/info")
    Call<UserInfoResponse> userInfoRequest(@Header("term_type") String term_type,
                                           @Header("token") String token);

    /**
     * 账户余额查询
     */
    @POST("v1/acct/query")
    Call<AcctQueryResponse> acctQueryRequest(@Header("term_type") String term_type,
                                             @Header("token") String token);

    /**
     * Differs from acctQueryRequest by its cashier path and by posting a body. It shares the
     * AcctQueryResponse type with acctQueryRequest and payCodeAcctQueryRequest, so one response
     * shape serves all three balance queries.
     */
    @POST("v1/cashier/acct/query")
    Call<AcctQueryResponse> acctQueryNewRequest(@Header("term_type") String term_type,
                                                @Header("token") String token,
                                                @Body RequestBody body);
    /**
     * 账户余额收费说明
     */
    @POST("v1/acct/acctRuleDesc")
    Call<AcctRoleResponse> acctRuleDescRequest(@Header("term_type") String term_type,
                                               @Header("token") String token,
                                               @Body RequestBody body);


    /**
     * 校验短信验证码(设置交易密码)
     */
    @POST("v1/captcha/user/check")
    Call<CheckSMSResponse> checkMSRequest(@Header("term_type") String term_type,
                                          @Header("token") String token,
                                          @Body RequestBody body);

    /**
     * 发送短信验证码接口
     */
    @POST("v1/captcha/send")
    Call<SendSMSResponse> sendSMSRequest(@Header("term_type") String term_type,
                                         @Body RequestBody body);

    /**
     * 发送当前登录用户的手机短信验证码
     */
    @POST("v1/captcha/user/send")
    Call<SendSMSResponse> userSendSMSRequest(@Header("term_type") String term_type,
                                             @Header("token") String token,
                                             @Body RequestBody body);

    /**
     * 查询是否设置交易密码
     */
    @POST("v2/pay/pwd/exists")
    Call<PwdExistsResponse> pwdExistsRequest(@Header("term_type") String term_type,
                                             @Header("token") String token,
                                             @Body RequestBody body);

    /**
     * 设置交易密码
     */
    @POST("v1/user/pwd/set")
    Call<ApiResponse> resetPWDRequest(@Header("term_type") String term_type,
                                      @Header("token") String token,
                                      @Body RequestBody body);

    /**
     * 修改交易密码
     */
    @POST("v1/pay/pwd/modify")
    Call<ApiResponse> smssetRequest(@Header("term_type") String term_type,
                                    @Header("token") String token,
                                    @Body RequestBody body);

    /**
     * 申请支付令牌
     */
    @POST("v1/cashier/pay/apply")
    Call<PayApplyResponse> payApplyRequest(@Header("term_type") String term_type,
                                           @Header("token") String token,
                                           @Body RequestBody body);

    /**
     * 充值
     */
    @POST("v1/cashier/pay/create")
    Call<PayCreateResponse> payCreateRequest(@Header("term_type") String term_type,
                                             @Header("token") String token,
                                             @Body RequestBody body);

    /**
     * 充值结果查询
     */
    @POST("v1/cashier/pay/query")
    Call<PayQueryResponse> payQueryRequest(@Header("term_type") String term_type,
                                           @Header("token") String token,
                                           @Body RequestBody body);

    /**
     * 通过交易密码-常规支付
     */
    @POST("v1/cashier/confirm")
    Call<CashierPayConfirmResponse> cashierPayConfirmRequest(@Header("term_type") String term_type,
                                                             @Header("token") String token,
                                                             @Body RequestBody body);

    /**
     * 收银台授权支付
     */
    @POST("v1/cashier/authorize")
    Call<CashierPayAuthotizeResponse> cashierPayAuthotizeRequest(@Header("term_type") String term_type,
                                                                 @Header("token") String token,
                                                                 @Body RequestBody body);

    /**
     * 钱包收银台开通免密免签接口
     */
    @POST("v1/cashier/api/getParam")
    Call<OpenPrepayResponse> openPrepayRequest(@Header("term_type") String term_type,
                                               @Header("token") String token,
                                               @Body RequestBody body);

    /**
     * 交易密码-付款
     */
    @POST("v1/pay/pwd/check")
    Call<SerialOnlyResponse> payByPwdRequest(@Header("term_type") String term_type,
                                             @Header("token") String token,
                                             @Body RequestBody body);

    /**
     * 地理位置校验
     */
    @POST("v1/acct/rule/verify")
    Call<SerialOnlyResponse> verifyLocaltionRequest(@Header("term_type") String term_type,
                                                    @Header("token") String token,
                                                    @Body RequestBody body);

    /**
     * 付款码-申请令牌
     */
    @POST("v1/cashier/paycode/tokenApply")
    Call<TokenApplyResponse> payCodeTokenApplyRequest(@Header("term_type") String term_type,
                                                      @Header("token") String token, @Body RequestBody body);

    /**
     * 付款码-查询
     */
    @POST("v1/cashier/paycode/query")
    Call<PayCodeQueryResponse> payCodeQueryRequest(@Header("term_type") String term_type,
                                                   @Header("token") String token, @Body RequestBody body);


    /**
     * 刷一刷确认
     */
    @POST("v1/cashier/paycode/attach/confirm")
    Call<ApiResponse> payCodeConfirmRequest(@Header("term_type") String term_type,
                                            @Header("token") String token, @Body RequestBody body);


    /**
     * 付款码账户余额查询
     */
    @POST("v1/cashier/paycode/acct/query")
    Call<AcctQueryResponse> payCodeAcctQueryRequest(@Header("term_type") String term_type,
                                                    @Header("token") String token, @Body RequestBody body);


    /**
     * The body is posted to v1/cashier/checkHostUrl. The result is the bare ApiResponse, as with
     * resetPWDRequest, smssetRequest and payCodeConfirmRequest, so callers can read only what
     * ApiResponse itself carries.
     */
    @POST("v1/cashier/checkHostUrl")
    Call<ApiResponse> checkHostUrlRequest(@Header("term_type") String term_type,
                                          @Header("token") String token, @Body RequestBody body);
}

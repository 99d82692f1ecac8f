/*
 * Response to sending an SMS code, returning the token for that verification code.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class SendSMSResponse extends ApiResponse {

    //验证短信
    public String captcha_id; //短信验证码token
}

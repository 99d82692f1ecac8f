/*
 * Response to SMS code verification, carrying only the request serial number.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class CheckSMSResponse extends ApiResponse {

    //验证短信
    public String serial; //请求流水号
}

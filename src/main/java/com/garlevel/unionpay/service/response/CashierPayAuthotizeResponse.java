/*
 * Response to a cashier payment authorization, carrying a result code and an authorization code.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class CashierPayAuthotizeResponse extends ApiResponse {
    public String resp_code; //返回码，000000代表成功
    public String auth_code; //授权码，返回成功的情况下返回该码，否则为一个授权失败码
}

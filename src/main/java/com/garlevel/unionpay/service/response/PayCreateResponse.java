/*
 * Response to creating a payment: counterpart merchant id and payment token.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class PayCreateResponse extends ApiResponse {
    public String mch_id; //对方商户号
    public String token; //支付口令
}

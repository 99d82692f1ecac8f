/*
 * Response to pay order verification, with channel return code, channel message and counterpart
 * merchant id.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class VerifyPayOrderResponse extends ApiResponse {
    public String channelCode; //验证支付返回码
    public String channelMsg; //验证支付消息
    public String mch_id; //对方商户号
}

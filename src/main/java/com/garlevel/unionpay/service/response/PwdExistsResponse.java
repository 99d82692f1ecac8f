/*
 * Reports whether a payment password exists and whether the device has changed, each as a "0" or
 * "1" string.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class PwdExistsResponse extends ApiResponse {

    public String exists; // 是否存在支付密码：0，不存在；1，存在
    public String device_change; //  是否换设备：0，没有换设备；1，换了设备
}

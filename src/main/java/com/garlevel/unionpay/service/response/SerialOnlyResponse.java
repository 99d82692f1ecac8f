/*
 * Response that adds only a request serial number to ApiResponse.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class SerialOnlyResponse extends ApiResponse {

    public String serial; //请求流水号
}

/*
 * Response to a payment application, giving transaction status, platform transaction number,
 * merchant id and a payload string.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class PayApplyResponse extends ApiResponse {

    public String txn_status;
    public String platform_txno;

    public String mch_id;
    public String payload;
}

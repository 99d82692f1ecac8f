/*
 * Response to a token application: merchant id, request and platform numbers and QR code number,
 * plus the polling interval and QR expiry, both in seconds as strings.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class TokenApplyResponse extends ApiResponse {
    public String mch_id; //对方商户号
    public String txn_seqno; //请求流水号
    public String platform_txno; //平台流水号
    public String qr_no; //二维码标识信息
    public String interval_time; //商户轮询时间信息（秒）
    public String qr_expired_second; //二维码过期时间（秒）
}

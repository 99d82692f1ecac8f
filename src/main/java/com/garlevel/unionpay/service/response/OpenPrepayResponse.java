/*
 * Response to opening a prepay order: request number, account id, scan URL, attach data and the
 * token used to build the QR code.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class OpenPrepayResponse extends ApiResponse {
    public String txn_seqno; //业务请求单号
    public String token; //替换scan_url标记，根据token生成二维码
    public String acct_id; //账户Id
    public String scan_url; //扫码url
    public String attach; //附加信息
}

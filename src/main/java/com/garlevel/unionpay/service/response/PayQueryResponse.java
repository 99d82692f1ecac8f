/*
 * Result of a payment query: account and order identifiers, amount, pay way code, settlement
 * status code, completion time and bank serial number. The codes are strings with the values noted
 * beside each field.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class PayQueryResponse extends ApiResponse {
    public String acct_id; //商户账户号
    public String txn_seqno; //订单号
    public String attach; //订单附加内容，透传进来的订单附加内容，透传出去
    public String order_amount; //订单金额
    public String acct_type; //账户类型
    public String pay_way; //支付方式，1：红包代付，2：红包充值，3：提现到卡，4：企金支付
    public String platform_txno; //平台流水号
    public String txn_status; //结算状态,0：结算中，1：已结算，2：已取消，3：已红冲，4：已退款
    public String account_date; //交易完成时间
    public String chnl_txno; //银行流水号
}

package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

/**
 * All amounts are strings; pay_amount is what is actually paid after discount_amount is applied.
 */
public class CashierPayConfirmResponse extends ApiResponse {
    public String order_amount; //交易金额
    public String discount_amount; //优惠金额
    public String mer_id; //商户号
    public String mer_term_id; //终端号
    public String mer_acq_code;
    public String mer_cat_code;
    public String order_no; //订单号
    public String order_desc; //订单描述
    /**
     * The order_status values are strings, compared as "00", "10" and "20".
     */
    public String order_status; //订单状态  00：未支付，10：已支付，20：已关闭
    public String payment_valid_time; //订单有效时长
    public String front_url; //返回商户跳转url
    public String create_time; //创建时间
    public String payee_name; //收款方名称
    public String mer_name; //商户名称
    public String pay_amount;  //实付款金额
}

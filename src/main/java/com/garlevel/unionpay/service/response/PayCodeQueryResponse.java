package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

/**
 * Payment code query result; confirm_flag and txn_status hold the codes listed above.
 */
public class PayCodeQueryResponse extends ApiResponse {

    /**
     * confirm_flag
     * 充值虚拟处理标志（下面6个）
     * 0、未处理
     * 1、当日冲正
     * 2、隔日冲正
     * 3、平台已处理
     * 4、当日其他处理
     * 5、隔日其他处理
     *
     * txn_status
     * 结算状态
     * 0、结算中
     * 1、已结算
     * 2、已取消
     * 3、已红冲
     * 4、已退款
     */

    public String txn_seqno;
    public String platform_txno; //平台流水号
    public String chnl_txno; //渠道流水号
    public String payee_id; //商户号
    /**
     * The sign of this amount shows whether the top-up succeeded, so it must be parsed with its
     * sign kept.
     */
    public String order_amount; //交易金额   正数为充值成功 负数为充值失败
    public String account_date; //账务日期
    public String qr_no; //二维码号
    public String mch_id; //用于充值的QA账户号
    public String acct_id; //用于查询的QA账户号
    public String chnl_voucher_num; //凭证号
    public String acct_name; //账户名
    public String fail_reason; //失败原因
    public String acct_type; //账户类型
    public String payee_name; //商户名
    public String business_order_id; //业务请求流水号
    public String payee_term_id; //终端号
    public String orig_order_amount;
    public String confirm_flag;
    public String payee_cat_code;
    public String txn_status;
    public String payee_order_no;
    public String coupon_info; //优惠动态
}

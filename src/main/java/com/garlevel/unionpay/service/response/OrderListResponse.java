/*
 * Paged order list response: limit, page and total describe the page, and list holds the orders.
 * Each order has amounts, payee, account and several status codes. The two block comments document
 * the values of audit_status and reimburse_status.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

import java.util.List;

public class OrderListResponse extends ApiResponse {

    /**
     * audit_status
     * 未报销可用
     * 审核状态
     * 0、待审核：待提交状态
     * 1、审核中：提交审核后，在领导审核状态
     * 2、已通过：领导审核通过，待收款状态
     * 3、已驳回：领导审核驳回状态
     * 已报销可用
     * 审核状态
     * 4、已付款：已付款，待记账状态
     * 5、已记账：已记账，待归档状态
     * 6、已归档：已归档，结束状态
     * 已结束
     * 审核状态
     * 7、已作废
     */

    /**
     * reimburse_status
     * 是否可用
     * 已恢复
     * 未报销：订单转为未报销状态后，审核状态为待审核或已通过的，变成可用状态，其他状态都是不可用
     * 已报销：订单转为已报销状态后，只有审核状态为待审核或已通过的时候，变成不可用状态，其他状态都是可用
     * 已归档：变为该状态后，为不可用状态
     * 已作废：变为该状态后，为不可用状态
     */

    public String limit;
    /**
     * Paging values arrive as strings and must be parsed before any arithmetic on them.
     */
    public String page;
    public String total;

    public List<OrderList> list;

    public static class OrderList {
        public String business_order_id;
        public String business_type;
        public String create_time;
        public String order_amount;
        public String own_expense_amount;
        public String own_expense_status;
        /**
         * Codes 0 to 7 as listed in the audit_status block above; the field is a String, so
         * compare it with text such as "2".
         */
        public String audit_status;
        public String payee_name;
        public String acct_id;
        public String reimburse_status;
        public String order_status;
        public String receipt_status;
    }
}

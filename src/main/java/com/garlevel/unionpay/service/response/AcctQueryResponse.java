/*
 * Response for an account query: a merchant id plus a list of employee accounts, each with id,
 * name, type, status, balance and an amount validity window.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

import java.util.List;

public class AcctQueryResponse extends ApiResponse {

    /**
     * acct_status
     * 账户状态
     * 充值中：开户成功后，不可用
     * 正常：开户充值成功后，可用
     * 失效：超过checkin_valid_end_time后，不可用
     * 冻结：调用冻结接口后，不可用
     * 销户：调用销户接口后，不可用
     */
    public String mch_id;

    public List<AcctList> employee_acct_list;

    public static class AcctList {
        public String acct_id;
        public String acct_name;
        public String acct_desc;
        public String acct_type;
        /**
         * The possible values are listed in the block comment that sits above mch_id.
         */
        public String acct_status;
        public String disable_reason;
        public String acct_balance;
        public String amount_valid_begin_time;
        public String amount_valid_end_time;
    }
}

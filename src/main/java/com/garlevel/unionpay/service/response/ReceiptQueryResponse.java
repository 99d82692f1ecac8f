package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

import java.util.List;

/**
 * Paged receipt list; each entry's check_flag takes one of the codes listed above.
 */
public class ReceiptQueryResponse extends ApiResponse {

    /**
     * check_flag
     * 发票查验标识
     * "0"：查验成功
     * "1"：当月发票，税务局处理中
     * "2"：密码错误
     * "3"：不存在
     */

    public String page; //当前页数
    public String limit; //每页数量
    public String total; //总共条数

    public List<ReceiptQueryList> list;

    public static class ReceiptQueryList {
        public String buyer_name; //购买方
        public String issue_date; //开票日
        public String ocr_id; //ocr训练id
        public String seller_name; //销售方
        public String check_flag; //发票查验
        public String receipt_Id; //发票id
        public String total_amount; //开票金额
        /**
         * The only boolean field here, so it is not read from a string.
         */
        public boolean is_related; // 是否已关联
    }
}

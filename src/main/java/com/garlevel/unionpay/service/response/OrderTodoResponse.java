/*
 * Pending-item summary: amount and count without invoice, own-expense orders in progress and flow
 * application count.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

public class OrderTodoResponse extends ApiResponse {

    public String no_invoice_amount;
    public String no_invoice_count;
    public String own_expensing_count;
    public String flow_apply_count;

}

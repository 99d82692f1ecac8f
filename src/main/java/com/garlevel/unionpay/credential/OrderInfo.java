package com.garlevel.unionpay.credential;

/**
 * The order confirmed for the cashier. The constructor takes the fields in the order the confirm
 * response lists them; the cashier reads the amount, the payee shown as title, and the merchant
 * fields it sends back with the payment.
 */
public final class OrderInfo {

    public String amount;
    public String title;
    public String merchantName;
    public String merCatCode;
    public String merId;
    public String merAcqCode;
    public String merTermId;
    public String paymentValidTime;

    /**
     * Only eight of the fifteen arguments are kept. orderNo, orderStatus, createTime, payAmount,
     * discountAmount, orderDesc and frontUrl are dropped.
     */
    public OrderInfo(String orderNo, String orderStatus, String payeeName, String createTime, String orderAmount,
                     String payAmount, String discountAmount, String orderDesc, String frontUrl, String merName,
                     String merCatCode, String merId, String merAcqCode, String merTermId, String paymentValidTime) {
        // amount is the order amount, not payAmount.
        this.amount = orderAmount;
        this.title = payeeName;
        this.merchantName = merName;
        this.merCatCode = merCatCode;
        this.merId = merId;
        this.merAcqCode = merAcqCode;
        this.merTermId = merTermId;
        this.paymentValidTime = paymentValidTime;
    }
}

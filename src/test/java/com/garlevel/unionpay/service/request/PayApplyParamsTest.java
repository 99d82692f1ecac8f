/*
 * Checks that getEncryptParams builds JSON from the constructor's values with empty and null ones
 * left out and keys in alphabetical order, so the string can be compared whole.
 */
package com.garlevel.unionpay.service.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayApplyParamsTest {

    @Test
    public void encryptParamsHoldsTheFilledFieldsSortedByName() {
        PayApplyParams params = new PayApplyParams("12.50", "A1001", "SCAN_PAY", "", null, "0.00", "TN1", "ON1",
                "12.50", "PS1", "", "午餐", "156", "stale", "一号食堂", "TX1");
        assertEquals("{\"acct_amount\":\"12.50\",\"acct_id\":\"A1001\",\"api_txn_seq_no\":\"TX1\",\"business_type\":\"SCAN_PAY\","
                + "\"order_amount\":\"12.50\",\"order_desc\":\"午餐\",\"pay_amount\":\"0.00\",\"payee_name\":\"一号食堂\","
                + "\"pwd_serial\":\"PS1\",\"subject\":\"156\",\"txn_seqno\":\"TN1\",\"txn_time\":\"ON1\"}", params.getEncryptParams());
    }
}

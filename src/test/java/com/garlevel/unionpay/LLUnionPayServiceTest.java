package com.garlevel.unionpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LLUnionPayServiceTest {

    @Test
    public void payByQrCodeWithoutTokenReportsLE1004() {
        Host host = new Host();
        LLUnionPayService.payByQrCode(host.activity, host.handler, "", "", "9");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, host.results.size());
        JSONObject result = host.results.get(0);
        assertEquals("LE1004", result.optString("ret_code"));
        assertEquals("商户请求参数校验错误(token)", result.optString("ret_msg"));
    }
}

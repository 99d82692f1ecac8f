/*
 * Checks two calls that the SDK entry points reject. Each is answered on the host's Handler with a
 * JSON result carrying ret_code, and the scan flow opens no screen.
 */
package com.garlevel.unionpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LLUnionPayServiceTest {

    @Test
    public void payByQrCodeWithoutTokenReportsLE1004() {
        Host host = new Host();
        LLUnionPayService.payByQrCode(host.activity, host.handler, "", "", "9");
        // The result is posted to the main looper, so idling it delivers exactly one message.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, host.results.size());
        JSONObject result = host.results.get(0);
        assertEquals("LE1004", result.optString("ret_code"));
        assertEquals("商户请求参数校验错误(token)", result.optString("ret_msg"));
    }

    @Test
    public void payByScanCodeWithoutLocationPermissionReportsLE2102() {
        Host host = new Host();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LLUnionPayService.payByScanCode(host.activity, host.handler, Host.TOKEN, "9");
        shadowOf(Looper.getMainLooper()).idle();

        // Without fine location permission, the scan flow reports LE2102 instead of starting an
        // activity.
        assertEquals("LE2102", host.results.get(0).optString("ret_code"));
        assertEquals(null, shadowOf(host.activity).getNextStartedActivity());
    }
}

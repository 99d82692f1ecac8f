package com.garlevel.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.unionpay.activity.QRCodePayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QrCodePayJobTest {

    @Test
    public void payCodeChargedOverTheLimitIsConfirmedWithThePassword() {
        Host host = new Host();
        LLUnionPayService.payByQrCode(host.activity, host.handler, Host.TOKEN, "", "9");
        QRCodePayActivity screen = Host.next(host.activity, QRCodePayActivity.class);

        TextView code = screen.findViewById(R.id.code_num_tv);
        Host.waitFor(() -> code.getText().toString().endsWith("******* 查看数字"));
        assertEquals("餐补钱包", ((TextView) screen.findViewById(R.id.wallet_name_tv)).getText().toString());
        assertEquals("剩余额度：500.00", ((TextView) screen.findViewById(R.id.wallet_money_tv)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.bar_code_iv)).getDrawable()).getBitmap());

        code.performClick();
        String qrNo = code.getText().toString();
        assertTrue(qrNo, qrNo.matches("62\\d{16}"));
        code.performClick();
        assertEquals(qrNo.substring(0, 3) + "******* 查看数字", code.getText().toString());

        assertEquals("0000", Host.SERVER.charge(qrNo, "250.00").get("ret_code").getAsString());
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.kv_keyboard) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        assertEquals("250.00", ((TextView) passwordDialog.findViewById(R.id.money_total_tv)).getText().toString());
        Host.type(passwordDialog, "147258");

        JSONObject result = host.result();
        assertEquals("0000", result.optString("ret_code"));
        assertEquals("SUCCESS", result.optString("txn_status"));
        assertEquals("250.00", Host.SERVER.balance("A1001"));
    }
}

/*
 * Drives three SDK flows through the SMS check of BindUserActivity against the local WalletServer.
 * They are resetting the pay password after forgetPassword, rebinding the device in the scan flow
 * when the server holds another device, and setting a first password from the QR flow. Each test
 * ends by checking the password hash or the bound device stored on the server.
 */
package com.garlevel.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.unionpay.activity.BindUserActivity;
import com.garlevel.unionpay.activity.PWDSetActivity;
import com.garlevel.unionpay.activity.QRCodePayActivity;
import com.garlevel.unionpay.activity.WebNewBusniessActivity;
import com.garlevel.unionpay.activity.view.PhoneMessageView;
import com.garlevel.walletcore.common.utils.MD5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindUserJobTest {

    /** Waits for the screen's user info and its SMS code, then types the code from the stand-in's log. */
    private static void verifyBySms(BindUserActivity screen) {
        // Waits until the screen has asked for a code, which the server writes to its log; by then
        // the masked phone and name must be shown.
        Host.waitFor(() -> Host.smsCode() != null);
        assertEquals("138****5678", ((EditText) screen.findViewById(R.id.phone_num_et)).getText().toString());
        assertEquals("王*明", ((EditText) screen.findViewById(R.id.name_et)).getText().toString());
        TextView send = screen.findViewById(R.id.phone_code_tv);
        // The send button counts down in seconds ("秒") and stays disabled while it does.
        Host.waitFor(() -> send.getText().toString().endsWith("秒") && !send.isEnabled());

        // Confirming with the code field empty is refused with a toast asking for the code.
        Host.tap(screen.findViewById(R.id.sure_btn));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String code = Host.smsCode();
        ((EditText) screen.findViewById(R.id.phone_code_et)).setText(code);
        Host.tap(screen.findViewById(R.id.sure_btn));
    }

    /**
     * Sets one character at a time, as if each digit were typed separately into the view's input.
     */
    private static void enter(PhoneMessageView view, String digits) {
        for (char digit : digits.toCharArray()) {
            view.codeInput.setText(String.valueOf(digit));
        }
    }

    @Test
    public void forgetPasswordChecksTheSmsCodeAndSetsANewPassword() {
        Host host = new Host();
        LLUnionPayService.forgetPassword(host.activity, Host.TOKEN, host.handler, "9");
        BindUserActivity bind = Host.next(host.activity, BindUserActivity.class);
        verifyBySms(bind);

        PWDSetActivity set = Host.next(bind, PWDSetActivity.class);
        PhoneMessageView digits = set.findViewById(R.id.phont_message_view);
        TextView desc = set.findViewById(R.id.desc_tv);
        enter(digits, "123456");
        // 123456 is refused as consecutive digits, and after 111111 the screen still asks for a
        // new password, so neither one is kept.
        assertEquals("密码不能为相同或连续数字，请重新设置！", ShadowToast.getTextOfLatestToast());
        enter(digits, "111111");
        assertEquals("请设置新支付密码，用于支付验证", desc.getText().toString());
        enter(digits, "369147");
        assertEquals("请再次输入以确认", desc.getText().toString());
        // A mismatching confirmation is refused with a toast; the two entries that follow are
        // taken as a fresh password and its confirmation.
        enter(digits, "369148");
        assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        enter(digits, "369147");
        enter(digits, "369147");

        JSONObject result = host.result();
        assertEquals("0000", result.optString("ret_code"));
        // The server keeps the MD5 hex of the password, the same form that MD5Utils produces.
        assertEquals(MD5Utils.encrypt("369147"), Host.SERVER.payPassword());
    }

    @Test
    public void aChangedDeviceIsBoundAgainAfterTheSmsCheck() {
        Host host = new Host();
        // Host gives this device the ID "device-1", so the server's "device-0" makes the scan flow
        // ask to bind it again.
        Host.SERVER.bindDevice("device-0");
        LLUnionPayService.payByScanCode(host.activity, host.handler, Host.TOKEN, "9");
        WebNewBusniessActivity scan = Host.next(host.activity, WebNewBusniessActivity.class);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        BindUserActivity bind = Host.next(scan, BindUserActivity.class);
        verifyBySms(bind);

        // After the SMS check, the server's bound device becomes this device's ID and the bind
        // screen closes.
        Host.waitFor(() -> "设备绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isFinishing());
        assertEquals("device-1", Host.SERVER.boundDevice());
    }

    @Test
    public void firstUseSetsThePasswordAndBindsThisDevice() {
        Host host = new Host();
        // With no pay password on the server, the QR flow prompts first, then goes through the SMS
        // check to PWDSetActivity.
        Host.SERVER.clearPayPassword();
        LLUnionPayService.payByQrCode(host.activity, host.handler, Host.TOKEN, "", "9");
        QRCodePayActivity qr = Host.next(host.activity, QRCodePayActivity.class);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        BindUserActivity bind = Host.next(qr, BindUserActivity.class);
        verifyBySms(bind);

        PWDSetActivity set = Host.next(bind, PWDSetActivity.class);
        PhoneMessageView digits = set.findViewById(R.id.phont_message_view);
        enter(digits, "258147");
        enter(digits, "258147");
        Host.waitFor(set::isFinishing);
        assertEquals(MD5Utils.encrypt("258147"), Host.SERVER.payPassword());
        assertEquals("device-1", Host.SERVER.boundDevice());
        // This flow sends no result message to the host's handler.
        assertTrue(host.results.isEmpty());
    }
}

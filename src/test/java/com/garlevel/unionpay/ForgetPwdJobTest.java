/*
 * Checks, in order, the refusals of ForgetPwdActivity against the local WalletServer: an unknown
 * token, a code not yet requested or not entered, each password rule and a mismatch. It ends with
 * a successful change that the server stores as MD5.
 */
package com.garlevel.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garlevel.unionpay.activity.BindUserActivity;
import com.garlevel.unionpay.activity.ForgetPwdActivity;
import com.garlevel.unionpay.utils.GlobalInfo;
import com.garlevel.walletcore.common.utils.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdJobTest {
    private ForgetPwdActivity screen;

    /**
     * Fills both password fields, taps confirm, and returns the latest toast as the screen's
     * answer.
     */
    private String refusal(String password, String again) {
        ((EditText) screen.findViewById(R.id.password_et)).setText(password);
        ((EditText) screen.findViewById(R.id.password_check_et)).setText(again);
        Host.tap(screen.findViewById(R.id.sure_btn));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checksTheEntriesThenSetsTheNewPassword() {
        Host host = new Host();
        LLUnionPayService.forgetPassword(host.activity, Host.TOKEN, host.handler, "9");
        Host.next(host.activity, BindUserActivity.class);
        // With a token the server does not know, the screen reports a login timeout and leaves the
        // phone field empty.
        GlobalInfo.setToken(host.activity, "unknown-token");
        screen = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        Host.waitFor(() -> "登录超时,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请输入手机号", refusal("", ""));

        GlobalInfo.setToken(host.activity, Host.TOKEN);
        screen = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();

        EditText phone = screen.findViewById(R.id.phone_num_et);
        Host.waitFor(() -> "138****5678".equals(phone.getText().toString()));
        // Before a code is requested, the refusal asks to get one first; after sending, it asks
        // for the code to be entered.
        assertEquals("请先获取验证码", refusal("", ""));
        Host.tap(screen.findViewById(R.id.phone_code_tv));
        Host.waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // the user leaves to read the SMS and comes back: the phone stays
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        assertEquals("138****5678", phone.getText().toString());
        assertEquals("请输入验证码", refusal("", ""));

        String code = Host.smsCode();
        ((EditText) screen.findViewById(R.id.phone_code_et)).setText(code);
        assertEquals("请输入新密码", refusal("", ""));
        // The rules are checked in this order. The length must be 8 to 16 characters, so the
        // 6-character abc123 fails. Letters and digits must both appear. Both entries must be
        // equal.
        assertEquals("密码必须大于等于8位,小于等于16位", refusal("abc123", "abc123"));
        assertEquals("密码必须包含数字和字母", refusal("abcdefgh", "abcdefgh"));
        assertEquals("密码必须包含数字和字母", refusal("12345678", "12345678"));
        assertEquals("两次输密不一致", refusal("abcd1234", "abcd12345"));

        // A valid pair passes every check, and the screen then reports success and closes.
        refusal("abcd1234", "abcd1234");
        Host.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        assertEquals(MD5Utils.encrypt("abcd1234"), Host.SERVER.payPassword());
    }
}

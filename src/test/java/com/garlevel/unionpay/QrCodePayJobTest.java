/*
 * Runs the pay-code screen against the local WalletServer, which charges the code shown while the
 * screen reports the outcome to the host's Handler. One test charges above the wallet's password
 * limit and confirms on the SDK keypad. The other reads the wallet's rules and switches to another
 * wallet before a small charge.
 */
package com.garlevel.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevel.unionpay.activity.QRCodePayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrCodePayJobTest {

    /**
     * The code is ready once its number shows masked, with the "查看数字" (view digits) hint.
     */
    private static QRCodePayActivity openWithACode(Host host) {
        LLUnionPayService.payByQrCode(host.activity, host.handler, Host.TOKEN, "", "9");
        QRCodePayActivity screen = Host.next(host.activity, QRCodePayActivity.class);
        TextView code = screen.findViewById(R.id.code_num_tv);
        Host.waitFor(() -> code.getText().toString().endsWith("******* 查看数字"));
        return screen;
    }

    @Test
    public void payCodeChargedOverTheLimitIsConfirmedWithThePassword() {
        Host host = new Host();
        QRCodePayActivity screen = openWithACode(host);
        TextView code = screen.findViewById(R.id.code_num_tv);
        assertEquals("餐补钱包", ((TextView) screen.findViewById(R.id.wallet_name_tv)).getText().toString());
        assertEquals("剩余额度：500.00", ((TextView) screen.findViewById(R.id.wallet_money_tv)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.bar_code_iv)).getDrawable()).getBitmap());

        // Tapping the number toggles it: the first tap shows all 18 digits, starting with 62, and
        // the second masks all but the first three.
        code.performClick();
        String qrNo = code.getText().toString();
        assertTrue(qrNo, qrNo.matches("62\\d{16}"));
        code.performClick();
        assertEquals(qrNo.substring(0, 3) + "******* 查看数字", code.getText().toString());

        // 250.00 is above the 200.00 single-payment limit in the rules, so the charge waits for
        // the password dialog, which shows the amount.
        assertEquals("0000", Host.SERVER.charge(qrNo, "250.00").get("ret_code").getAsString());
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.kv_keyboard) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        assertEquals("250.00", ((TextView) passwordDialog.findViewById(R.id.money_total_tv)).getText().toString());
        Host.type(passwordDialog, "147258");

        JSONObject result = host.result();
        assertEquals("0000", result.optString("ret_code"));
        assertEquals("SUCCESS", result.optString("txn_status"));
        // 500.00 minus the 250.00 charged leaves 250.00 in account A1001.
        assertEquals("250.00", Host.SERVER.balance("A1001"));
    }

    @Test
    public void rulesShowForTheWalletAndAnotherUsableWalletCanBeChosen() {
        Host host = new Host();
        QRCodePayActivity screen = openWithACode(host);
        TextView code = screen.findViewById(R.id.code_num_tv);

        screen.findViewById(R.id.acct_role_tv).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1.使用时间\n  每日 07:00-22:00 可用\n2.单笔限额\n  单笔超过 200.00 元需输入支付密码确认\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The rules dialog opens with no loading dialog still up.
        assertFalse(loading());
        Host.answer(DialogInterface.BUTTON_POSITIVE);

        screen.findViewById(R.id.wallet_ll).performClick();
        // The wallet list is the RecyclerView inside the latest popup window.
        RecyclerView wallets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.company_rv2);
        Host.tapRow(wallets, 1);
        // Row 1 is a closed account, so tapping it is refused with a toast.
        assertEquals("账户已销户", ShadowToast.getTextOfLatestToast());
        // Row 3 is usable and becomes the screen's wallet, with its 5.00 balance.
        Host.tapRow(wallets, 3);
        assertEquals("交通钱包", ((TextView) screen.findViewById(R.id.wallet_name_tv)).getText().toString());
        assertEquals("剩余额度：5.00", ((TextView) screen.findViewById(R.id.wallet_money_tv)).getText().toString());

        // Waits for any loading dialog to close before the number is revealed.
        Host.waitFor(() -> !loading());
        code.performClick();
        // 1.00 is under the limit, so no password is typed; 5.00 minus 1.00 leaves 4.00 in A1004.
        Host.SERVER.charge(code.getText().toString(), "1.00");
        assertEquals("SUCCESS", host.result().optString("txn_status"));
        assertEquals("4.00", Host.SERVER.balance("A1004"));
    }

    /**
     * LoadingDialog and ProcessingDialog both extend ProgressDialog, so either one showing counts.
     */
    private static boolean loading() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }
}

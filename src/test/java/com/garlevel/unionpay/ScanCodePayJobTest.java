/*
 * Drives the scan-to-pay journey under Robolectric. payByScanCode opens the scan web screen, and a
 * pay link caught by its WebViewClient opens the cashier. The cashier's wallet list, amount split
 * and password dialog then settle the order against Host.SERVER, whose balances the tests read
 * back. openScanPage and openCashier are the shared setup, and each test builds on the screen they
 * leave in scanScreen. Outcomes reach the caller through host.result() and are checked by
 * ret_code.
 */
package com.garlevel.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garlevel.unionpay.activity.UnionPayActivity;
import com.garlevel.unionpay.activity.WebNewBusniessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanCodePayJobTest {
    /**
     * The pay link's query string. orderDesc and merName are URL-encoded so that the '&' inside
     * the description stays part of one value, and the cashier must decode them back. txnAmt of
     * 12.50 is the total the chosen wallets have to cover.
     */
    private static final String ORDER = "txnNo=TN1001&orderNo=ON1001&txnAmt=12.50&currencyCode=156&orderDesc="
            + URLEncoder.encode("午餐&饮料", StandardCharsets.UTF_8) + "&merName=" + URLEncoder.encode("一号食堂", StandardCharsets.UTF_8)
            + "&merId=MER01&merCatCode=5812&merAcqCode=ACQ01&merTermId=T01";

    /**
     * Set by openScanPage and used later, because the cashier is started from this screen and both
     * screens must finish after a successful payment.
     */
    private WebNewBusniessActivity scanScreen;

    /**
     * Starts the scan flow with Host.TOKEN and waits for the scan page URL before signalling page
     * start, so the WebViewClient sees the wallet page as current when links are tested.
     */
    private WebView openScanPage(Host host) {
        LLUnionPayService.payByScanCode(host.activity, host.handler, Host.TOKEN, "9");
        scanScreen = Host.next(host.activity, WebNewBusniessActivity.class);
        WebView web = scanScreen.findViewById(R.id.test_web);
        // String.valueOf turns a not-yet-loaded null URL into "null", so contains() does not throw
        // before the first load.
        Host.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/h5/scan-pay?txn="));
        Host.pageStarted(web);
        return web;
    }

    private UnionPayActivity openCashier(Host host) {
        WebView web = openScanPage(host);
        // A link under the qrcGtwWeb-web pay path must be taken over by the client (true) rather
        // than loaded, and it starts UnionPayActivity from the scan screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://qr.pay.example/qrcGtwWeb-web/api/pay?" + ORDER));
        UnionPayActivity cashier = Host.next(scanScreen, UnionPayActivity.class);
        RecyclerView wallets = cashier.findViewById(R.id.wallet_rv);
        // Four wallets are listed for Host.TOKEN, unavailable ones included, as WalletStoreTest
        // shows for the same session.
        Host.waitFor(() -> wallets.getAdapter().getItemCount() == 4);
        return cashier;
    }

    @Test
    public void scanPageIsAuthorisedAndItsPayLinkOpensTheCashier() {
        Host host = new Host();
        WebView web = openScanPage(host);

        // The auth link carries its return page URL-encoded. The client answers by loading that
        // page with userAuthCode and respCode appended after its existing query, e.g.
        // pay?q=1&userAuthCode=AC...&respCode=000000.
        String page = "http://127.0.0.1/h5/auth?redirectUrl=" + URLEncoder.encode("http://127.0.0.1/h5/pay?q=1", StandardCharsets.UTF_8);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page));
        Host.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1/h5/pay?q=1&userAuthCode=AC"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&respCode=000000"));
        // a redirect that is not validly encoded is authorised as it stands
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/h5/auth?redirectUrl=http://127.0.0.1/h5/pay?off=5%"));
        // The raw redirect ends in a lone '%', which cannot be URL-decoded, so it is used
        // unchanged and the auth parameters follow it.
        Host.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1/h5/pay?off=5%&userAuthCode=AC"));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://qr.pay.example/qrcGtwWeb-web/api/pay?" + ORDER));
        Host.next(scanScreen, UnionPayActivity.class);
    }

    @Test
    public void scanPageStaysOnAReturnToTheScreenAnotherKeyOrALinkNoAppOpens() {
        Host host = new Host();
        WebView web = openScanPage(host);
        String page = shadowOf(web).getLastLoadedUrl();
        // A pause and resume of the scan screen must leave no dialog showing.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(scanScreen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(scanScreen);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // onKeyDown returns false for a volume key, leaving it to the system.
        assertFalse(scanScreen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

        // With checkActivities(true), starting an activity that no app resolves throws. Here the
        // client still claims the nosuchapp URL, but the page stays loaded and the screen does not
        // finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://pay"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertFalse(scanScreen.isFinishing());
    }

    @Test
    public void aPageOfAnotherSiteGetsNoAuthCodeAndNoLocation() {
        Host host = new Host();
        WebView web = openScanPage(host);
        String walletOrigin = shadowOf(web).getLastLoadedUrl().replaceAll("(//[^/]+/).*", "$1");
        // Loading another site and signalling its start makes it the current page, so the checks
        // below run against a foreign origin.
        web.loadUrl("http://other.example/");
        Host.pageStarted(web);

        String link = "http://other.example/auth?redirectUrl=" + URLEncoder.encode("http://other.example/home", StandardCharsets.UTF_8);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // The auth link is claimed, but nothing new is loaded: the last URL is the link itself,
        // with no auth code added.
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        // Each answer reads origin, allow, retain: only the wallet origin may locate the user, and
        // neither answer is kept.
        assertEquals(List.of("http://other.example/ false false", walletOrigin + " true false"),
                Host.locationAnswers(web, "http://other.example/", walletOrigin));
        // nor plain-http content in a secure page, nor file pages reaching other files
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs() || web.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void cashierSplitsTheAmountAndPaysWithThePassword() {
        Host host = new Host();
        UnionPayActivity cashier = openCashier(host);
        // Amount, merchant and description come from the decoded ORDER. rest is the part no wallet
        // covers, 0.00 while the first wallet is selected by default.
        assertEquals("12.50", ((TextView) cashier.findViewById(R.id.money_total_tv)).getText().toString());
        assertEquals("一号食堂", ((TextView) cashier.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("午餐&饮料", ((TextView) cashier.findViewById(R.id.goods_name_tv)).getText().toString());
        TextView rest = cashier.findViewById(R.id.wallet_others_ll).findViewById(R.id.money_tv);
        assertEquals("0.00", rest.getText().toString());

        RecyclerView wallets = cashier.findViewById(R.id.wallet_rv);
        // Choosing row 3 instead leaves 7.50 of the 12.50 uncovered, and paying with an uncovered
        // part is refused with a toast.
        Host.tapRow(wallets, 3);
        assertEquals("7.50", rest.getText().toString());
        Host.tap(cashier.findViewById(R.id.pay_btn));
        assertEquals("超过账户可用额度，无法支付", ShadowToast.getTextOfLatestToast());

        // Back on row 0 the whole amount is covered, and pay opens the password dialog titled with
        // that wallet.
        Host.tapRow(wallets, 0);
        assertEquals("0.00", rest.getText().toString());
        Host.tap(cashier.findViewById(R.id.pay_btn));
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        assertEquals("餐补钱包", ((TextView) passwordDialog.findViewById(R.id.wallet_title_tv)).getText().toString());
        // a character typed into the entry field fills one slot, and delete empties it again
        EditText entry = passwordDialog.findViewById(R.id.et_code);
        TextView firstSlot = passwordDialog.findViewById(R.id.tv_code1);
        entry.setText("7");
        assertEquals("7", firstSlot.getText().toString());
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", firstSlot.getText().toString());

        // A wrong six-digit password is refused by the server, and A1001 keeps its 500.00.
        Host.type(passwordDialog, "369258");
        Host.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("500.00", Host.SERVER.balance("A1001"));

        // The right password debits 12.50 (500.00 − 12.50 = 487.50) and reports 0000 and SUCCESS.
        // It also finishes both the cashier and the scan screen.
        Host.type(passwordDialog, "147258");
        JSONObject result = host.result();
        assertEquals("0000", result.optString("ret_code"));
        assertEquals("SUCCESS", result.optString("txn_status"));
        assertEquals("487.50", Host.SERVER.balance("A1001"));
        assertTrue(cashier.isFinishing() && scanScreen.isFinishing());
    }

    @Test
    public void walletSwitchedInThePasswordDialogIsTheOneCharged() {
        Host host = new Host();
        UnionPayActivity cashier = openCashier(host);
        Host.tap(cashier.findViewById(R.id.pay_btn));
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        // Tapping the wallet row in the password dialog opens a second dialog listing the wallets.
        // Picking row 3 there makes it the dialog's wallet, so the 12.50 empties A1004 and leaves
        // A1001 untouched.
        passwordDialog.findViewById(R.id.wallet_ll).performClick();
        Host.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.company_rv2), 3);
        assertEquals("交通钱包", ((TextView) passwordDialog.findViewById(R.id.wallet_title_tv)).getText().toString());

        Host.type(passwordDialog, "147258");
        assertEquals("0000", host.result().optString("ret_code"));
        assertEquals("0.00", Host.SERVER.balance("A1004"));
        assertEquals("500.00", Host.SERVER.balance("A1001"));
    }

    @Test
    public void leavingTheCashierReportsLE1200() {
        Host host = new Host();
        UnionPayActivity cashier = openCashier(host);
        // Back and then the positive button of the leave dialog report LE1200 to the caller and
        // close the cashier.
        cashier.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("LE1200", host.result().optString("ret_code"));
        assertTrue(cashier.isFinishing());
    }
}

/*
 * Covers the pay-password screens that LLUnionPayService.setNewPassword and resetPassword open.
 * Each checks the session and whether Host.SERVER holds a pay password, then either loads the h5
 * pay-pwd-set page with the saved token or reports a ret_code through host.handler. The page talks
 * back through the JsPayOperator registered as JsInteraction. The tests check that only wallet
 * pages get its token, its flow and location.
 */
package com.garlevel.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlevel.unionpay.activity.BindUserActivity;
import com.garlevel.unionpay.activity.WebPWDActivity;
import com.garlevel.unionpay.js.JsPayOperator;
import com.garlevel.unionpay.utils.GlobalInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPasswordJobTest {

    /**
     * The expected URL is the h5 base plus the pay-pwd-set path with the saved token appended.
     * Waiting on the prefix and then comparing the whole URL proves the token is the one
     * GlobalInfo holds.
     */
    private static WebView payPasswordPage(WebPWDActivity screen) {
        WebView web = screen.findViewById(R.id.test_web);
        String page = ServerUrls.h5BaseUrl + "my/account-security/pay-pwd-set?sdkTermType=API_H5_SDK&token=";
        Host.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(page));
        assertEquals(page + GlobalInfo.getToken(screen), shadowOf(web).getLastLoadedUrl());
        Host.pageStarted(web);
        return web;
    }

    @Test
    public void setNewPasswordLoadsThePageWhoseHomeJumpEndsWith0000() {
        Host host = new Host();
        // With no password set, setNewPassword loads the page, and the page's jumpToNative("home")
        // ends the flow with 0000.
        Host.SERVER.clearPayPassword();
        LLUnionPayService.setNewPassword(host.activity, Host.TOKEN, host.handler, "9");
        WebView web = payPasswordPage(Host.next(host.activity, WebPWDActivity.class));

        ((JsPayOperator) shadowOf(web).getJavascriptInterface("JsInteraction")).jumpToNative("home");
        JSONObject result = host.result();
        assertEquals("0000", result.optString("ret_code"));
        assertEquals("支付密码设置成功", result.optString("ret_msg"));
    }

    @Test
    public void setNewPasswordRefusesWhenOneIsSetOrTheSessionFails() {
        Host host = new Host();
        // Host.SERVER starts with a password set, so setting a new one is refused with LE1007. An
        // unknown token fails the session check with LE1004.
        LLUnionPayService.setNewPassword(host.activity, Host.TOKEN, host.handler, "9");
        Host.next(host.activity, WebPWDActivity.class);
        assertEquals("LE1007", host.result().optString("ret_code"));

        // Cleared so that host.result() reads the second answer and not the first.
        host.results.clear();
        LLUnionPayService.setNewPassword(host.activity, "unknown-token", host.handler, "9");
        Host.next(host.activity, WebPWDActivity.class);
        assertEquals("LE1004", host.result().optString("ret_code"));
    }

    @Test
    public void resetPasswordLoadsThePageWhenAPasswordIsSet() {
        Host host = new Host();
        LLUnionPayService.resetPassword(host.activity, Host.TOKEN, host.handler, "9");
        WebPWDActivity screen = Host.next(host.activity, WebPWDActivity.class);
        WebView web = payPasswordPage(screen);
        // Loading the page reports nothing yet; a result comes only when the flow ends.
        assertTrue(host.results.isEmpty());

        // a volume key is the system's, not a way out of the page
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertFalse(screen.isFinishing());
        // only the wallet's own pages may locate the user, and the answer is not kept
        String walletOrigin = ServerUrls.h5BaseUrl.replace("wallet-h5/", "");
        assertEquals(List.of("http://other.example/ false false", walletOrigin + " true false"),
                Host.locationAnswers(web, "http://other.example/", walletOrigin));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void resetPasswordWithoutOneLeadsToBindingOrEndsWithLE1200() {
        Host host = new Host();
        // Without a password, reset asks in a dialog. The positive answer starts BindUserActivity
        // with JUMPTYPE PAY_PWD_AND_DEVICE; the negative one ends with LE1200.
        Host.SERVER.clearPayPassword();
        LLUnionPayService.resetPassword(host.activity, Host.TOKEN, host.handler, "9");
        WebPWDActivity screen = Host.next(host.activity, WebPWDActivity.class);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        Intent bind = shadowOf(screen).getNextStartedActivity();
        assertEquals(BindUserActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("PAY_PWD_AND_DEVICE", bind.getStringExtra("JUMPTYPE"));

        LLUnionPayService.resetPassword(host.activity, Host.TOKEN, host.handler, "9");
        Host.next(host.activity, WebPWDActivity.class);
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("LE1200", host.result().optString("ret_code"));
    }

    @Test
    public void javaScriptBridgeServesThePage() {
        Host host = new Host();
        LLUnionPayService.resetPassword(host.activity, Host.TOKEN, host.handler, "9");
        WebPWDActivity screen = Host.next(host.activity, WebPWDActivity.class);
        WebView web = payPasswordPage(screen);
        JsPayOperator bridge = (JsPayOperator) shadowOf(web).getJavascriptInterface("JsInteraction");

        // setLoginInfo takes a JSON object and stores its token, which getToken and GlobalInfo
        // then return.
        bridge.setLoginInfo("{\"token\":\"ST-from-page\"}");
        assertEquals("ST-from-page", bridge.getToken());
        // jumpToUrl loads any URL. Once another site is the current page, the bridge answers ""
        // for the token and ignores setLoginInfo and jumpToNative, and GlobalInfo keeps the
        // earlier token.
        bridge.jumpToUrl("http://other.example/home");
        Host.waitFor(() -> "http://other.example/home".equals(shadowOf(web).getLastLoadedUrl()));
        Host.pageStarted(web);
        // a page of another site gets neither the login nor the flow
        assertEquals("", bridge.getToken());
        bridge.setLoginInfo("{\"token\":\"ST-other\"}");
        assertEquals("ST-from-page", GlobalInfo.getToken(screen));
        bridge.jumpToNative("home");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.results.isEmpty() && !screen.isFinishing());
        // Version values and the location check still answer on the other site.
        // checkLocationPermission returns a string that follows the coarse location grant.
        assertEquals("1", bridge.getAppVsesion());
        assertEquals("1.3.3", bridge.getAppVsesionName());
        assertEquals("true", bridge.checkLocationPermission());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("false", bridge.checkLocationPermission());
    }
}

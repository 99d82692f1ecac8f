package com.garlevel.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import walletserver.WalletServer;

/**
 * A host app as the SDK meets it: an Activity with the permissions granted and a Handler that
 * collects the SDK's results, with the SDK pointed at the wallet server stand-in on loopback.
 */
public final class Host {
    /**
     * The token the tests log in with; an unknown one gets the timeout toast.
     */
    public static final String TOKEN = "HT880001";
    public static final WalletServer SERVER = HostApplication.SERVER;

    public final Activity activity;
    public final List<JSONObject> results = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only PAY messages are kept, and other what codes are dropped.
            if (msg.what == LLUnionPayService.PAY) {
                results.add((JSONObject) msg.obj);
            }
        }
    };

    public Host() {
        try {
            // SERVER is shared by every test, so each Host resets it first.
            SERVER.reset();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tests compare the bound device against this id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen that {@code from} started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeks first so the intent is taken only once it exists.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main thread, network answers and timers included, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Fails after 15 s. Each round advances the main looper 50 ms and leaves 10 ms to network
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public JSONObject result() {
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    /** The SMS code the stand-in sent last, as a person reads it from its log; null before one. */
    public static String smsCode() {
        // The last matching line wins. For example, "sms code 123456" gives its third word,
        // 123456.
        return SERVER.log.stream().filter(line -> line.startsWith("sms code ")).reduce((a, b) -> b)
                .map(line -> line.split(" ")[2]).orElse(null);
    }

    /** A tap a person makes: the screens drop taps closer than 500 ms to the one before. */
    public static void tap(View view) {
        try {
            // 510 ms clears the 500 ms gap with 10 ms to spare.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // performClick is true only when a click listener is set, so tapping a dead view fails.
        assertTrue(view.performClick());
    }

    /** Tells the screen's WebView client that the page loaded last has started, as the WebView does. */
    public static void pageStarted(WebView web) {
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
    }

    /** The screen's answer to each origin's request for the location, as "origin allow retain". */
    public static List<String> locationAnswers(WebView web, String... origins) {
        List<String> answers = new ArrayList<>();
        for (String origin : origins) {
            shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin,
                    (asked, allow, retain) -> answers.add(asked + " " + allow + " " + retain));
        }
        return answers;
    }

    /** Answers the SDK's prompt once it shows, with DialogInterface.BUTTON_POSITIVE or _NEGATIVE. */
    public static void answer(int button) {
        waitFor(() -> prompt() != null);
        // Idles after the click so the button's handlers and any screen start run.
        prompt().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog prompt() {
        // The last AlertDialog still showing; dismissed ones are skipped.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof AlertDialog && dialog.isShowing()).reduce((a, b) -> b).orElse(null);
    }

    /** Taps a row of a wallet list, laid out as on a screen. */
    public static void tapRow(RecyclerView list, int position) {
        // Rows get view holders only after layout. A row outside 1000 by 2000 px has none, and the
        // tap throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Types digits on the SDK's own password keyboard in the dialog. */
    public static void type(Dialog dialog, String digits) {
        View keyboard = dialog.findViewById(R.id.kv_keyboard);
        for (char digit : digits.toCharArray()) {
            // Keys are found by tag, the same digit text the key listeners store.
            keyboard.findViewWithTag(String.valueOf(digit)).performClick();
        }
    }
}

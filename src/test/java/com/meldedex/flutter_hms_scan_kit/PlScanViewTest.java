/*
 * Feeds QR frames to the RemoteView that PlScanView creates and checks what reaches Flutter. Scans
 * arrive on the plugins/pl_scan_<id>/event stream only while the scanner is started and a listener
 * is attached, and the plugins/pl_scan_<id> method channel starts and stops it. BinaryMessenger
 * keeps each registered handler by channel name, which lets the test call the handlers directly.
 */
package com.meldedex.flutter_hms_scan_kit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.huawei.hms.hmsscankit.RemoteView;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlScanViewTest {

    @Test
    public void aScannedCodeReachesTheEventChannelWhileStartedAndListenedTo() throws Exception {
        BinaryMessenger messenger = new BinaryMessenger();
        // The id 7 names both channels looked up below.
        PlScanView view = new PlScanView(Robolectric.buildActivity(Activity.class).setup().get(), messenger, 7);
        List<Object> events = new ArrayList<>();
        EventChannel.StreamHandler stream = (EventChannel.StreamHandler) messenger.getMessageHandler("plugins/pl_scan_7/event");
        MethodChannel.MethodCallHandler methods = (MethodChannel.MethodCallHandler) messenger.getMessageHandler("plugins/pl_scan_7");
        List<String> answers = new ArrayList<>();
        MethodChannel.Result answer = new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answers.add("success");
            }

            @Override
            public void notImplemented() {
                answers.add("notImplemented");
            }
        };
        // Listening begins before any frame, and each event sent to the sink is collected in
        // events.
        stream.onListen(null, events::add);

        RemoteView scanner = (RemoteView) view.getView();
        // A 300×300 QR code of PAY-42 makes one readable frame.
        Bitmap frame = new BarcodeEncoder().encodeBitmap("PAY-42", BarcodeFormat.QR_CODE, 300, 300);
        scanner.onFrame(frame);
        assertEquals(1, events.size());
        Map<?, ?> event = (Map<?, ?>) events.get(0);
        assertEquals("PAY-42", event.get("code"));
        // the code's border is centred in the frame; the view sends that centre halved
        assertEquals(75.0, (Double) event.get("x"), 1.0);
        assertEquals(75.0, (Double) event.get("y"), 1.0);

        // A blank frame has no readable code and adds no event. After stop, a readable frame is
        // dropped; after start it counts again.
        scanner.onFrame(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        methods.onMethodCall(new MethodCall("stop"), answer);
        scanner.onFrame(frame);
        assertEquals(1, events.size());
        methods.onMethodCall(new MethodCall("start"), answer);
        scanner.onFrame(frame);
        assertEquals(2, events.size());

        // An unknown method answers notImplemented, after the two successes of stop and start.
        methods.onMethodCall(new MethodCall("zoom"), answer);
        assertEquals(List.of("success", "success", "notImplemented"), answers);

        // Cancelling the stream stops events even though the scanner is still started.
        stream.onCancel(null);
        scanner.onFrame(frame);
        assertEquals(2, events.size());
    }
}

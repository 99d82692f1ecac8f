/*
 * Hosts a QR-only camera scanner as a Flutter platform view and wires it to a method channel and
 * an event channel, both named from the view id. The scanner is built lazily on the first getView
 * call and started right away. Each decoded result is sent as a map through the event sink, but
 * only while a Dart listener is attached. Dart can start or stop the camera over the method
 * channel, and dispose destroys the view and detaches both handlers.
 */
package com.meldedex.flutter_hms_scan_kit

import android.app.Activity
import android.text.TextUtils
import android.view.View

import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import java.util.HashMap

class PlScanView(private val activity: Activity?, messenger: BinaryMessenger, viewId: Int) : PlatformView,
        MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    private val methodChannel: MethodChannel
    private val eventChannel: EventChannel
    /**
     * Set by onListen and cleared by onCancel; scan results that arrive while it is null are
     * dropped.
     */
    private var eventSink: EventChannel.EventSink? = null
    private var scanView: RemoteView? = null

    override fun getView(): View {
        return initScanView();
    }

    private fun initScanView(): View {
        // Later getView calls return the same instance without rebuilding it or registering the
        // callback again.
        if(scanView == null){
            // Build a QR code scanning view.
            scanView = RemoteView.Builder()
                    .setContext(activity)
                    .setFormat(HmsScan.QRCODE_SCAN_TYPE)
                    .build()
            scanView?.onCreate(null)
            // Only the first result is used, and only when it has non-empty text.
            scanView?.setOnResultCallback { result ->
                if (result != null && result.size != 0 && result[0] != null && !TextUtils.isEmpty(result[0].originalValue)) {
                    val obj = result[0]
                    val mResult: MutableMap<String, Any> = HashMap()
                    if (obj.originalValue != null) {
                        mResult["code"] = obj.originalValue as Any
                    }
                    if (obj.getBorderRect() != null) {
                        val lg = obj.getBorderRect()
                        val x = lg.centerX()
                        val y = lg.centerY()
                        // The border rect centre is halved with integer division before
                        // conversion, so a centre of (301, 500) gives x 150.0 and y 250.0.
                        mResult["x"] = (x / 2).toDouble()
                        mResult["y"] = (y / 2).toDouble()
                    }
                    if (eventSink != null) {
                        eventSink!!.success(mResult)
                    }
                }
            }
            scanView?.onStart()
        }
        // Never null here, because the branch above assigns it when it is missing.
        return scanView!!;
    }

    override fun dispose() {
        scanView?.onDestroy()
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Method names other than start and stop are answered as not implemented.
        if (call.method == "start") { scanView?.onStart(); result.success(null) }
        else if (call.method == "stop") { scanView?.onStop(); result.success(null) }
        else result.notImplemented()
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    init {
        // Putting the view id in the name keeps several scanner views on separate channels, and
        // the Dart side must build the same names.
        methodChannel = MethodChannel(messenger, "plugins/pl_scan_$viewId")
        methodChannel.setMethodCallHandler(this)

        eventChannel = EventChannel(messenger, "plugins/pl_scan_$viewId/event")
        eventChannel.setStreamHandler(this)
    }

}

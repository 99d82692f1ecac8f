package com.garlevel.unionpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * A host app as the SDK meets it: an Activity and a Handler that collects the SDK's results.
 */
public final class Host {

    static {
        // Retrofit picks its Android platform, which delivers callbacks on the main thread, by the
        // VM's name; under Robolectric the JVM's name would make it call back on OkHttp's threads.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final List<JSONObject> results = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == LLUnionPayService.PAY) {
                results.add((JSONObject) msg.obj);
            }
        }
    };
}

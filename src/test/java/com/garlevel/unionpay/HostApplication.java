package com.garlevel.unionpay;

import android.app.Application;

import java.io.IOException;

import walletserver.WalletServer;

/**
 * The host app's Application (robolectric.properties names it), so that the SDK is set up against
 * the wallet server stand-in before any test touches it.
 */
public class HostApplication extends Application {
    static final WalletServer SERVER;

    static {
        // Retrofit picks its Android platform, which delivers callbacks on the main thread, by the
        // VM's name; under Robolectric the JVM's name would make it call back on OkHttp's threads.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Loading Platform while the name reads Dalvik fixes its choice for the rest of the
            // run.
            Class.forName("retrofit2.Platform");
            // Port 0 lets the system pick a free port.
            SERVER = WalletServer.start(0);
        } catch (ClassNotFoundException | IOException e) {
            throw new AssertionError(e);
        } finally {
            // Restored so that later code sees the real VM name.
            System.setProperty("java.vm.name", vmName);
        }
        ServerUrls.currentBaseUrls = new String[]{SERVER.baseUrl(), SERVER.baseUrl()};
        ServerUrls.h5BaseUrl = SERVER.baseUrl().replace("/web/", "/wallet-h5/");
    }
}

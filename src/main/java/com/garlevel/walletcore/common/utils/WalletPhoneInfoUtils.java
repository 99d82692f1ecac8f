/*
 * Collects device and network facts as strings from platform services, through one shared instance
 * that holds the application context. Each getter asks the platform afresh. The location,
 * telephony ID, address and network getters give "" when a permission, fix or network is missing.
 * getNetTime asks the wallet server for its clock asynchronously, and dateToStamp turns a date
 * text into epoch milliseconds.
 */
package com.garlevel.walletcore.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.garlevel.unionpay.ServerUrls;
import com.garlevel.walletcore.common.ApiConfig;
import com.garlevel.walletcore.common.ICommonMsgListener;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Device facts sent with payments and device binding, read from the platform; a fact the device
 * does not give (no permission, no fix, no network) is sent as "".
 */
public final class WalletPhoneInfoUtils {

    private static WalletPhoneInfoUtils s_Instance;
    private final Context mContext;

    private WalletPhoneInfoUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context fixes the instance: only its application context is kept, and
     * contexts passed later are ignored.
     */
    public static synchronized WalletPhoneInfoUtils getInstance(Context context) {
        if (s_Instance == null) {
            s_Instance = new WalletPhoneInfoUtils(context);
        }
        return s_Instance;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the device's zone to epoch milliseconds, as text.
     */
    public static String dateToStamp(String date) throws ParseException {
        // The text is parsed in the device's default time zone, so in a UTC+8 zone "1970-01-01
        // 08:00:00" gives "0". Text that doesn't match the pattern throws ParseException to the
        // caller.
        return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime());
    }

    /**
     * The wallet server's time in epoch milliseconds, as text, from the Date header of its answer;
     * the device clock when the server can't be reached. The listener runs on the main thread.
     */
    public void getNetTime(final ICommonMsgListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A HEAD request to the base URL that ApiConfig.sChoiceUrlConfig indexes, since only the
        // headers are needed.
        Request request = new Request.Builder().url(ServerUrls.currentBaseUrls[ApiConfig.sChoiceUrlConfig]).head().build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure falls back to the device clock, so the listener is still
                // called once.
                post(System.currentTimeMillis());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any status is accepted, and an answer without a parsable Date header also falls
                // back to the device clock.
                Date date = response.headers().getDate("Date");
                // The response is closed before posting, so the connection is released whatever
                // the listener does.
                response.close();
                post(date != null ? date.getTime() : System.currentTimeMillis());
            }

            private void post(final long millis) {
                // OkHttp calls back on its own thread; posting to the main-looper Handler moves
                // the listener call onto the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCommonMsg(String.valueOf(millis));
                    }
                });
            }
        });
    }

    private Location getLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, in the order the platform lists them. The first
            // one with a cached fix wins, and no fresh fix is requested.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission, getLastKnownLocation throws SecurityException, which
            // ends the search with null.
            e.printStackTrace();
        }
        return null;
    }

    public String getLatitude() {
        // Each call reads the last known fix again, so latitude and longitude from two calls may
        // come from different fixes.
        Location location = getLocation();
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public String getLongitude() {
        Location location = getLocation();
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    public String getCity() {
        Location location = getLocation();
        // With no fix, or no geocoding service on the device, the result is "" and no lookup is
        // made.
        if (location == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            // Asks for a single address in the Chinese locale and takes its locality as the city;
            // a lookup error or a missing locality gives "".
            List<Address> addresses = new Geocoder(mContext, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private TelephonyManager getTelephony() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The serving network as MCC and MNC.
     */
    public String getStationInfo() {
        // String.valueOf turns a null from the platform into the text "null", which
        // CommonUtils.isEmpty counts as empty; the same holds for the IDs below.
        return String.valueOf(getTelephony().getNetworkOperator());
    }

    public String getPhoneIMEI() {
        try {
            // Reading the device ID needs phone-state permission; without it the SecurityException
            // gives "".
            return String.valueOf(getTelephony().getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getSimCardIMSI() {
        try {
            return String.valueOf(getTelephony().getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getDeviceMachineId() {
        return String.valueOf(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public String getMacAddress() {
        try {
            // Interfaces are scanned in enumeration order, skipping any that are loopback or have
            // no hardware address.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0 || networkInterface.isLoopback()) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    // Upper-case hex joined by colons: bytes 0x0A and 0x1B give "0A:1B".
                    text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
                }
                return text.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getIpAddr() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Only non-loopback IPv4 addresses count, so IPv6 addresses are passed over
                    // and the first match across all interfaces is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAppVersion() {
        try {
            return String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getScreenPx() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Width comes first, in pixels: a 1080 by 1920 display gives "1080*1920".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public String getManufacture() {
        return Build.MANUFACTURER;
    }

    public String getOSModel() {
        return Build.MODEL;
    }

    public String getOSSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * "WIFI", "MOBILE" and so on, or "" with no network.
     */
    public String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }
}

/*
 * Reads connectivity from Android's ConnectivityManager, reached through App.appContext, and adds
 * two address helpers. isAllowed only forwards to isOnline, so both give the same result and show
 * the same toast. A null context or manager counts as offline instead of throwing.
 */
package com.mideto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.mideto.hscope.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network access checks for the cloud, account and purchase features. The boolean argument asks for
 * a toast when there is no connection.
 */
public final class AccessChecker {
    private AccessChecker() {
    }

    public static boolean isOnline(boolean notify) {
        Context ctx = App.appContext;
        // Each null is carried forward rather than dereferenced, so a missing context or service
        // ends in online == false.
        ConnectivityManager cm = ctx == null ? null : (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        if (!online && notify) {
            App.showToast("No internet connection");
        }
        return online;
    }

    public static boolean isAllowed(boolean notify) {
        return isOnline(notify);
    }

    public static boolean isWifiConnected() {
        Context ctx = App.appContext;
        ConnectivityManager cm = ctx == null ? null : (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // All three must hold: a connected mobile network returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The device's own IPv4 address, or "" when it has none. */
    public static String getLocalAddress() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order and skips IPv6
            // addresses. Any exception ends the search with an empty result, including the one
            // Collections.list throws on a null enumeration.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** True for an IP address or a host name. */
    public static boolean isValidHost(String host) {
        return host != null && !host.isEmpty()
                && (Patterns.IP_ADDRESS.matcher(host).matches() || Patterns.DOMAIN_NAME.matcher(host).matches());
    }
}

package com.selnenix.core.util;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;

public class CommonUtil {

    /**
     * The URI's text with its %-escapes decoded ('+' stays '+'), so that RestTemplate, given the
     * text, encodes it exactly once.
     */
    public static String getDecodeUrl(URI uri) {
        try {
            return URLDecoder.decode(uri.toString().replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first non-loopback address of the device's network interfaces, IPv4 or IPv6 as asked
     * (IPv6 without its zone); "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) continue;
                    if (useIPv4 && address instanceof Inet4Address) return address.getHostAddress();
                    if (!useIPv4 && address instanceof Inet6Address) {
                        String text = address.getHostAddress();
                        int zone = text.indexOf('%');
                        return zone < 0 ? text : text.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

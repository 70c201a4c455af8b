/*
 * Reads network facts from Android system services on the given Context: an operator name from the
 * SIM, a network class code, the Wi-Fi SSID and the device IP. Each public method queries afresh
 * and returns a String, falling back to a fixed default or an empty string when data is missing.
 * getIp picks its source by connection type, formatting the Wi-Fi address with intToIp and using
 * getLocalIp for mobile and ethernet.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selmelia.jalvilio.android.enums.NetTypeEnums;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetWorkUtils {
    private static final String TAG = "NetWorkUtils";

    public static String getProvidersName(Context c) {
        // Returned as is when no listed prefix matches, when both lookups return null, or when any
        // call throws, e.g. a SecurityException.
        String ProvidersName = "未知";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM operator code is tried first. The subscriber id is used only if that code is
            // null or empty, and the same prefix checks then run on whichever value was found.
            String IMSI = telephonyManager.getSimOperator();
            if (IMSI == null || IMSI.equals("")) {
                IMSI = telephonyManager.getSubscriberId();
            }
            if (IMSI != null) {
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                    ProvidersName = "中国移动";
                }
                else if (IMSI.startsWith("46001")) {
                    ProvidersName = "中国联通";
                }
                else if (IMSI.startsWith("46003")) {
                    ProvidersName = "中国电信";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ProvidersName;
    }

    /**
     * getNetType:( 获取网络类型). <br/>
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String getNetType(Context context) {
        // Stays empty when an active network exists but is neither Wi-Fi nor mobile, e.g.
        // ethernet.
        String result = "";
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();

        if (mNetworkInfo == null) {
            result = String.valueOf(NetTypeEnums.UNKNOWN.getValue());
        }
        else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            result = String.valueOf(NetTypeEnums.WIFI.getValue());
        }
        else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes are grouped into NetTypeEnums values. A subtype in none of the three
            // lists, such as NETWORK_TYPE_HSPA, is returned as its raw number in string form
            // instead.
            int type = mNetworkInfo.getSubtype();
            if (type == TelephonyManager.NETWORK_TYPE_GPRS
                    || type == TelephonyManager.NETWORK_TYPE_EDGE
                    || type == TelephonyManager.NETWORK_TYPE_CDMA) {
                result = String.valueOf(NetTypeEnums.TWOG.getValue());
            }
            else if (type == TelephonyManager.NETWORK_TYPE_UMTS
                    || type == TelephonyManager.NETWORK_TYPE_HSDPA
                    || type == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || type == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || type == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                result = String.valueOf(NetTypeEnums.THREEG.getValue());
            }
            else if (type == TelephonyManager.NETWORK_TYPE_LTE
                    || type == TelephonyManager.NETWORK_TYPE_IWLAN) {
                result = String.valueOf(NetTypeEnums.FOURG.getValue());
            }
            else {
                result = String.valueOf(type);
            }
        }
        return result;
    }

    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        String ssid = "";
        // The SSID is read only while the active network is Wi-Fi; otherwise the empty string is
        // returned.
        if (netWorkInfo != null && netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                ssid = "";
            }
            else {
                ssid = wifiInfo.getSSID();
            }
            //不同机型格式有点不同
            if (ssid.contains("\"")) {
                // Removes every double quote, so a value returned as "Office" with quotes becomes
                // Office.
                ssid = ssid.replaceAll("\"", "");
            }
        }
        return ssid;
    }

    /**
     * Takes the lowest byte as the first octet: 0x0101A8C0 gives 192, 168, 1, 1, i.e. 192.168.1.1.
     * Masking each shifted value with 0xFF drops the sign-extension bits when the top byte is 128
     * or more.
     */
    private static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }


    /**
     * Returns the first address, across all interfaces in enumeration order, that is neither
     * loopback nor link-local; it may be IPv4 or IPv6. Returns an empty string when none qualifies
     * or the interface list cannot be read.
     */
    private static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        System.out.println("ip==========" + inetAddress.getHostAddress());
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("localIpAddress", ex.toString());
        }
        return "";
    }


    public static String getIp(Context context) {
        String ip = "";
        ConnectivityManager conMann = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMann.getActiveNetworkInfo();
        // The active network must be both available and connected. Connection types other than the
        // three cases fall through the switch and leave ip empty.
        if (mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
            int newWorkType = mNetworkInfo.getType();
            switch (newWorkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    ip = getLocalIp();
                    LogUtils.debug(TAG, "本地ip-----" + ip);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    // The address comes from WifiManager as a packed int, which intToIp turns into
                    // dotted form.
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                            .getSystemService(
                                    Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    ip = intToIp(ipAddress);
                    LogUtils.debug(TAG, "wifi地址为------" + ip);
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    ip = getLocalIp();
                    LogUtils.debug(TAG, "以太网地址为------" + ip);
                    break;
            }
        }
        return ip;
    }
}

/*
 * Reports the Android device's network state through static methods and keeps no state between
 * calls. The connection checks read ConnectivityManager's NetworkInfo for each transport type. The
 * Wi-Fi getters read WifiManager's current connection info. GetHostIPAddress chains the Wi-Fi IPv4
 * address, the first non-loopback interface address and the MAC address, returning the first
 * non-empty one. Ping and GetRuntimeResult start shell processes and block the calling thread
 * until these finish, and every Wi-Fi getter casts its Context to Activity, so any other Context
 * throws ClassCastException.
 */
package lvz.library_cwistcp.cwistcp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetIPHelper {
    //原样返回传入的IP资源
    public static int SelectIPResource(int res_ip) {
        int lan_res_ip = res_ip;
        return lan_res_ip;
    }

    //ping一次指定IP,能连通时返回true
    public static final boolean Ping(String IPaddress) {
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            // -c 1 sends a single echo request and -s 50 sets a 50-byte payload. waitFor blocks
            // until the process exits, so this must run off the UI thread, as PingLanNetworkTask
            // does. Exit status 0 means a reply came back; any other status, an IOException from
            // exec or an interrupt gives false.
            process = runtime.exec("ping -c 1 -s 50 " + IPaddress);
            int status = process.waitFor();
            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {

        } catch (InterruptedException e) {

        }
        return false;
    }

    /**
     * Runs the command and joins its standard output lines with no separator, so output "a" then
     * "b" yields "ab", and a command that prints nothing yields "". Standard error is not read,
     * and an IOException replaces the output with the fixed failure text below.
     */
    public static final String GetRuntimeResult(String cmdString) {
        String content = "";
        Process process;
        try {
            process = Runtime.getRuntime().exec(cmdString);
            InputStream input = process.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            content = new String(stringBuffer);
        } catch (java.io.IOException ex) {
            content = "failed~ IOException";
        }
        return content;
    }

    //检查网络是否设置连接
    public static int isConnectedNetwork(Context context) {
        // Wi-Fi is checked first, so with Wi-Fi and mobile both connected the result is 2. Mobile
        // is checked only when a Wi-Fi NetworkInfo exists but is not connected. A null context, a
        // missing service or a null Wi-Fi NetworkInfo all leave -1.
        int status = -1;//-1表示无网络
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                //先判断是否wifi网络
                NetworkInfo netInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null) {
                    if (netInfo.isConnected()) {
                        status = 2;//2表示WIFI网络
                    } else {
                        //再判断是否gprs或wap网络
                        netInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (netInfo != null) {
                            if (netInfo.isConnected()) {
                                status = 1;//1表示gprs网络
                            }
                        }
                    }
                }
            }
        }
        return status;
    }

    //判断mobile是否连接
    public static boolean isGprsConnected(Context context) {
        // Stays false unless the context, the ConnectivityManager and the mobile NetworkInfo are
        // all present and that network reports connected.
        boolean status = false;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo netInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (netInfo != null)
                    status = netInfo.isConnected();
            }
        }
        return status;
    }

    //判断wifi是否连接
    public static boolean isWifiConnected(Context context) {
        //ConnectivityManager在android.net包中
        boolean status = false;
        // Same pattern as isGprsConnected but for TYPE_WIFI; TcpOperator's CheckUseLanNetworkTask
        // uses it to decide whether to ping the LAN test address.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWiFiNetworkInfo != null)
                    status = mWiFiNetworkInfo.isConnected();
            }
        }
        return status;
    }

    /**
     * Walks every interface in NetworkInterface's enumeration order and returns the host address
     * of the first non-loopback address, whatever interface or address family it belongs to, so an
     * IPv6 or Wi-Fi address can come back. Returns "" when only loopback addresses exist or when
     * listing interfaces throws, which is logged.
     */
    public static String GetGprsIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf == null)
                    continue;
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress != null) {
                        if (!inetAddress.isLoopbackAddress()) {//非127.0.0.1
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return "";
    }

    //关于wifi的函数
    public static String GetWifiInfo(Context context) {
        String result = "";
        WifiManager wifiManager = (WifiManager) ((Activity) context).getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return result;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            result = wifiInfo.toString();
        }
        return result;
    }

    /**
     * The SSID is upper-cased with the default locale; a null manager, connection info or SSID
     * gives "" instead.
     */
    public static String GetWifiSSidName(Context context) {
        String result = "";
        WifiManager wifiManager = (WifiManager) ((Activity) context).getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return result;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null)
            return result;
        result = wifiInfo.getSSID();//获取当前无线SSID名字
        if (result == null)
            return "";
        return result.toUpperCase();
    }

    public static String GetWifiSSidMac(Context context) {
        String result = "";
        WifiManager wifiManager = (WifiManager) ((Activity) context).getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return result;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();//获取当前连接的wifi网络
        if (wifiInfo == null)
            return result;
        // The BSSID is the access point's MAC; like the SSID it comes back upper-cased, or "" when
        // null.
        result = wifiInfo.getBSSID();//获取当前接入点的BSSID
        if (result == null)
            return "";
        return result.toUpperCase();
    }

    //获取本机Mac地址字符串mac
    public static String GetLocalMacAddress(Context context) {
        String result = "";
        WifiManager wifiManager = (WifiManager) ((Activity) context).getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return result;
        if (!wifiManager.isWifiEnabled()) //wifi不可用时不能获取MAC
            return result;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null)
            return result;
        result = wifiInfo.getMacAddress();
        if (result == null)
            result = ""; //MAC地址为null时返回""
        else
            result = result.toUpperCase();
        return result;
    }

    //获取本机IP字符串
    public static String GetWifiIPAddress(Context context) {
        String result = "";
        WifiManager wifiManager = (WifiManager) ((Activity) context).getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return result;
        if (!wifiManager.isWifiEnabled())//wifi不可用时不能获取IP地址
            return result;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null)
            return result;
        int ipAddress = wifiInfo.getIpAddress();
        if (ipAddress == 0) //未获取到IP地址时为0
            result = "";
        else
            result = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "."
                    + (ipAddress >> 24 & 0xFF);
        return result;
    }


    //获取本机IP字符串,依次尝试wifi IP、网络接口IP,都取不到时返回MAC地址
    public static String GetHostIPAddress(Context context) {
        String IPString = "";
        // A Wi-Fi IP wins. An interface address is tried only when Wi-Fi gives "", and the last
        // fallback returns a MAC address, so callers may receive a string that is not an IP. Both
        // casts need an Activity context.
        IPString = GetWifiIPAddress((Activity) context);
        if ("".equals(IPString)) {
            IPString = GetGprsIpAddress();
            if ("".equals(IPString))
                IPString = GetLocalMacAddress((Activity) context);
        }
        return IPString;
    }
}

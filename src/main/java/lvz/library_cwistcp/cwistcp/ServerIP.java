/*
 * Maps each service ID from 0 to 7 to a public address, a LAN address and a port through the two
 * switch lookups below. TcpOperator calls both from its constructor and chooses the lan_ address
 * when its static isUseLanNetwork flag is true. The address and port fields are public static and
 * not final, so code that assigns them changes every later lookup, while instances already built
 * keep what they looked up.
 */
package lvz.library_cwistcp.cwistcp;

//Tcp服务器IP与端口,分外网与局域网两套地址
public class ServerIP {
    //服务器的常量值，表示使用哪个服务器
    public static final int CwisPub = 0;
    /**
     * Each ID is a case label in both GetServerIP and GetServerPort, so values must stay distinct.
     * A new service needs a constant, its address and port fields, and a case in each switch.
     */
    public static final int CwisCard = 1;
    public static final int CwisTycw = 2;
    public static final int CwisZfjw = 3;
    public static final int CwisTsg = 4;
    public static final int CwisDjtqd = 5;
    public static final int CwisNews = 6;
    public static final int CwisSend = 7;

    /**
     * TcpOperator compares against this address to refuse connecting, so it must differ from every
     * real server address.
     */
    public static String null_ServerIP = "127.0.0.1";
    /**
     * Most services share one public and one LAN address and are told apart only by port.
     */
    public static String card_ServerIP = "203.0.113.10";//一卡通服务器IP
    public static String lan_card_ServerIP = "172.16.127.20";
    public static int card_ServerPort = 11088;
    public static String tycw_ServerIP = "203.0.113.10";
    public static String lan_tycw_ServerIP = "172.16.127.22";
    public static int tycw_ServerPort = 12088;
    public static String tsg_ServerIP = "203.0.113.10";//图书馆服务器IP
    public static String lan_tsg_ServerIP = "172.16.127.22";
    public static int tsg_ServerPort = 13088;
    public static String pub_ServerIP = "203.0.113.10";//公共系统服务器IP
    public static String lan_pub_ServerIP = "172.16.127.22";
    public static int pub_ServerPort = 14088;
    public static String zfjw_ServerIP = "203.0.113.10";
    public static String lan_zfjw_ServerIP = "172.16.127.22";
    public static int zfjw_ServerPort = 15088;
    public static String djtqd_ServerIP = "203.0.113.10";
    public static String lan_djtqd_ServerIP = "172.16.127.22";
    public static int djtqd_ServerPort = 16088;
    public static String kcqd_ServerIP = "203.0.113.10";
    public static String lan_kcqd_ServerIP = "172.16.127.22";
    public static int kc_ServerPort = 17088;
    public static String news_ServerIP = "203.0.113.10";//消息服务器IP
    public static String lan_news_ServerIP = "172.16.127.22";
    public static int news_ServerPort = 18088;
    public static String send_ServerIP = "203.0.113.10";
    public static String lan_send_ServerIP = "172.16.127.22";
    public static int send_ServerPort = 10888;
    //局域网环境测试用的IP
    public static String check_LanIP = "172.16.127.177";

    /**
     * Returns the lan_ address when isUsingLan is true, otherwise the public one. An unknown ID
     * yields null_ServerIP, which makes ConnSocket return null.
     */
    public static String GetServerIP(int ServerNameID, boolean isUsingLan) {
        String serverIP;
        switch (ServerNameID) {
            case ServerIP.CwisPub:
                // isUsingLan picks one address of a service's pair, e.g. CwisPub with true returns
                // lan_pub_ServerIP, while GetServerPort gives 14088 for the same ID either way.
                serverIP = isUsingLan ? ServerIP.lan_pub_ServerIP : ServerIP.pub_ServerIP;
                break;
            case ServerIP.CwisCard:
                serverIP = isUsingLan ? ServerIP.lan_card_ServerIP : ServerIP.card_ServerIP;
                break;
            case ServerIP.CwisTycw:
                serverIP = isUsingLan ? ServerIP.lan_tycw_ServerIP : ServerIP.tycw_ServerIP;
                break;
            case ServerIP.CwisZfjw:
                serverIP = isUsingLan ? ServerIP.lan_zfjw_ServerIP : ServerIP.zfjw_ServerIP;
                break;
            case ServerIP.CwisTsg:
                serverIP = isUsingLan ? ServerIP.lan_tsg_ServerIP : ServerIP.tsg_ServerIP;
                break;
            case ServerIP.CwisDjtqd:
                serverIP = isUsingLan ? ServerIP.lan_djtqd_ServerIP : ServerIP.djtqd_ServerIP;
                break;
            case ServerIP.CwisNews:
                serverIP = isUsingLan ? ServerIP.lan_news_ServerIP : ServerIP.news_ServerIP;
                break;
            case ServerIP.CwisSend:
                serverIP = isUsingLan ? ServerIP.lan_send_ServerIP : ServerIP.send_ServerIP;
                break;
            default:
                serverIP = ServerIP.null_ServerIP;
        }
        return serverIP;
    }

    public static int GetServerPort(int ServerNameID) {
        // Unknown IDs leave the port at 0. That value never reaches a socket from TcpOperator,
        // because the same ID gives null_ServerIP and ConnSocket refuses that address first; e.g.
        // ID 8 yields port 0 and null_ServerIP.
        int serverport = 0;
        switch (ServerNameID) {
            case ServerIP.CwisPub:
                serverport = ServerIP.pub_ServerPort;
                break;
            case ServerIP.CwisCard:
                serverport = ServerIP.card_ServerPort;
                break;
            case ServerIP.CwisTycw:
                serverport = ServerIP.tycw_ServerPort;
                break;
            case ServerIP.CwisZfjw:
                serverport = ServerIP.zfjw_ServerPort;
                break;
            case ServerIP.CwisTsg:
                serverport = ServerIP.tsg_ServerPort;
                break;
            case ServerIP.CwisDjtqd:
                serverport = ServerIP.djtqd_ServerPort;
                break;
            case ServerIP.CwisNews:
                serverport = ServerIP.news_ServerPort;
                break;
            case ServerIP.CwisSend:
                serverport = ServerIP.send_ServerPort;
                break;
        }
        return serverport;
    }
}

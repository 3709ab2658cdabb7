/*
 * Sends one request per call to a server picked by service ID, opening a new socket for each call
 * and closing it in finally. Each Tcp* method checks the request text, encodes it with MyBase64
 * and sends it through TcpCommon. It then either waits for the server's go-ahead and sends a
 * string or file, or reads back a string, bytes or a file. Network status lives in static fields
 * shared by every instance: CheckNetworkStatus refreshes them from NetIPHelper, failed requests
 * set isNoNetwork, and ConnSocket consults both before connecting. The constructor reads
 * isOpenedNetwork once to pick its address.
 */
package lvz.library_cwistcp.cwistcp;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import lvz.library_cwistcp.packet.MyBase64;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

public class TcpOperator {
    /**
     * Same coding as NetIPHelper.isConnectedNetwork; each CheckNetworkStatus call overwrites it.
     */
    public static int NetworkType = -1;//-1表示无网络；1-表移动GPRS；2-wifi
    public static boolean isOpenedNetwork = false;//记录是否有网络连接,true-表示有
    /**
     * Only PingLanNetworkTask sets this true, and every CheckNetworkStatus call resets it to
     * false. The LAN address is therefore used only after a successful ping that no later status
     * check has cleared.
     */
    public static boolean isUseLanNetwork = false;//记录是否使用局域网(wifi连接)
    /**
     * Set by failed requests. Cleared by a successful connect, and by ConnSocket when the network
     * status shows a network again. While it stays set, ConnSocket returns null without trying.
     */
    private static boolean isNoNetwork = false;
    Context context;
    /**
     * In seconds: ConnSocket passes 300 * 1000 = 300000 ms to setSoTimeout, which bounds each
     * blocking read, not the connect or the whole exchange.
     */
    private int Timeout = 300;//5分钟
    /**
     * Reset to 0 at the start of each send, then set from TcpCommon's return value or to -1 on
     * failure.
     */
    private int SendLens = 0;
    private int ReceiveLens = 0;
    boolean isSendTimeout = false;
    boolean isSendOver = false;//表示tcp服务器是否已发送完成
    boolean isReceiveOver = false;
    boolean isAbortReceive = false;//线程出现异常,如断开网络,服务器断开,主动退出等
    //获取服务器名
    private String serverIP = "127.0.0.1";
    /**
     * Stays -1 when no network was open at construction; such an instance never connects because
     * its address is null_ServerIP.
     */
    private int serverPort = -1;
    TcpCommon tcpCommon = new TcpCommon();

    /**
     * execute() returns at once, so the status check started here has not finished when
     * isOpenedNetwork is read below, and a refreshed status helps only instances built later. With
     * the static defaults, an instance built before any CheckNetworkStatus call gets
     * null_ServerIP, and its first request only refreshes the status.
     */
    public TcpOperator(Context context, int ServerNameID) {
        this.context = context;
        if (isNoNetwork) //无网络时先检查网络是否连接
            new CheckUseLanNetworkTask().execute();
        if (isOpenedNetwork) {
            this.serverIP = ServerIP.GetServerIP(ServerNameID, isUseLanNetwork);//返回服务器的IP
            this.serverPort = ServerIP.GetServerPort(ServerNameID);//返回服务器的端口
        } else
            this.serverIP = ServerIP.null_ServerIP;
    }

    //返回是否包含正确的数据版本号
    boolean CheckQuestMsg(String questMsg) {
        return QuestMessage.CheckQuestMsg(questMsg);
    }

    /**
     * Returns what TcpCommon.SendString reports for the payload. Returns 0 when the request fails
     * CheckQuestMsg, no socket is obtained or the server's decoded reply is not the
     * CanStartSendFile name. An exception leaves SendLens as it was, so failures here do not
     * return -1 the way TcpSendFile does.
     */
    public int TcpSendString(String questMsg, String sendString) {
        SendLens = 0;//重置发送值
        Socket mysocket = null;
        try {
            if (!CheckQuestMsg(questMsg))
                return 0;
            mysocket = ConnSocket(serverIP, serverPort);//创建Socket并连接
            if (mysocket == null)
                return 0;
            InputStream in = mysocket.getInputStream();
            OutputStream out = mysocket.getOutputStream();
            String cmdString = MyBase64.ToMyBase64String(questMsg);
            tcpCommon.SendString(out, cmdString);//发送请求值
            String canSend = tcpCommon.ReceiveString(in);//接收服务器返回是否能接收的字符串
            canSend = MyBase64.FromMyBase64String(canSend);
            //当收到服务器返回可接收的值时才发送
            if (QuestTypeName.CanStartSendFile.name().equals(canSend)) {
                SendLens = tcpCommon.SendString(out, sendString);
            }
            // Set even when the server declined, so it marks the exchange as finished rather than
            // the payload as delivered.
            isSendOver = true;
            in.close();
            out.close();
        } catch (Exception ex) {
            // Any exception marks the network as down. The next ConnSocket then refreshes the
            // static status first and connects only when a network is up.
            isNoNetwork = true;
            isAbortReceive = true;
        } finally {
            CloseSocket(mysocket);
        }
        return SendLens;
    }

    /**
     * Same handshake as TcpSendString but streams a file. Returns -1 for an invalid request, no
     * socket or an exception during the exchange.
     */
    public int TcpSendFile(String questMsg, String sendFile) {
        SendLens = 0;
        Socket mysocket = null;
        try {
            if (!CheckQuestMsg(questMsg))
                return -1;
            mysocket = ConnSocket(serverIP, serverPort);
            if (mysocket == null)
                return -1;
            InputStream in = mysocket.getInputStream();
            OutputStream out = mysocket.getOutputStream();
            String cmdString = MyBase64.ToMyBase64String(questMsg);
            tcpCommon.SendString(out, cmdString);//发送请求值
            String canSend = tcpCommon.ReceiveString(in);//接收服务器返回是否能接收的字符串
            canSend = MyBase64.FromMyBase64String(canSend);
            //当收到服务器返回可接收的值时才发送
            if (QuestTypeName.CanStartSendFile.name().equals(canSend)) {
                SendLens = tcpCommon.SendFile(out, sendFile);
            }
            isSendOver = true;
            in.close();
            out.close();
        } catch (Exception ex) {
            isNoNetwork = true;
            SendLens = -1;
            isAbortReceive = true;
        } finally {
            CloseSocket(mysocket);
        }
        return SendLens;
    }

    //发送文字请求值，返回文字内容
    public String TcpReceiveString(String questMsg) {
        // The reply is returned as TcpCommon.ReceiveString gives it, without the
        // FromMyBase64String step the send methods apply to the go-ahead. An IOException returns
        // "" without touching isNoNetwork, so a dropped server does not block later requests; only
        // OutOfMemoryError marks the network down.
        String str = "";
        Socket mysocket = null;
        try {
            if (!CheckQuestMsg(questMsg))
                return "";
            mysocket = ConnSocket(serverIP, serverPort);
            if (mysocket == null)
                return "";
            InputStream in = mysocket.getInputStream();
            OutputStream out = mysocket.getOutputStream();
            String cmdString = MyBase64.ToMyBase64String(questMsg);
            tcpCommon.SendString(out, cmdString);//发送请求值
            str = tcpCommon.ReceiveString(in);
            isReceiveOver = true;
            in.close();
            out.close();
        } catch (OutOfMemoryError ex) {
            isNoNetwork = true;
            str = "";
            isAbortReceive = true;
            isReceiveOver = true;
        } catch (IOException ex) {
            str = "";
            isAbortReceive = true;
            isReceiveOver = true;
        } finally {
            CloseSocket(mysocket);
        }
        return str;
    }

    //发送文字请求值，返回字节内容
    public byte[] TcpReceiveBytes(String questMsg) {
        // Stays null on every failure path, so callers must null-check the result. The catches
        // treat isNoNetwork the same way as TcpReceiveString.
        byte[] strbytes = null;
        Socket mysocket = null;
        try {
            if (!CheckQuestMsg(questMsg))
                return strbytes;
            mysocket = ConnSocket(serverIP, serverPort);
            if (mysocket == null)
                return strbytes;
            InputStream in = mysocket.getInputStream();
            OutputStream out = mysocket.getOutputStream();
            String cmdString = MyBase64.ToMyBase64String(questMsg);//转成可发给服务器的BASE64字符串
            tcpCommon.SendString(out, cmdString);//发送请求值
            strbytes = tcpCommon.ReadBytes(in);
            isReceiveOver = true;
            in.close();
            out.close();
        } catch (OutOfMemoryError ex) {
            isNoNetwork = true;
            strbytes = null;
            isAbortReceive = true;
            isReceiveOver = true;
        } catch (IOException ex) {
            strbytes = null;
            isAbortReceive = true;
            isReceiveOver = true;
        } finally {
            CloseSocket(mysocket);
        }
        return strbytes;
    }

    //发送文字请求值，将内容保存到设定的文件名
    public int TcpReceiveFile(String questMsg, String filename) {
        Socket mysocket = null;
        try {
            if (!CheckQuestMsg(questMsg))
                return -1;
            mysocket = this.ConnSocket(serverIP, serverPort);
            if (mysocket == null)
                return -1;
            InputStream in = mysocket.getInputStream();
            OutputStream out = mysocket.getOutputStream();
            String cmdString = MyBase64.ToMyBase64String(questMsg);
            tcpCommon.SendString(out, cmdString);//发送请求值
            // ReceiveLens is not reset when this method starts, but each path that returns it
            // assigns it first, here or to -1 in the catch.
            ReceiveLens = tcpCommon.ReceiveFile(in, filename);//开始接收文件内容
            isReceiveOver = true;
            in.close();
            out.close();
        } catch (Exception ex) {
            isNoNetwork = true;
            ReceiveLens = -1;
            isAbortReceive = true;
            isReceiveOver = true;
        } finally {
            CloseSocket(mysocket);
        }
        return ReceiveLens;
    }

    Socket ConnSocket(String serverip, int serverport) {
        Socket mysocket;
        // After an earlier failure a request tries again once the status shows a network. A
        // sentinel address or no network only refreshes the status. Callers map the null to their
        // own failure value.
        if (isNoNetwork)
            isNoNetwork = !CheckNetworkStatus(context);
        if (isNoNetwork || serverip.equals(ServerIP.null_ServerIP)) {
            CheckNetworkStatus(context);
            return null;
        }
        try {
            // The constructor connects with no timeout argument, so it blocks until the connection
            // is made or the system gives up with an IOException.
            mysocket = new Socket(serverip, serverport);
            if (!mysocket.isConnected() || mysocket == null) {
                CheckNetworkStatus(context);
                isAbortReceive = true;
                isNoNetwork = true;
                ReceiveLens = -1;
                SendLens = -1;
                isReceiveOver = true;
                if (mysocket != null) {
                    CloseSocket(mysocket);
                }
                return null;
            }
            // A real connection clears isNoNetwork even if another instance set it, since the flag
            // is static.
            isNoNetwork = false;
            mysocket.setSoTimeout(Timeout * 1000);
        } catch (UnknownHostException e) {
            // Connect failures refresh the status but leave isNoNetwork unset, so the next request
            // tries to connect again. The caller sees null and returns its own failure value.
            CheckNetworkStatus(context);
            mysocket = null;
        } catch (IOException e) {
            CheckNetworkStatus(context);
            mysocket = null;
        }
        return mysocket;
    }

    void CloseSocket(Socket mysocket) {
        if (mysocket != null) {
            try {
                // Close errors are printed and swallowed, so the finally blocks that call this
                // never throw from it.
                mysocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //检查联网状态
    public static boolean CheckNetworkStatus(Context context) {
        //获取网络状态值
        NetworkType = NetIPHelper.isConnectedNetwork(context);//-1表示无网络
        // Types 1 and 2 both mean a network is open, and both reset isUseLanNetwork to false; -1
        // clears both flags. Any other value returns false and leaves the flags as they were.
        if (NetworkType == -1) {
            isUseLanNetwork = false;
            isOpenedNetwork = false;
            return false;
        } else if (NetworkType == 1) {
            //判断当前子网属于移动;
            isUseLanNetwork = false;
            isOpenedNetwork = true;
            return true;
        } else if (NetworkType == 2) {
            isUseLanNetwork = false;
            isOpenedNetwork = true;
            return true;
        }
        return false;
    }

    //简单的检查接收TCP字符串是否包含false
    public static boolean CheckReceiveTcpString(String recvString) {
        // recvString must not be null. The test is a case-sensitive substring match, so "isfalse"
        // fails while "FALSE" passes; "" and "null" fail too.
        if (recvString.equals("") || recvString.equals("null") || recvString.equals("false") || recvString.indexOf("false") != -1)
            return false;
        else
            return true;
    }

    //检测网络状态,连接wifi时再检测能否连通局域网
    public class CheckUseLanNetworkTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Runs the status refresh on a background thread; its result then goes to onPostExecute on
         * the UI thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return CheckNetworkStatus(context);
        }

        @Override
        //得到返回值后执行此函数体
        protected void onPostExecute(Boolean result) {
            // The LAN test address is pinged only when Wi-Fi is connected; otherwise
            // isUseLanNetwork stays false, as CheckNetworkStatus left it.
            if (NetIPHelper.isWifiConnected(context))
                new PingLanNetworkTask().execute(ServerIP.check_LanIP);
            super.onPostExecute(result);
        }

    }

    public class PingLanNetworkTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the address to ping; the blocking Ping runs here, off the UI thread.
            String IPaddress = params[0];
            return NetIPHelper.Ping(IPaddress);
        }

        @Override
        //得到返回值后执行此函数体
        protected void onPostExecute(Boolean result) {
            // true makes instances created afterwards use lan_ addresses; false keeps the public
            // ones.
            TcpOperator.isUseLanNetwork = result;
            super.onPostExecute(result);
        }

    }

}

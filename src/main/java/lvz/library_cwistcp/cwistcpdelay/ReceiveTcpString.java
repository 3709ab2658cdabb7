/*
 * Sends one request packet over TCP and returns the server's text reply, blocking the caller until
 * it arrives, fails or times out. StartReceiveTcpString starts run() on its own thread, which
 * keeps a Looper loop open while a worker thread does the socket exchange in StartReceiveProcess.
 * Meanwhile the caller polls the shared flags in WaitGetString. A counter thread marks a timeout
 * after about a minute, and failures, like replies that fail CheckReceiveTcpString, end as an
 * empty string. Delay is the 100 ms-step sleep that ReceiveTcpFile also uses.
 */
package lvz.library_cwistcp.cwistcpdelay;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpCommon;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.MyBase64;
import lvz.library_cwistcp.packet.QuestMessage;

//联网同步返回方式类
public class ReceiveTcpString implements Runnable{
    public String serverIP = "127.0.0.1";
    public int serverPort = 1088; //默认端口是1088
    /**
     * Seconds; it gives a 60000 ms socket read timeout, 300 passes of 200 ms in the counter, and
     * 650 passes of 100 ms in the waiter.
     */
    public int Timeout=60; //默认超时为一分钟
    private String QuestMsg = ""; //用户的Quest请求包
    private String recvString = ""; //接收到Tcp服务器返回的数据
    public boolean isNoNetwork = false;
    boolean isRecevieTimeout = false;
    boolean isReceiveOver = false;
    boolean isAbortReceive = false;
    Thread readTimeoutCountThread = null;
    TcpCommon tcpCommon = new TcpCommon();
    Lock lock = new ReentrantLock();

    public ReceiveTcpString(String serverIP, int serverPort, String userQuestMsg) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.QuestMsg = userQuestMsg;
    }

    //静态方法（同步）发送接收Quest请求包，返回一个Answer字串
    public static String StartReceiveTcpString(int ServerNameID,QuestMessage questMessage,boolean isUsingLan)
    {
        ReceiveTcpString receiveTcpString = CreateReceiveTcpString(ServerNameID,questMessage,isUsingLan);
        new Thread(receiveTcpString).start();
        // The instance is fresh, so isNoNetwork is normally false here and the call blocks in
        // WaitGetString.
        return receiveTcpString.isNoNetwork?"":receiveTcpString.WaitGetString();
    }
    //静态方法停止Tcp请求接收
    public static void StopReceiveTcpString(ReceiveTcpString receiveTcpString)
    {
        // Only the flag ends the work; the interrupt merely shortens the counter's current sleep,
        // and the counter then clears recvString.
        receiveTcpString.isAbortReceive=true;
        if(receiveTcpString.readTimeoutCountThread.isAlive()){
            receiveTcpString.readTimeoutCountThread.interrupt();
        }
    }
    /**
     * Delegates the reply format check to TcpOperator. WaitGetString uses it to turn a reply that
     * fails the check into an empty string.
     */
    public static boolean CheckReceiveTcpString(String recvString)
    {
        return TcpOperator.CheckReceiveTcpString(recvString);
    }
    //延时子程序
    public static  void Delay(int millisecond)
    {
        // Sleeps millisecond/100 times for 100 ms each, so Delay(250) waits about 200 ms and
        // anything under 100 returns at once. An interrupt is printed and ends only the current
        // sleep; the remaining sleeps still run.
        for(int i=millisecond/100;i>0;i--){
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
    private static ReceiveTcpString CreateReceiveTcpString(int ServerNameID, QuestMessage questMessage, boolean isUsingLan){
        String serverIP = ServerIP.GetServerIP(ServerNameID,isUsingLan);
        int serverPort = ServerIP.GetServerPort(ServerNameID);
        ReceiveTcpString receiveTcpString  = new ReceiveTcpString(serverIP, serverPort, questMessage.PackQuestMessage());
        return receiveTcpString;
    }
    //主框程将等待收串结束
    private String WaitGetString()
    {
        if(!isNoNetwork){
            // 650 passes of 100 ms is about 65 s, five seconds past the counter's 60 s, so a hung
            // read is normally ended by the counter or the socket timeout before this loop runs
            // out.
            int recvTimeout2 = (Timeout*10+50);
            while (recvTimeout2-->0) {//超时计数
                if (isRecevieTimeout || isAbortReceive || isNoNetwork) {
                    recvString = "";
                    break;
                }
                if (isReceiveOver) {
                    break;
                }
                ReceiveTcpString.Delay(100);
            }
            // Every exit from the loop passes this check, so a timeout, abort or malformed reply
            // all come back as "".
            if(!CheckReceiveTcpString(recvString)) recvString="";
            return recvString;
        }
        return "";
    }

    private void StartReadTimeoutCountThread(){
        readTimeoutCountThread = new Thread() {
            public void run() {
                int recvTimeout = Timeout*5;
                while (recvTimeout-->0) {     //超时计数
                    if (isReceiveOver) break; //收串结束
                    //判断取消接收或无网络
                    if (isAbortReceive || isNoNetwork) {
                        recvString = "";
                        break;
                    }
                    ReceiveTcpString.Delay(200);
                }
                // recvTimeout is -1 after the full count; a break in the final pass leaves 0,
                // which this test also treats as a timeout.
                if (recvTimeout<=0) {  //超时
                    isRecevieTimeout=true;
                    recvString="";
                }
            }
        };
        readTimeoutCountThread.start();
    }

    @Override
    public void run() {
        try{
            recvString = "";
            lock.lock();
            // Looper.loop below keeps this thread, and the lock, held until the worker quits the
            // looper in its finally, after the exchange has succeeded or thrown.
            Looper.prepare();
            final Looper looper = Looper.myLooper();
            new Thread(){
                public void run(){
                    try{
                        isNoNetwork = false;
                        isRecevieTimeout = false;
                        isReceiveOver = false;
                        isAbortReceive = false;
                        //接收
                        StartReceiveProcess(serverIP, serverPort, QuestMsg);
                    } catch(Exception e){
                        e.printStackTrace();
                    } finally {
                        looper.quit();
                    }
                }
            }.start();
            Looper.loop();
            lock.unlock();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void StartReceiveProcess(String serverip, int serverport, String questMsg) throws UnknownHostException, IOException {
        Socket socket = null;
        try {
            // Started before the connect, so connection time counts toward the one-minute limit.
            StartReadTimeoutCountThread();
            socket = new Socket(serverip, serverport);
            if(!socket.isConnected()){
                isNoNetwork=true;
                recvString = "";
                isAbortReceive = true;
                isReceiveOver = true;
            }
            socket.setSoTimeout(Timeout*1000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();

            // A request that does not split into QuestMessage.Messagenum fields is not sent. No
            // flag is raised, so the waiter finishes only once the counter sets the timeout flag.
            if(questMsg.split(QuestMessage.SplitFields).length!=QuestMessage.Messagenum){//请求包必须有12个字段
                if(socket != null){
                    socket.close();
                }
                return ;
            }
            String QuestMsgBase64 = MyBase64.ToMyBase64String(questMsg);
            tcpCommon.SendString(out, QuestMsgBase64);
            // ReceiveString blocks until the reply arrives, or until the 60 s read timeout throws
            // into the catch below.
            recvString = tcpCommon.ReceiveString(in);
            isReceiveOver = true;
            in.close();
            out.close();
            socket.close();
        }
        catch(OutOfMemoryError | Exception e){
            isNoNetwork=true;
            recvString = "";
            isAbortReceive = true;
            isReceiveOver = true;
        }
        finally {
            if(socket != null){
                socket.close();
            }
        }
    }
}

/*
 * Sends one request packet over TCP and saves the server's reply to a file, returning the received
 * length, or -1, to a caller that blocks meanwhile. StartReceiveTcpFile resolves the server
 * address, starts run() on a new thread and polls the shared status flags in WaitGetFilelength.
 * run() holds a Looper loop open while a worker thread does the socket exchange and quits it at
 * the end. A separate counter thread marks a timeout after about ten minutes. These threads talk
 * only through the boolean flags and ReceiveFileLens, which the socket code sets to -1 on failure.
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
import lvz.library_cwistcp.packet.MyBase64;
import lvz.library_cwistcp.packet.QuestMessage;

public class ReceiveTcpFile implements Runnable{
    public String serverIP = "127.0.0.1";
    public int serverPort = 1088; //默认端口是1088
    /**
     * Seconds; it drives the socket read timeout (600000 ms) and both polling loops: 3000 passes
     * of 200 ms in the counter and 6002 passes of 100 ms in the waiter.
     */
    public int Timeout=10*60; //默认超时为10分钟收文件，因为有可能文件较大
    private String QuestMsg = ""; //用户的Quest请求包
    private String ReceiveFile=""; //保存文件名
    private int ReceiveFileLens=0;   //接收到文件的长度
    public boolean isNoNetwork = false;
    boolean isRecevieTimeout = false;
    boolean isReceiveOver = false;
    boolean isAbortReceive = false;
    Thread readTimeoutCountThread = null;
    TcpCommon tcpCommon = new TcpCommon();
    Lock lock = new ReentrantLock();

    public ReceiveTcpFile(String serverIP, int serverPort, String userQuestMsg, String receiveFile) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.QuestMsg = userQuestMsg;
        this.ReceiveFile = receiveFile;
    }

    //静态方法（同步）发送接收Quest请求包，返回收到文件的长度
    public static int StartReceiveTcpFile(int ServerNameID,QuestMessage questMessage,boolean isUsingLan,String receiveFile)
    {
        ReceiveTcpFile receiveTcpFile = CreateReceiveTcpFile(ServerNameID,questMessage,isUsingLan,receiveFile);
        new Thread(receiveTcpFile).start();
        // isNoNetwork is normally still false right after the thread starts, so this call usually
        // blocks in WaitGetFilelength until the exchange ends.
        return receiveTcpFile.isNoNetwork?(-1):receiveTcpFile.WaitGetFilelength();
    }
    //静态方法停止接收Tcp请求文件
    public static void StopReceiveTcpFile(ReceiveTcpFile receiveTcpfile)
    {
        // The flag is what stops the work. Interrupting only cuts short the counter's current 100
        // ms sleep, because Delay swallows the interrupt; the counter then sees isAbortReceive on
        // its next pass and sets the length to -1.
        receiveTcpfile.isAbortReceive=true;
        if(receiveTcpfile.readTimeoutCountThread.isAlive()){
            receiveTcpfile.readTimeoutCountThread.interrupt();
        }
    }

    private static ReceiveTcpFile CreateReceiveTcpFile(int ServerNameID, QuestMessage questMessage, boolean isUsingLan, String receiveFile){
        String serverIP = ServerIP.GetServerIP(ServerNameID,isUsingLan);
        int serverPort = ServerIP.GetServerPort(ServerNameID);
        ReceiveTcpFile receiveTcpFile  = new ReceiveTcpFile(serverIP, serverPort, questMessage.PackQuestMessage(),receiveFile);
        return receiveTcpFile;
    }

    //主框程将等待收文件结束
    private int WaitGetFilelength()
    {
        if(!isNoNetwork){
            // With Timeout at 600 this gives 6002 passes of 100 ms, about 600.2 s, just past the
            // counter thread's 600 s, so the counter's timeout flag normally ends this loop first.
            int recvTimeout2 = (Timeout*10+2);
            while (recvTimeout2-->0) {
                if (isRecevieTimeout || isAbortReceive || isNoNetwork) return -1; //超时或取消接收或无网络
                if(isReceiveOver) break;  //收文件结束
                ReceiveTcpString.Delay(100);
            }
            // Reached on isReceiveOver or when the passes run out. In the second case
            // ReceiveFileLens still holds the -1 set by run() or the counter, unless the socket
            // code stored a length.
            return ReceiveFileLens;
        }
        return -1;
    }

    private void StartReadTimeoutCountThread(){
        readTimeoutCountThread = new Thread() {
            public void run() {
                int recvTimeout = Timeout*5;
                while (recvTimeout-->0) {     //超时计数
                    if (isReceiveOver) break; //收文件结束
                    //判断取消接收或无网络
                    if (isAbortReceive || isNoNetwork) {
                        ReceiveFileLens =-1;
                        break;
                    }
                    ReceiveTcpString.Delay(200);
                }
                // recvTimeout ends at -1 when every pass runs out. A break on the very last pass
                // leaves it at 0, which this test also counts as a timeout.
                if (recvTimeout<=0) {  //超时
                    isRecevieTimeout=true;
                    ReceiveFileLens=-1;
                }
            }
        };
        readTimeoutCountThread.start();
    }

    @Override
    public void run() {
        try{
            // Set before anything else, so any path that never stores a length reports -1.
            ReceiveFileLens = -1;
            lock.lock();
            // This thread gets its own Looper. Looper.loop below blocks it until the worker quits
            // that looper in its finally, so the lock is released only after the socket exchange
            // has ended, whether it succeeded or threw.
            Looper.prepare();
            final Looper looper = Looper.myLooper();
            new Thread(){
                public void run(){
                    try{
                        isNoNetwork = false;
                        isRecevieTimeout = false;
                        isReceiveOver = false;
                        isAbortReceive = false;
                        StartSocketProcess(serverIP, serverPort, QuestMsg,ReceiveFile);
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

    private void StartSocketProcess(String serverip, int serverport, String questMsg, String receiveFile) throws UnknownHostException, IOException {
        Socket socket = null;
        try {
            // The counter starts before connecting, so a slow connect also counts against the
            // ten-minute limit.
            StartReadTimeoutCountThread();
            socket = new Socket(serverip, serverport);
            if(!socket.isConnected()){
                isNoNetwork=true;
                ReceiveFileLens = -1;
                isAbortReceive = true;
                isReceiveOver = true;
            }
            socket.setSoTimeout(Timeout * 1000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            // A request whose split does not give QuestMessage.Messagenum fields is not sent. No
            // flag is set here, so a waiting caller gets -1 only once the counter reports the
            // timeout.
            if(questMsg.split(QuestMessage.SplitFields).length!=QuestMessage.Messagenum){//请求包必须有12个字段
                if(socket != null){
                    socket.close();
                }
                return ;
            }
            String QuestMsgBase64 = MyBase64.ToMyBase64String(questMsg);
            tcpCommon.SendString(out, QuestMsgBase64);
            // ReceiveFile returns the length it wrote to receiveFile. isReceiveOver is raised only
            // after that value is stored, so the waiter, which breaks on that flag, reads the new
            // length.
            ReceiveFileLens = tcpCommon.ReceiveFile(in, receiveFile);
            isReceiveOver = true;
            in.close();
            out.close();
            socket.close();
        }
        catch(Exception e){
            // Any exception, including a refused connection or the read timeout from setSoTimeout,
            // is reported as no network with length -1.
            isNoNetwork=true;
            ReceiveFileLens = -1;
            isAbortReceive = true;
            isReceiveOver = true;
        } finally {
            if(socket != null){
                socket.close();
            }
        }
    }
}

/*
 * Sends one request packet over TCP on an AsyncTask background thread and hands the server's text
 * reply to a TcpCallBack on the main thread, instead of blocking the caller. StartReceiveTcpString
 * resolves the server, and TcpReceiveString stores the callback and executes the task.
 * doInBackground resets the status flags, runs StartReceiveProcess and returns its string to
 * onPostExecute. A counter thread started from StartReceiveProcess sets a timeout flag after about
 * a minute, while the socket read timeout bounds the read itself. Network and read failures reach
 * the callback as an empty string, and a malformed request as "false".
 */
package lvz.library_cwistcp.cwistcpdelay;

import android.os.AsyncTask;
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

//联网延时回调执行方式
public class ReceiveTcpStringByCallBack{
    public String serverIP = "127.0.0.1";
    public int serverPort = 1088; //默认端口是1088
    public int Timeout=60; //默认超时为一分钟
    private String QuestMsg = ""; //用户的Quest请求包
    public boolean isNoNetwork = false;
    boolean isRecevieTimeout = false;
    boolean isReceiveOver = false;
    boolean isAbortReceive = false;
    Thread readTimeoutCountThread = null;
    private TcpCallBack tcpCallBack;
    TcpCommon tcpCommon = new TcpCommon();
    Lock lock = new ReentrantLock();

    public ReceiveTcpStringByCallBack(String serverIP, int serverPort, String userQuestMsg) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.QuestMsg = userQuestMsg;
    }

    //静态方法（回调）发送QuestPack，并通过回调处理接收结果
    public static void StartReceiveTcpString(int ServerNameID,QuestMessage questMessage,boolean isUsingLan,TcpCallBack tcpCallBack)
    {
        // Returns at once; the reply arrives later through tcpCallBack.
        ReceiveTcpStringByCallBack receiveTcpString = CreateReceiveTcpString(ServerNameID,questMessage,isUsingLan);
        receiveTcpString.TcpReceiveString(tcpCallBack);
    }

    public static boolean CheckReceiveTcpString(String recvString)
    {
        return TcpOperator.CheckReceiveTcpString(recvString);
    }
    //延时子程序
    public static  void Delay(int millisecond)
    {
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
    private static ReceiveTcpStringByCallBack CreateReceiveTcpString(int ServerNameID, QuestMessage questMessage, boolean isUsingLan){
        String serverIP = ServerIP.GetServerIP(ServerNameID,isUsingLan);
        int serverPort = ServerIP.GetServerPort(ServerNameID);
        ReceiveTcpStringByCallBack receiveTcpString  = new ReceiveTcpStringByCallBack(serverIP, serverPort, questMessage.PackQuestMessage());
        return receiveTcpString;
    }

    /**
     * 300 passes of 200 ms, about 60 s. It only raises isRecevieTimeout and leaves the reply
     * string alone; the result comes from StartReceiveProcess.
     */
    private void StartReadTimeoutCountThread(){
        readTimeoutCountThread = new Thread() {
            public void run() {
                int recvTimeout = Timeout*5;
                while (recvTimeout-->0) {     //超时计数
                    if (isReceiveOver) break; //收串结束
                    //判断取消接收或无网络
                    if (isAbortReceive || isNoNetwork) {
                        break;
                    }
                    ReceiveTcpStringByCallBack.Delay(200);
                }
                if (recvTimeout<=0) {  //超时
                    isRecevieTimeout=true;
                }
            }
        };
        readTimeoutCountThread.start();
    }

    private String StartReceiveProcess(String serverip, int serverport, String questMsg) throws UnknownHostException, IOException {
        Socket socket = null;
        // Stays "" unless a reply is read, so an OutOfMemoryError path returns the empty string.
        String recvString = "";
        try {
            StartReadTimeoutCountThread();
            socket = new Socket(serverip, serverport);
            if(!socket.isConnected()){
                isNoNetwork=true;
                isAbortReceive = true;
                isReceiveOver = true;
            }
            socket.setSoTimeout(Timeout*1000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();

            if(questMsg.split(QuestMessage.SplitFields).length!=QuestMessage.Messagenum){//请求包必须有12个字段
                // A malformed request gives the callback the literal string "false" and sends
                // nothing. The finally block still closes the socket.
                return "false";
            }
            String QuestMsgBase64 = MyBase64.ToMyBase64String(questMsg);
            tcpCommon.SendString(out, QuestMsgBase64);
            recvString = tcpCommon.ReceiveString(in);
            isReceiveOver = true;
            in.close();
            out.close();
            socket.close();
        }
        catch(OutOfMemoryError e){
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
        return recvString;
    }
    //发送QuestMsg，并回调主线程处理接收到的String的方法
    public void TcpReceiveString(TcpCallBack tcpCallBack){
        // isNoNetwork starts false on a fresh instance, so the task is normally started. The
        // callback goes into the field that onPostExecute reads later.
        if(!isNoNetwork){
            this.tcpCallBack = tcpCallBack;
            TcpReceiveStringTask task = new TcpReceiveStringTask();
            // The argument is not read; doInBackground works from the QuestMsg field.
            task.execute(QuestMsg);
        }
    }
    //tcp接收包数据回调接口
    public interface TcpCallBack{
        public void receiveString(String receiveString);
    }

    //执行 TcpReceiveString 方法调用的实现类
    private class TcpReceiveStringTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            // The lock is per instance, so two tasks run on the same object take turns instead of
            // mixing their flags.
            lock.lock();
            // Looper.loop below blocks this background thread until its looper is quit, so the
            // result reaches onPostExecute only after that. The looper is quit once the reply is
            // in; a pooled thread that ran an earlier task keeps its looper.
            if (Looper.myLooper() == null)
                Looper.prepare();
            //异步访问
            isNoNetwork = false;
            isRecevieTimeout = false;
            isReceiveOver = false;
            isAbortReceive = false;
            String result = "";
            //接收
            try {
                result = StartReceiveProcess(serverIP, serverPort, QuestMsg);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Looper.myLooper().quit();
            Looper.loop();
            lock.unlock();
            return result;
        }
        @Override
        protected void onPostExecute(String result){
            // onPostExecute runs on the main thread, so the callback may touch the UI. The reply
            // is not passed through CheckReceiveTcpString, so that check is left to the callback.
            tcpCallBack.receiveString(result);
            super.onPostExecute(result);
        }
    }
}

/*
 * Serves screenshots of one activity to TCP clients on a chosen port. startServer starts a
 * listener thread that opens the server socket and hands each accepted client to a ShareService
 * worker on a cached thread pool. Each worker reads one request string per round, has the
 * screenshot taken on the UI thread and writes the JPEG bytes back. The static activity set
 * through Constructor is shared by all workers and must be set before any of them can serve a
 * frame. stopServer clears both loop flags, interrupts the workers and closes the server socket,
 * which makes the pending accept throw and ends the listener.
 */
package lvz.cwisclient.sharescreen;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import lvz.library_cwistcp.cwistcp.TcpCommon;

/**
 * 共享屏幕服务，监听线程由 startServer 启动
 */
public class ShareScreenThread {
    /**
     * Static, so every server instance and every worker captures the same activity; while it is
     * null a worker keeps looping without reading its socket.
     */
    public static Activity gobalActivity;
    private String serverip = "127.0.0.1";
    private int serverport = 23000;
    private int outHeight = 600;

    /**
     * Holds every accepted client until its worker removes it on exit or on error.
     */
    private List<Socket> mList = new ArrayList<Socket>();
    private volatile ServerSocket server = null;
    private  ExecutorService mExecutorService = null;
    /**
     * isStartListening drives the accept loop and isService the per-client loops; stopServer
     * resets both.
     */
    private boolean isStartListening=false;
    private boolean isService=true;

    /**
     * 构造
     * @param port 服务端口号
     * @param screenHeight 截图高度，截图高于此值时按高度等比例缩放
     */
    public ShareScreenThread(int port, int screenHeight){
        serverport=port;
        outHeight = screenHeight;
    }

    /**
     * 关键的初始化函数，将当前运行activity传入
     * @param act 当前运行的activity
     */
    public static void Constructor(Activity act){
        gobalActivity = act;
    }


    public void stopServer() {
        try {
            isStartListening=false;
            isService=false;
            // The null checks cover a call made before the listener thread has created the pool or
            // the socket.
            if(mExecutorService!=null)
                mExecutorService.shutdownNow();
            if(server!=null)
                server.close();
        } catch (IOException e) { }
    }



    /**
     * 启动热点共享屏幕服务
     */
    public void startServer() {
        new Thread() {
            @Override
            public void run() {
                try {
                    isService=true;
                    isStartListening=true;
                    server = new ServerSocket(serverport);
                } catch (IOException e) {
                    isStartListening=false;
                }
                // The pool is created even when opening the socket failed; the accept loop then
                // never runs.
                mExecutorService = Executors.newCachedThreadPool();
                while (isStartListening) {
                    try {
                        // When stopServer closes the socket, accept throws and the catch below
                        // ends this loop.
                        Socket client = server.accept();
                        mList.add(client);
                        mExecutorService.execute(new ShareService(client));
                    } catch (IOException e) {
                        isStartListening = false;
                    }
                }
            }
        }.start();
    }

    public void Delay(int millisecond){
        // Sleeps in 100 ms steps and drops the remainder: Delay(250) runs two steps, 200 ms in
        // all.
        int i=millisecond / 100;
        while (i-- > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class ShareService implements Runnable {
        private Socket socket;
        InputStream in = null;
        OutputStream out = null;
        TcpCommon tcpCommon = new TcpCommon();

        public ShareService(Socket socket) {
            this.socket = socket;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            while(isService){

                try {
                    if(gobalActivity==null)
                        continue;

                    // A null reply makes equals throw, which reaches the catch below and closes
                    // the socket like a broken connection; any string other than exit counts as a
                    // request for one frame.
                    if(tcpCommon.ReceiveString(in).equals("exit") ||
                            socket.isOutputShutdown()){
                        mList.remove(socket);
                        in.close();
                        out.close();
                        socket.close();
                        break;
                    }
                    FutureTask<byte[]> screenBytes = new FutureTask<byte[]>(new Callable<byte[]>() {
                        @Override
                        public byte[] call() {
                            return TakeShotView
                                    .takeScreenShotTobytes(gobalActivity, outHeight);
                        }
                    });
                    gobalActivity.runOnUiThread(screenBytes);
                    // get waits until the UI thread has run the task; a failure inside the capture
                    // arrives here as an exception and closes this client.
                    tcpCommon.SendBytes(out, screenBytes.get());//截图在UI线程, 发送在本线程
                } catch (Exception e) {//连接已断开(未发"exit")或服务已停止: 关闭并移除该连接
                    mList.remove(socket);
                    try {
                        socket.close();
                    } catch (IOException e1) {
                    }
                    break;
                }
            }
        }
    }


}

/*
 * Sends a request and then a string payload to a TCP server on a background thread while the
 * calling thread polls for the result. StartSendTcpString builds an instance from a server ID and
 * request, runs it on a new thread and waits in WaitSendStringlength. run parks its thread in a
 * Looper while a worker thread does the socket exchange and quits that Looper at the end; a
 * watchdog thread counts down the timeout. The worker, watchdog and waiter communicate only
 * through the boolean flags and SendStringLens, and the payload is sent after the server answers
 * with the CanStartSendFile name.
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
import lvz.library_cwistcp.packet.QuestTypeName;

public class SendTcpString implements Runnable
{
	public String serverIP = "127.0.0.1";
	public int serverPort = 1088;
	/**
	 * Used for the waiter's poll count, the watchdog's countdown, and the socket read timeout
	 * after conversion to milliseconds.
	 */
	public int Timeout = 600;	//秒

	private String QuestMsg = "";	//要发送到服务器的请求报文
	private String SendString = "";	//要发送的字符串
	private int SendStringLens = 0;	//发送的字符串长度
	public boolean isNoNetwork = false;	//判断是否无网络
	boolean isSendTimeout = false;	//判断是否发送超时
	boolean isSendOver = false;	//判断发送是否成功
	boolean isAbortReceive = false;	//是否提前停止接收服务器的数据
	
	Thread readTimeoutCountThread = null; //超时计数线程
	
	TcpCommon tcpCommon = new TcpCommon();
	/**
	 * Held by run for the whole exchange; as an instance field it only excludes other runs of this
	 * same object.
	 */
	Lock lock = new ReentrantLock();

	public SendTcpString(String serverIP, int serverPort, String userQuestMsg, String sendString)
	{
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		this.QuestMsg = userQuestMsg;
		this.SendString = sendString;
	}
	
	//延时等待发送完成
	public static int StartSendTcpString(int ServerNameID, QuestMessage questMessage, boolean isUsingLan, String receiveFile, String sendString)
	{
		SendTcpString sendTcpString = CreateSendTcpString(ServerNameID, questMessage, isUsingLan, sendString);
		if (null == sendTcpString)
			return -1;
		
		new Thread(sendTcpString).start();	//启动发送线程
		
		// Blocks the caller; -1 means timeout, abort or failure, any other value is what the
		// payload send returned.
		return sendTcpString.WaitSendStringlength();	//返回发送的字符串长度
	}
	
	//提前终止接收服务器的数据
	public static void StopSendTcpString(SendTcpString sendTcpString)
	{
		// Both the waiter and the watchdog check this flag and stop at their next pass.
		sendTcpString.isAbortReceive = true;
		
		if (sendTcpString.readTimeoutCountThread.isAlive())
			sendTcpString.readTimeoutCountThread.interrupt();
	}
	
	private static SendTcpString CreateSendTcpString(int ServerNameID, QuestMessage questMessage, boolean isUsingLan, String sendString)
	{
		String serverIP = ServerIP.GetServerIP(ServerNameID, isUsingLan);
		int serverPort = ServerIP.GetServerPort(ServerNameID);
		SendTcpString sendTcpString = new SendTcpString(serverIP, serverPort, questMessage.PackQuestMessage(), sendString);
		return sendTcpString;
	}
	
	private int WaitSendStringlength()
	{
		int times = 0;

		// With the default 600 s this gives 6002 polls, about 600.2 s, just after the watchdog's
		// 600 s.
		if (false == isNoNetwork)
			times = Timeout * 10 + 2;	//计数，每秒钟进行10次
		else
			return -1;	//判断发送异常

		while (times-- > 0)
		{
			if (isSendTimeout || isAbortReceive || isNoNetwork)
				return -1;	//判断发送是否超时， Abort提前终止, 判断发送异常

			if (isSendOver)
				break;	//判断发送是否正确完成
			else
				ReceiveTcpString.Delay(100);	//每隔100ms延时
		}

		// Reached on completion or when polls run out; the value is whatever the other threads
		// stored last.
		return SendStringLens;
	}
	
	//计数超时的线程
	private void StartReadTimeoutCountThread()
	{
		readTimeoutCountThread = new Thread()
		{
			public void run()
			{	//计数，每秒钟进行5次
			    // The default 600 s gives 3000 ticks of 200 ms.
			    int times = Timeout * 5;
				while ( times-- > 0)
				{
					if (isSendOver) break;

					if (isAbortReceive || isNoNetwork)
					{
						SendStringLens = -1;
						break;
					}

					ReceiveTcpString.Delay(200);
				}

				// A finished countdown leaves times at -1 after the final post-decrement, which
				// marks a timeout and forces the result to -1.
				if (times <= 0)
				{
					isSendTimeout = true;
					SendStringLens = -1;
				}
			}
		};
		readTimeoutCountThread.start();	
	}
	
	public void run()	//线程的入口
	{
		try
		{
			// Initial failure value; only a successful payload send replaces it.
			SendStringLens = -1;
			lock.lock();	//同步锁
			// Looper.loop below blocks this thread until the worker's finally block quits the
			// looper, and only then is the lock released.
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			
			new Thread()
			{
				public void run()
				{
					try
					{
						// Cleared on the worker just before connecting, so results of an earlier
						// run on this instance do not leak in.
						isNoNetwork = false;	//重置变量
						isSendTimeout = false;
						isSendOver = false;
						isAbortReceive = false;	//重置提前结束标志
						
						StartSocketProcess(serverIP, serverPort, QuestMsg, SendString);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						looper.quit();
					}
				}
			}.start();

			Looper.loop();
			lock.unlock();	//关闭同步锁
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void StartSocketProcess(String serverip, int serverport, String questMsg, String sendString) throws UnknownHostException, IOException
	{
		Socket mysocket = null;
		try
		{
			// Started before the connect, so connecting counts toward the timeout too.
			StartReadTimeoutCountThread();	//启动超时计数线程
			
			mysocket = new Socket(serverip, serverport);
			
			//测试服务器是否可以连接
			if (false == mysocket.isConnected())
			{
				isNoNetwork = true;
				isAbortReceive = true;
			}
			
			mysocket.setSoTimeout(Timeout * 1000);	//设置读取超时
			
			InputStream in = mysocket.getInputStream();
			OutputStream out = mysocket.getOutputStream();
			
			// 简单检测报文格式是否合格
			String[] rec = questMsg.split(QuestMessage.SplitFields);
			// Returning here leaves isSendOver false, so the caller waits for the watchdog to flag
			// a timeout.
			if (rec.length != QuestMessage.Messagenum)
			    return;

			// Only the request is converted with MyBase64; the payload below is passed to
			// SendString as given.
			questMsg = MyBase64.ToMyBase64String(questMsg);
			tcpCommon.SendString(out, questMsg);	//将REQ发送给服务器
			
			String canSend = tcpCommon.ReceiveString(in);
			canSend = MyBase64.FromMyBase64String(canSend);
			// The string path waits for the same CanStartSendFile reply; any other reply skips the
			// send yet still marks completion, leaving the result at -1.
			if (QuestTypeName.CanStartSendFile.name().equals(canSend))	//如果服务器可以接收字符串
			{
				//发送字符串
				SendStringLens = tcpCommon.SendString(out, sendString);
			}
			
			isSendOver = true;	//字符串发送完成

			in.close();
			out.close();

			mysocket.close();
		}
		catch (Exception e)
		{
			// Any exception is passed to the waiter only through these flags.
			isNoNetwork = true;
			isAbortReceive = true;
		}
		finally
		{
			if (mysocket != null)
				mysocket.close();
		}
	}
}

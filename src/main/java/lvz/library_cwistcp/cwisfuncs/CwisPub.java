/*
 * Sends general requests to the ServerIP.CwisPub endpoint through a TcpOperator, covering time,
 * file and string uploads, permissions, versions, passwords, counts and config values. Every
 * public method fills m_questtype, and usually m_extend, of one shared QuestMessage, then packs
 * it. The packed message then either reads a string reply, saves a file reply, uploads a file or
 * string, or, in GzipReceiveString, reads gzip bytes and decompresses them. Fields written by one
 * call stay in the message, so methods that skip m_extend send whatever an earlier call left
 * there.
 */
package lvz.library_cwistcp.cwisfuncs;

import android.content.Context;

import java.io.IOException;

import lvz.library_cwistcp.cwistcp.TcpCommon;
import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.gziputils.GzipString;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

public class CwisPub {
	TcpOperator tcpOperator;
	QuestMessage _questMessage=null;
		
	public CwisPub(Context context,QuestMessage questMessage)
	{
		_questMessage=questMessage;
		tcpOperator=new TcpOperator(context, ServerIP.CwisPub);
	}
	
	private String ReceiveString()
	{
		return tcpOperator.TcpReceiveString(_questMessage.PackQuestMessage());
	}
	
	private int ReceiveFile(String saveFilename)
	{
		return tcpOperator.TcpReceiveFile(_questMessage.PackQuestMessage(), saveFilename);
	}
	
	// Result is the received byte count followed by the decompressed text (raw text if decompression fails)
	private String GzipReceiveString()
	{
		byte[] gzipbytes = tcpOperator.TcpReceiveBytes(_questMessage.PackQuestMessage());
		
		// The fallback text is the raw bytes decoded with the platform default charset; it is kept
		// when DecompressToString throws IOException, which is only logged, and a null array from
		// TcpReceiveBytes would throw here.
		String str=new String(gzipbytes, 0, gzipbytes.length);
		try {
			str = GzipString.DecompressToString(gzipbytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Example: 120 received gzip bytes that decompress to "abc" give "120abc".
		return gzipbytes.length+str;
	}
	
	public String SystemTimeMillisecond(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.SystemTimeMillisecond.name();
		_questMessage.m_extend=extend;
		return ReceiveString();
	}
	
	public int SendFile(String sendFilename)
	{
		// The file check runs before the message check, so a missing file yields -1 even when the
		// message is null, while an existing file with no message yields 0.
		if(!TcpCommon.ExistFile(sendFilename))
			return -1;			 
		if(_questMessage==null)
			return 0;
		_questMessage.m_questtype=QuestTypeName.SendFile.name();
		// The local path itself is what goes into m_extend.
		_questMessage.m_extend=sendFilename;
		return tcpOperator.TcpSendFile(_questMessage.PackQuestMessage(), sendFilename);
	}
	
	public int SendString(String sendString,String stringUsingType)
	{
		if(_questMessage==null||sendString.equals(""))
		{
			return 0;
		}
		_questMessage.m_questtype=QuestTypeName.SendString.name();
		// m_extend carries only the usage type; sendString is passed to TcpSendString separately
		// from the packed message.
		_questMessage.m_extend=stringUsingType;
		
		return tcpOperator.TcpSendString(_questMessage.PackQuestMessage(),sendString);
	}
	
	
	public String CanStartSendFile(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.CanStartSendFile.name();
		_questMessage.m_extend=extend;
		
		return ReceiveString();
	}
	
	public int ExtendPostYijian(String sendString)
	{
		// The quest type stays SendString and ExtendPostYijian's name rides only in m_extend as
		// the usage type; an empty sendString returns 0 with no request.
		return SendString(sendString, QuestTypeName.ExtendPostYijian.name());
	}
	
	
	
	
	
	public String PermissionByFunctionPercode(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.PermissionByFunctionPercode.name();
		_questMessage.m_extend=extend;
		
		return ReceiveString();
	}
	
	public String PermissionByPercode(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.PermissionByPercode.name();
		_questMessage.m_extend=extend;
		
		return ReceiveString();
	}
	
	public String RunProcedure(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.RunProcedure.name();
		_questMessage.m_extend=extend;
		
		return ReceiveString();
	}
	
	public String Picture(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.Picture.name();
		_questMessage.m_extend=extend;
		
		return ReceiveString();
	}
	
	public String ReturnBytes(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.ReturnBytes.name();
		_questMessage.m_extend=extend;
		
		return ReceiveString();
	}
	
	/**
	 * Sets only the quest type, so m_extend still holds the value from the previous call on this
	 * message.
	 */
	public String BaseInfo()
	{
		if(_questMessage==null)
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.BaseInfo.name();
		
		return ReceiveString();
	}
	
	public String Version()
	{
		if(_questMessage==null)
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.Version.name();
		
		return ReceiveString();
	}
	
	public String VersionNumber()
	{
		if(_questMessage==null)
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.VersionNumber.name();
		
		return ReceiveString();
	}
	
	public int DownLoadNewVersion(String softFilename)
	{
		if(_questMessage==null)
		{
			// Returns -1 for a missing message, unlike the 0 returned by the other int methods;
			// softFilename is the local save path and m_extend is left as it was.
			return -1;
		}
		_questMessage.m_questtype=QuestTypeName.DownLoadNewVersion.name();
		
		return ReceiveFile(softFilename);
	}
	
	public String GraduatorAdviceNotify(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.GraduatorAdviceNotify.name();
		_questMessage.m_extend=extend;
		
		return ReceiveString();
	}
	
	/**
	 * An empty extend is still sent here, and the reply goes through GzipReceiveString, so the
	 * result starts with the received byte count.
	 */
	public String TestGzipExample(String extend)
	{
		if(_questMessage==null)
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.TestGzipExample.name();
		_questMessage.m_extend=extend;
		return GzipReceiveString();
	}
	
	
	public String Validation()
	{
		if(_questMessage==null)
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.Validation.name();
		return ReceiveString();		
	}
	
	public String ChangePassword(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.ChangePassword.name();
		_questMessage.m_extend=extend;
		return ReceiveString();		
	}
	
	public String QueryCwisPasswd(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.QueryCwisPasswd.name();
		_questMessage.m_extend=extend;
		return ReceiveString();		
	}        
	
	public String CwisQuestLogCount(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.CwisQuestLogCount.name();
		_questMessage.m_extend=extend;
		return ReceiveString();
	}
	
	/**
	 * There is no empty check, so an empty extend is sent as is.
	 */
	public String CwisQuestCountToday(String extend)
	{
		if(_questMessage==null)
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.CwisQuestCountToday.name();
		_questMessage.m_extend=extend;
		return ReceiveString();
	}
	
	public String PubAppConfigValue(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.PubAppConfigValue.name();
		_questMessage.m_extend=extend;
		return ReceiveString();
	}
}

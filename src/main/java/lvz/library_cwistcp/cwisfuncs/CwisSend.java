/*
 * Targets the ServerIP.CwisSend endpoint with the same shared-QuestMessage pattern as the other
 * request classes: each call writes the request type and argument, packs the message, and either
 * reads a string reply or uploads a file or string through TcpOperator. SendString is the common
 * path for text uploads, and ExtendPostYijian reuses it with its own usage type.
 */
package lvz.library_cwistcp.cwisfuncs;

import android.content.Context;

import lvz.library_cwistcp.cwistcp.TcpCommon;
import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

public class CwisSend {
	
	TcpOperator tcpOperator;
	QuestMessage _questMessage=null;
		
	public CwisSend(Context context,QuestMessage questMessage)
	{
		_questMessage=questMessage;
		tcpOperator=new TcpOperator(context, ServerIP.CwisSend);
	}
	
	private String ReceiveString()
	{
		return tcpOperator.TcpReceiveString(_questMessage.PackQuestMessage());
	}
	
	private int ReceiveFile(String saveFilename)
	{
		return tcpOperator.TcpReceiveFile(_questMessage.PackQuestMessage(), saveFilename);
	}
	
	/**
	 * An empty extend is still sent here; only a null message short-circuits to "".
	 */
	public String SystemTimeMillisecond(String extend)
	{
		if(_questMessage==null)
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.SystemTimeMillisecond.name();
		_questMessage.m_extend=extend;
		return ReceiveString();
	}
	
	/**
	 * -1 means the file does not exist, which is checked first, and 0 means no message was
	 * supplied.
	 */
	public int SendFile(String sendFilename)
	{
		if(!TcpCommon.ExistFile(sendFilename))
			return -1;			 
		if(_questMessage==null)
			return 0;
		_questMessage.m_questtype=QuestTypeName.SendFile.name();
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
		// The text itself goes to TcpSendString apart from the message; m_extend only names its
		// usage.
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
		return SendString(sendString, QuestTypeName.ExtendPostYijian.name());
	}
		
	
	/**
	 * Accepts any extend, including an empty one, and stores a null extend without throwing.
	 */
	public String QueryYijian(String extend)
	{
		if(_questMessage==null)
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.QueryYijian.name();
		_questMessage.m_extend=extend;
		return ReceiveString();
	}
	
}

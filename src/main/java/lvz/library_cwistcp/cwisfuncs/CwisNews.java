/*
 * Wraps news and video requests to one server endpoint: each public method checks its input,
 * writes a request type and its argument into the shared QuestMessage, and hands the packed
 * message to a TcpOperator. String queries come back through ReceiveString, and picture or text
 * downloads come back through ReceiveFile, which names the local file to write. The message object
 * is kept by reference and changed on every call, so calls on one instance should run one after
 * another.
 */
package lvz.library_cwistcp.cwisfuncs;

import android.content.Context;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

public class CwisNews {
	TcpOperator tcpOperator;
	/**
	 * Null is allowed here; every public method then returns "" or 0 without contacting the
	 * server.
	 */
	QuestMessage _questMessage=null;
		
	public CwisNews(Context context,QuestMessage questMessage)
	{
		_questMessage=questMessage;
		// ServerIP.CwisNews picks the endpoint, and every request from this instance goes there.
		tcpOperator=new TcpOperator(context, ServerIP.CwisNews);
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
	 * A null neswID throws NullPointerException from equals, while an empty one returns "" with no
	 * request.
	 */
	public String NewsRecordFull(String neswID)
	{
		if(_questMessage==null||neswID.equals(""))
		{
			return "";
		}
		
		_questMessage.m_questtype=QuestTypeName.NewsRecordFull.name();
		_questMessage.m_extend=neswID;
		
		return ReceiveString();
	}

	public int NewsRecordPics(String picID,String picFilename)
	{
		if(_questMessage==null||picID.equals(""))
		{
			return 0;
		}
		_questMessage.m_questtype=QuestTypeName.NewsRecordPics.name();
		_questMessage.m_extend=picID;
		
		return ReceiveFile(picFilename);		
	}
	
	public String NewsRecordSimple(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.NewsRecordSimple.name();
		_questMessage.m_extend=extend;
		return ReceiveString();
	}
	
	public String NewsRecordTextBlob(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.NewsRecordTextBlob.name();
		_questMessage.m_extend=extend;
		return ReceiveString();		
	}
	
	/**
	 * Uses the same request type as the String overload above, but the reply is written to
	 * txtFilename and the int from TcpReceiveFile is returned; 0 is also returned for a missing
	 * message or an empty extend.
	 */
	public int NewsRecordTextBlob(String extend,String txtFilename)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return 0;
		}
		_questMessage.m_questtype=QuestTypeName.NewsRecordTextBlob.name();
		_questMessage.m_extend=extend;
		return ReceiveFile(txtFilename);		
	}
	
	public String NewsRecordByMine(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.NewsRecordByMine.name();
		_questMessage.m_extend=extend;
		
		return ReceiveString();
	}
	
	public String NewsRecordByClass(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.NewsRecordByClass.name();
		_questMessage.m_extend=extend;
		
		return ReceiveString();
	}
	
	public String NewsRecordByDepart(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.NewsRecordByDepart.name();
		_questMessage.m_extend=extend;
		
		return ReceiveString();
	}
	
	/**
	 * Both fields stay set after the call, so the message keeps this request type and argument
	 * until the next method overwrites them.
	 */
	public String VedioRecordList(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.VedioRecordList.name();
		_questMessage.m_extend=extend;		
		return ReceiveString();
	}
	
}

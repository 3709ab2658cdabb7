/*
 * Issues Tsg requests to the ServerIP.CwisTsg endpoint through a TcpOperator, reusing one
 * caller-supplied QuestMessage for every call. Each query method returns "" without any network
 * call when the message is null or its extend is empty. Otherwise it stores the request type and
 * extend in the message and returns the string reply. TsgCheckAllArrearage instead saves the reply
 * to a local file through ReceiveFile and returns its int result.
 */
package lvz.library_cwistcp.cwisfuncs;

import android.content.Context;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

public class CwisTsg {
	TcpOperator tcpOperator;
	QuestMessage _questMessage=null;
		
	/**
	 * The message is stored by reference, so the fields written here show up for any other holder
	 * of the same object.
	 */
	public CwisTsg(Context context,QuestMessage questMessage)
	{
		_questMessage=questMessage;
		tcpOperator=new TcpOperator(context, ServerIP.CwisTsg);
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
	 * extend is "percode,call number". Returns "" without a request on a missing message or empty
	 * extend.
	 */
	public String TsgRenewBook(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.TsgRenewBook.name();
		_questMessage.m_extend=extend;
		return ReceiveString();
	}
	
	/**
	 * A null extend throws NullPointerException from equals rather than returning "".
	 */
	public String TsgQueryPasswd(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.TsgQueryPasswd.name();
		_questMessage.m_extend=extend;
		return ReceiveString();		
	}
	
	public String TsgModifyPasswd(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.TsgModifyPasswd.name();
		_questMessage.m_extend=extend;
		return ReceiveString();		
	}
	
	public String TsgUserLibrarys(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.TsgUserLibrarys.name();
		_questMessage.m_extend=extend;
		return ReceiveString();				
	}
	
	public String TsgQueryBooks(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.TsgQueryBooks.name();
		_questMessage.m_extend=extend;
		return ReceiveString();						
	}
	
	public String TsgQueryXinshu(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.TsgQueryXinshu.name();
		_questMessage.m_extend=extend;
		return ReceiveString();
	}
	
	public String TsgCheckGraduatus(String extend)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return "";
		}
		_questMessage.m_questtype=QuestTypeName.TsgCheckGraduatus.name();
		_questMessage.m_extend=extend;
		return ReceiveString();						
	}

	/**
	 * Returns 0 without a request on a missing message or an empty extend; saveFilename is passed
	 * on unchecked and names where the reply is written.
	 */
	public int TsgCheckAllArrearage(String extend,String saveFilename)
	{
		if(_questMessage==null||extend.equals(""))
		{
			return 0;
		}
		_questMessage.m_questtype=QuestTypeName.TsgCheckAllArrearage.name();
		_questMessage.m_extend=extend;
	
		return ReceiveFile(saveFilename);		
	}
	
	
}

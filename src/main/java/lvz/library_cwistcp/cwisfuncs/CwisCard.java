/*
 * Client side of the card service. Every public query writes a request type and an extend payload
 * into the one QuestMessage given to the constructor, packs it and sends it through a TcpOperator
 * bound to ServerIP.CwisCard. String queries return the reply text, and file queries return the
 * received file's size in bytes. Guards return a default without any network call: an empty string
 * for most string queries, 0 for file queries, "0" for CardSqlExecute. Since the message is shared
 * and mutated, one instance handles one request at a time, and a field a method does not set keeps
 * the value from the previous call.
 */
package lvz.library_cwistcp.cwisfuncs;

import android.content.Context;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

/**
 * CwisCard接口
 * ReceiveString()  TCP接口 Receive 返回 String
 * ReceiveFile(filename) TCP接口 ReceiveFile 返回 int(文件大小)
 *
 */
public class CwisCard {

	/**
	 * Null when the caller passes none; every query then returns its default.
	 */
	QuestMessage _questMessage=null;
	public CwisCard(Context context,QuestMessage questMessage){
		_questMessage = questMessage;

		// context and ServerIP.CwisCard fix which server all requests of this instance go to.
		tcpOperator = new TcpOperator(context, ServerIP.CwisCard);
	}

	TcpOperator tcpOperator;

	private String ReceiveString(){
		// The message is packed at call time, so it carries the type and extend just written by
		// the calling query.
		return tcpOperator.TcpReceiveString(_questMessage.PackQuestMessage()) ;
	}

	/**
	 * saveFilename is passed straight to TcpOperator; the int returned is the file size as that
	 * method reports it.
	 */
	private int ReceiveFile(String saveFilename){
		return tcpOperator.TcpReceiveFile(_questMessage.PackQuestMessage(), saveFilename) ;
	}

    /**
     * ****************************************接口**********************************************
     */


	/**
	 * 用户登录校验
	 * @return String
	 */
	public String CardValidation(){ return  "false"; }


	/**
	 * 测试用，通用接口
	 * @param extend 扩展字段
	 * @return 返回结果
	 */
	public String CardNormalQuery(String extend){ return "false"; }

	/**
	 * 通用的数据查询，结果为字符串，
	 * @param questMessageName
	 * @param extend
	 * @return 返回结果为字符串
	 */
	public String CardNormalQueryForString(String questMessageName, String extend){
		// Unlike the named queries, the type is taken as a raw string, so any request type can be
		// sent; a null extend throws NullPointerException here instead of returning.
		if(_questMessage==null || extend.equals("")) return "";
		_questMessage.m_questtype=questMessageName;
		_questMessage.m_extend = extend;
		return ReceiveString();
	}


	/**
	 * 通用的数据查询，结果为文件
	 * @param questMessageName
	 * @param extend
	 * @param saveFilename
	 * @return  文件字节大小
	 */
	public int CardNormalQueryToFile(String questMessageName, String extend, String saveFilename){
		// Same as the string form, but the reply goes to saveFilename and its size is returned; 0
		// also means the guard rejected the call.
		if(_questMessage==null || extend.equals("")) return 0;
		_questMessage.m_questtype=questMessageName;
		_questMessage.m_extend = extend;
		return ReceiveFile(saveFilename);
	}


	/**
	 * 通用查询，返回文件
	 * @param extend
	 * @param saveFilename
	 * @return
	 */
	public int CardNormalQuery(String extend, String saveFilename){
		if(_questMessage==null || extend.equals("")) return 0;
		// The type is the enum constant's name, so it matches QuestTypeName.CardNormalQuery
		// exactly.
		_questMessage.m_questtype=QuestTypeName.CardNormalQuery.name();
		_questMessage.m_extend = extend;
		return ReceiveFile(saveFilename);
	}


	/**
	 * 数据执行
	 * @param sqlcmd
	 * @return 数据
	 */
	public String CardSqlExecute(String sqlcmd){
		// The default for an empty command is "0" rather than "", so callers compare against a
		// different value here.
		if(_questMessage==null || sqlcmd.equals("")) return "0";
		_questMessage.m_questtype=QuestTypeName.CardSqlExecute.name();
		_questMessage.m_extend = sqlcmd;
		return ReceiveString();
	}


	/**
	 * 用户挂失
	 * @param percode 用户编号
	 * @return 挂失结果
	 */
	public String CardLost(String percode){
		// The user code becomes the whole extend payload.
		if(_questMessage==null || percode.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardLost.name();
		_questMessage.m_extend = percode;
		return ReceiveString();
	}


	/**
	 * 用户激活
	 * @param percode
	 * @return
	 */
	public String CardActive(String percode){
		if(_questMessage==null || percode.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardActive.name();
		_questMessage.m_extend = percode;
		return ReceiveString();
	}


	/**
	 * 修改查询密码
	 *
	 * @param percode
	 * @return
	 */
	public String CardQueryPasswd(String percode){
		if(_questMessage==null || percode.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardQueryPasswd.name();
		_questMessage.m_extend = percode;
		return ReceiveString();
	}


	/**
	 * 修改消费密码
	 * @param percode
	 * @return
	 */
	public String CardPayPasswd(String percode){
		if(_questMessage==null || percode.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardPayPasswd.name();
		_questMessage.m_extend = percode;
		return ReceiveString();
	}

	/**
	 * 查询密码初始化
	 * @param percode
	 * @return
	 */
	public String CardInitQuerypasswd(String percode){
		if(_questMessage==null || percode.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardInitQuerypasswd.name();
		_questMessage.m_extend = percode;
		return ReceiveString();
	}


	/**
	 * 查询代金券统计
	 * @param percode
	 * @return
	 */
	public String CardVoucherStatistics(String percode){
		// Only the request type differs from the other percode queries; the reply text is returned
		// unchanged.
		if(_questMessage==null || percode.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardVoucherStatistics.name();
		_questMessage.m_extend = percode;
		return ReceiveString();
	}


	/**
	 * 查询分组消费统计表
	 * @param extend
	 * @return
	 */
	public String CardDealerGroupReport(String extend){
		if(_questMessage==null || extend.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardDealerGroupReport.name();
		_questMessage.m_extend = extend;
		return ReceiveString();
	}

	/**
	 * 查询消费统计表
	 * @param extend
	 * @return
	 */
	public String CardDealerReport(String extend){
		if(_questMessage==null || extend.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardDealerReport.name();
		_questMessage.m_extend = extend;
		return ReceiveString();
	}


	/**
	 * 查询用户简单信息
	 * @param percode
	 * @return
	 */
	public String CardUserSimpleInfo(String percode){
		if(_questMessage==null || percode.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardUserSimpleInfo.name();
		_questMessage.m_extend = percode;
		return ReceiveString();
	}

	/**
	 * 查询用户基本信息
	 * @param percode
	 * @return
	 */
	public String CardUserBaseInfo(String percode){
		if(_questMessage==null || percode.equals("")) return "";
		// Each query sends its own enum constant's name as the type, so renaming a constant
		// changes what the server receives.
		_questMessage.m_questtype= QuestTypeName.CardUserBaseInfo.name();
		_questMessage.m_extend = percode;
		return ReceiveString();
	}


	/**
	 * 查询用户图片
	 * @param percode
	 * @return
	 */
	public int CardUserPicture(String percode, String saveFilename){
		// Returns 0 without touching saveFilename when percode is empty.
		if(_questMessage==null || percode.equals("")) return 0;
		_questMessage.m_questtype=QuestTypeName.CardUserPicture.name();
		_questMessage.m_extend = percode;
		return ReceiveFile(saveFilename);
	}

	/**
	 * 查询用户的消费信息
	 * @param extend
	 * @return
	 */
	public String CardUserPayment(String extend){
		if(_questMessage==null || extend.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardUserPayment.name();
		_questMessage.m_extend = extend;
		return ReceiveString();
	}


	/**
	 * 根据名字信息查询用户基本信息
	 * @param accname
	 * @return
	 */
	public String CardQueryInfoByname(String accname){
		if(_questMessage==null || accname.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardQueryInfoByname.name();
		_questMessage.m_extend = accname;
		return ReceiveString();
	}

	/**
	 * 通过生日查询用户基本信息
	 * @param extend
	 * @return
	 */
	public String CardQueryBirthinfo(String extend){
		if(_questMessage==null || extend.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardQueryBirthinfo.name();
		_questMessage.m_extend = extend;
		return ReceiveString();
	}


	/**
	 * 查询所有补贴名
	 * @return
	 */
	public String CardDealerName(){
		// No extend is set, so whatever the previous query left in m_extend is packed along.
		if(_questMessage==null) return "";
		_questMessage.m_questtype=QuestTypeName.CardDealerName.name();
		return ReceiveString();
	}

	/**
	 * 查询毕业生
	 * @param percodes
	 * @return
	 */
	public String CardCheckGraduatus(String percodes){
		// percodes is sent as a single string; any list format is left to the caller and the
		// server.
		if(_questMessage==null || percodes.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardCheckGraduatus.name();
		_questMessage.m_extend = percodes;
		return ReceiveString();
	}

	/**
	 * 查询所有欠费
	 * @param percodes
	 * @return
	 */
	public int CardCheckAllArrearage(String percodes, String saveFilename){
		// Like CardUserPicture, the result is a byte count, and 0 also covers an empty percodes.
		if(_questMessage==null || percodes.equals("")) return 0;
		_questMessage.m_questtype=QuestTypeName.CardCheckAllArrearage.name();
		_questMessage.m_extend = percodes;
		return ReceiveFile(saveFilename);
	}

	/**
	 * 获得行政、教学检查团队信息
	 * @return
	 */
	public String CardXYAndDepnames(String extend){
		// No empty check here, so an empty extend is still sent to the server.
		if(_questMessage==null) return "";
		_questMessage.m_questtype=QuestTypeName.CardXYAndDepnames.name();
		_questMessage.m_extend = extend;
		return ReceiveString();
	}

	public String CardVouchersByDepname(String extend){
		// Empty extend is sent as it stands, as in CardXYAndDepnames.
		if(_questMessage==null) return "";
		_questMessage.m_questtype= QuestTypeName.CardVouchersByDepname.name();
		_questMessage.m_extend = extend;
		return ReceiveString();
	}

	public String CardUsersCountByClsname(String extend){
		if(_questMessage==null) return "";
		_questMessage.m_questtype= QuestTypeName.CardUsersCountByClsname.name();
		_questMessage.m_extend = extend;
		return ReceiveString();
	}

	// 刷卡统计 按小时 extend = StartCarddate + "," + EndCarddate
	public String CardOperateCountByHour(String extend){
		if(_questMessage==null || extend.equals("")) return "";
		_questMessage.m_questtype= QuestTypeName.CardOperateCountByHour.name();
		_questMessage.m_extend = extend;
		return ReceiveString();
	}

	// 刷卡统计 按日 extend = StartCarddate + "," + EndCarddate
	public String CardOperateCountByDay(String extend){
		// Same payload as the hourly count; only the request type differs.
		if(_questMessage==null || extend.equals("")) return "";
		_questMessage.m_questtype=QuestTypeName.CardOperateCountByDay.name();
		_questMessage.m_extend = extend;
		return ReceiveString();
	}

    //一卡通刷卡次数排名
    public String CardTimesSumCount(String extend){
        if(_questMessage==null || extend.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.CardTimesSumCount.name();
        _questMessage.m_extend = extend;
        return ReceiveString();
    }


	/**
	 * 一卡通消费项目统计
	 * @param extend
	 * @return
	 */
	public String CardCardFeenums(String extend){
		// Empty extend is allowed here too and goes out unchanged.
		if(_questMessage==null) return "";
		_questMessage.m_questtype=QuestTypeName.CardCardFeenums.name();
		_questMessage.m_extend = extend;
		return ReceiveString();
	}


    /**
     * 按日查询刷卡次数信息
     * @param extend
     * @return
     */
    public String CardIntradayExpenses(String extend){
        // An empty extend returns "" before any request is made.
        if(_questMessage==null || extend.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.CardIntradayExpenses.name();
        _questMessage.m_extend = extend;
        return ReceiveString();
    }
}

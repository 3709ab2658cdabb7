/*
 * Client side of the sign-in service, built the same way as the card client. Each query writes a
 * request type from QuestTypeName and an extend payload into the shared QuestMessage, then sends
 * the packed message through a TcpOperator bound to ServerIP.CwisDjtqd and returns the reply
 * string. A null message or an empty extend returns an empty string without contacting the server.
 * Queries without a parameter leave m_extend as the previous call set it.
 */
package lvz.library_cwistcp.cwisfuncs;

import android.content.Context;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

/**
 * CwisDjtqd接口
 * ReceiveString()  TCP接口 Receive 返回 String
 * ReceiveFile(filename) TCP接口 ReceiveFile 返回 int(文件大小)
 *
 */
public class CwisDjtqd {

	/**
	 * Null when none is given; every query then returns "".
	 */
	QuestMessage _questMessage=null;
	public CwisDjtqd(Context context,QuestMessage questMessage){
		_questMessage=  questMessage;

		// All requests of this instance go to the server chosen by ServerIP.CwisDjtqd.
		tcpOperator = new TcpOperator(context, ServerIP.CwisDjtqd);


	}

	TcpOperator tcpOperator;

	private String ReceiveString(){
		// Packed at call time, so it reflects the fields just set by the calling query.
		return tcpOperator.TcpReceiveString(_questMessage.PackQuestMessage()) ;
	}

	private int ReceiveFile(String saveFilename){
		return tcpOperator.TcpReceiveFile(_questMessage.PackQuestMessage(), saveFilename) ;
	}

    /**
     * ****************************************接口**********************************************
     */

    /**
     * 按课程id查询签到信息
     * @param extend  课程id
     * @return 签到信息
     */
    public String JtqdQueryWifiByCourse(String extend){
        // extend holds the course id; an empty id is rejected before any request.
        if(_questMessage==null || extend.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdQueryWifiByCourse.name();
        _questMessage.m_extend = extend;
        return ReceiveString();
    }


    /**
     * 按Wifi链接id查询课程信息
     * @param extend   Wifi链接id
     * @return 课程信息
     */
    public String JtqdQueryCourseByWifi(String extend){
        // The reverse of the previous lookup: a Wifi link id goes in and course data comes back.
        if(_questMessage==null || extend.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdQueryCourseByWifi.name();
        _questMessage.m_extend = extend;
        return ReceiveString();
    }

    /**
     * 按Wifi链接查询课程列表
     * @param extend  Wifi链接id
     * @return       课程列表
     */
    public String JtqdWifiCourse(String extend){
        if(_questMessage==null || extend.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdWifiCourse.name();
        _questMessage.m_extend = extend;
        return ReceiveString();
    }

    /**
     * 按课表id和教师名查询课程信息
     * @param extend  课表id+教师名
     * @return       课程信息
     */
    public String JtqdCountTimeWifiCourse(String extend){
        if(_questMessage==null || extend.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdCountTimeWifiCourse.name();
        _questMessage.m_extend = extend;
        return ReceiveString();
    }

    /**
     * 增加签到信息
     * @param extend   学生编号+课程id+签到状态+签到得分
     * @return 新增结果
     */
    public String JtqdAddWifiCourse(String extend){
        // The parts named in the doc comment are joined into extend by the caller; this method
        // sends it unchanged.
        if(_questMessage==null || extend.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdAddWifiCourse.name();
        _questMessage.m_extend = extend;
        return ReceiveString();
    }

    /**
     * 更新签到信息
     * @param extend  课程id+学生编号+签到状态+签到得分
     * @return 更新结果
     */
    public String JtqdUpdateWifiCourse(String extend){
        // The field order here starts with the course id, unlike the add request, so callers build
        // extend differently for each.
        if(_questMessage==null || extend.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdUpdateWifiCourse.name();
        _questMessage.m_extend = extend;
        return ReceiveString();
    }

    /**
     * 获取未上传签到信息
     * @return 未上传签到信息列表
     */
    public String JtqdQueryWifiCoursesUn(){
        // m_extend is not cleared, so the packed message still carries the previous query's
        // payload.
        if(_questMessage==null) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdQueryWifiCoursesUn.name();
        return ReceiveString();
    }

    /**
     * 按打卡编号获得教学班级和Wifi链接的对应信息
     * @param extend
     * @return 教学班级和Wifi链接的对应信息列表
     */
    public String JtqdQueryWifiLinks(String extend){
        if(_questMessage==null || extend.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdQueryWifiLinks.name();
        _questMessage.m_extend = extend;
        return ReceiveString();
    }

    /**
     * 获取职工基本信息表
     * @return 职工基本信息表
     */
    public String JtqdQueryJsmc(){
        // As above, only the type is written before sending.
        if(_questMessage==null) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdQueryJsmc.name();
        return ReceiveString();
    }

    /**
     * 获取课程类型信息表
     * @return 课程类型信息表
     */
    public String JtqdQueryKctype(){
        if(_questMessage==null) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdQueryKctype.name();
        return ReceiveString();
    }

    /**
     * 查询教师课表的信息
     * @param extend 教师名+学期
     * @return
     */
    public String JtqdQueryWifiCourses(String extend){
        // Teacher name and term travel together in the one extend string.
        if(_questMessage==null || extend.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdQueryWifiCourses.name();
        _questMessage.m_extend = extend;
        return ReceiveString();
    }

    /**
     * 查询教师按课程id查询签到统计信息
     * @param extend
     * @return 签到统计信息
     */
    public String JtqdQuerySigninByWificourse(String extend){
        if(_questMessage==null || extend.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdQuerySigninByWificourse.name();
        _questMessage.m_extend = extend;
        return ReceiveString();
    }


    /**
     * 查询学生签到的课程列表
     * @param percodes  学生编号
     * @return 课程列表
     */
    public String JtqdQueryWificourseByuser(String percodes){
        // A null percodes throws NullPointerException at the empty check rather than returning "".
        if(_questMessage==null || percodes.equals("")) return "";
        _questMessage.m_questtype=QuestTypeName.JtqdQueryWificourseByuser.name();
        _questMessage.m_extend = percodes;
        return ReceiveString();
    }



}

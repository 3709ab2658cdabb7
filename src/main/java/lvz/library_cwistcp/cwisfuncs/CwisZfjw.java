/*
 * Sends named queries to the server given by ServerIP.CwisZfjw and returns each reply as a string.
 * Each public query stamps a QuestTypeName onto the instance's shared QuestMessage and stores its
 * argument in m_extend. It then hands off to ReceiveString, which packs the message and calls the
 * TcpOperator made in the constructor. Because the message object is reused and never reset, both
 * fields must be written before packing, and calls on one instance should not overlap. A null
 * message, or an empty argument in every sending query but ZFQueryCengkeXYMC, returns "" without
 * contacting the server.
 */
package lvz.library_cwistcp.cwisfuncs;

import android.content.Context;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

// ====================================== CwisZfjw ==========================================
public class CwisZfjw {
    /**
     * Held by reference, so the caller's object sees the m_questtype and m_extend values each
     * query writes. Null is allowed and makes every sending query return "".
     */
    QuestMessage _questMessage=null;

    /**
     * One TcpOperator per instance, bound to a single server at construction and never replaced.
     */
    TcpOperator tcpOperator;

    public CwisZfjw(Context context,QuestMessage questMessage){
        _questMessage=questMessage;

        // Only the server differs from CwisTycw; message handling is the same.
        tcpOperator=new TcpOperator(context, ServerIP.CwisZfjw);

    }

    /**
     * Packs on each call, after the query has set the type and argument, so the bytes carry the
     * latest request. With a null message this would throw, which the guards in every caller
     * prevent.
     */
    private String ReceiveString(){
        return tcpOperator.TcpReceiveString(_questMessage.PackQuestMessage());

    }
    private int ReceiveFile(String localpath){
        return tcpOperator.TcpReceiveFile(_questMessage.PackQuestMessage(),localpath);
    }
    /**
     * Returns "false" at once; no request is built and extend is unused. ZFSqlExecute does the
     * same.
     */
    public String ZFNormalQuery(String extend) {
        return "false";
    }
    public String ZFSqlExecute(String extend){
        return "false";
    }
    public String ZFQueryKebiao(String xuehao){
        // A null xuehao passes the null-message test and then throws NullPointerException from
        // equals, while an empty one returns "".
        if (_questMessage== null || xuehao.equals("")) {
            return "";
        }
        // Example: ZFQueryKebiao("2019001") sends m_questtype "ZFQueryKebiao" with m_extend
        // "2019001".
        _questMessage.m_questtype=QuestTypeName.ZFQueryKebiao.name();
        _questMessage.m_extend=xuehao;
        return  ReceiveString();
    }
    public String ZFQueryJiaoshiRenke(String jiaoshiName) {
        if (_questMessage== null || jiaoshiName.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryJiaoshiRenke.name();
        _questMessage.m_extend=jiaoshiName;
        return  ReceiveString();
    }
    public String ZFQueryJiaoshiKebiaoByname(String jiaoshiName) {
        if (_questMessage== null || jiaoshiName.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryJiaoshiKebiaoByname.name();
        _questMessage.m_extend=jiaoshiName;
        return  ReceiveString();
    }
    public String ZFQueryXueshengChengji(String xuehao){
        if (_questMessage== null || xuehao.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryXueshengChengji.name();
        _questMessage.m_extend=xuehao;
        return  ReceiveString();
    }
    public String ZFQueryPasswd(String xuehao){
        if (_questMessage== null || xuehao.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryPasswd.name();
        _questMessage.m_extend=xuehao;
        return  ReceiveString();
    }
    /**
     * stringjson goes into m_extend unparsed; only emptiness is checked.
     */
    public String ZFInitQuerypasswd(String stringjson){
        if (_questMessage== null || stringjson.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFInitQuerypasswd.name();
        _questMessage.m_extend=stringjson;
        return  ReceiveString();
    }
    public String ZFXsAverageCjByXnxq(String xuehao){
        if (_questMessage== null || xuehao.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFXsAverageCjByXnxq.name();
        _questMessage.m_extend=xuehao;
        return  ReceiveString();
    }
    public String ZFXsAverageCjByXn(String xuehao){
        if (_questMessage== null || xuehao.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFXsAverageCjByXn.name();
        _questMessage.m_extend=xuehao;
        return  ReceiveString();
    }
    /**
     * From here the argument is a generic extend string, passed through with no check beyond
     * emptiness; its format is set by the caller.
     */
    public String ZFXsAverageCjByPm(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFXsAverageCjByPm.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFAllClassnames(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFAllClassnames.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFStudentsInClass(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFStudentsInClass.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFAverageListByClass(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFAverageListByClass.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFXsAllScores(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFXsAllScores.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFQxxsGradeAverage(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQxxsGradeAverage.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    /**
     * Takes the same kind of argument as ZFQueryKebiao but sets a distinct type, so the two go out
     * as different requests.
     */
    public String ZFQueryKebiaoByXnxq(String xuehao){
        if (_questMessage== null || xuehao.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryKebiaoByXnxq.name();
        _questMessage.m_extend=xuehao;
        return  ReceiveString();
    }
    public String ZFQueryXsxxByCourseXhhk(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryXsxxByCourseXhhk.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFQueryUserBaseInfos(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryUserBaseInfos.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    /**
     * The only sending query in this class that accepts an empty extend: it checks just the
     * message, and stores and sends "" or null as the argument.
     */
    public String ZFQueryCengkeXYMC(String extend){
        if (_questMessage== null ) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryCengkeXYMC.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFQueryCengkeXYKC(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryCengkeXYKC.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFQueryCengkeXYKCXX(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryCengkeXYKCXX.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFQueryCengkeToday(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryCengkeToday.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFQueryBjmcByXY(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryBjmcByXY.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFQueryKcmcByXn(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryKcmcByXn.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String ZFQueryKcmcByBjmc(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryKcmcByBjmc.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    /**
     * Last query, with the same guard, set, send order as the rest. Its type and extend stay in
     * the shared message after it returns, until the next call overwrites them.
     */
    public String ZFQueryStudentMultichart(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.ZFQueryStudentMultichart.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }

}
// ===================================== CwisZfjw END ========================================

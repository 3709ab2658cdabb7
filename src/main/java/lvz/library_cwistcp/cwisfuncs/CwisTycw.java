/*
 * Sends named queries to one server and returns each string reply. Every public query writes a
 * request type name and an argument into the single QuestMessage held by the instance. It then
 * calls ReceiveString, which packs that message and passes it to the TcpOperator made in the
 * constructor. The message is shared, mutable state that is never reset, so a query must write the
 * type and argument before packing, and one instance should carry one request at a time. A null
 * message returns "" with no network call, and so does an empty argument for most queries.
 */
package lvz.library_cwistcp.cwisfuncs;

import android.content.Context;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

// ====================================== CwisTycw ==========================================
public class CwisTycw  {

    /**
     * Shared request object, held by reference, so the caller's object sees each write to
     * m_questtype and m_extend. It may be null, because the constructor stores whatever it gets.
     * Every query method tests it before use.
     */
    QuestMessage _questMessage=null;



    /**
     * Created once per instance and never replaced, so every request from this instance goes
     * through the same operator and endpoint.
     */
    TcpOperator tcpOperator;

    /**
     * Stores questMessage without a null check; the guards in the query methods handle a null
     * message later.
     */
    public CwisTycw(Context context,QuestMessage questMessage){
        _questMessage=questMessage;

        // Only the server differs from CwisZfjw; packing and sending work the same in both classes.
        tcpOperator=new TcpOperator(context, ServerIP.CwisTycw);

    }
    /**
     * Packs the message as it stands when called and returns the reply from TcpReceiveString.
     * Callers must set m_questtype and m_extend first, because packing earlier would send the
     * previous call's values. It dereferences _questMessage directly, which is why each public
     * method checks for null before calling it.
     */
    private String ReceiveString(){
        return tcpOperator.TcpReceiveString(_questMessage.PackQuestMessage());

    }
    private int ReceiveFile(String localpath){
        return tcpOperator.TcpReceiveFile(_questMessage.PackQuestMessage(),localpath);
    }
    /**
     * Returns the literal "false" at once, without building a request, and ignores extend;
     * TYSqlExecute below behaves the same way.
     */
    public String TYNormalQuery(String extend) {
        return "false";
    }
    public String TYSqlExecute(String extend){
        return "false";
    }

    /**
     * Sets only the type. m_extend keeps whatever the previous query or the caller left there, so
     * that value goes out with this request.
     */
    public String TYValidation(){
        if (_questMessage== null) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYValidation.name();
        return  ReceiveString();
    }
    public String TYQueryCWBS(String xuegonghao) {
        // The null-message test runs first and short-circuits. If the message is non-null but
        // xuegonghao is null, equals throws NullPointerException instead of returning "".
        if (_questMessage== null || xuegonghao.equals("")) {
            return "";
        }
        // name() yields the enum constant's identifier, so m_questtype becomes the string
        // "TYQueryCWBS".
        _questMessage.m_questtype=QuestTypeName.TYQueryCWBS.name();
        _questMessage.m_extend= xuegonghao;
        return  ReceiveString();
    }

    /**
     * The type comes straight from the caller's typename, unchecked, so any string is sent as
     * m_questtype, including one that is no QuestTypeName constant. Only extend is tested for
     * emptiness.
     */
    public String TYNormalQueryForString(String typename,String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=typename;
        _questMessage.m_extend= extend;
        return  ReceiveString();
    }
    public String TYQueryFD(String gonghao){
        if (_questMessage== null || gonghao.equals("")) {
            return "";
        }
        // Example: for gonghao "1001" the message leaves with m_questtype "TYQueryFD" and m_extend
        // "1001". TYQueryFDSF below follows the same steps with sfzhm.
        _questMessage.m_questtype=QuestTypeName.TYQueryFD.name();
        _questMessage.m_extend= gonghao;
        return  ReceiveString();
    }

    public String TYQueryFDSF(String sfzhm) {
        if (_questMessage== null || sfzhm.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYQueryFDSF.name();
        _questMessage.m_extend= sfzhm;
        return  ReceiveString();
    }

    public String TYQueryGZ1(String gonghao) {
        if (_questMessage== null || gonghao.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYQueryGZ1.name();
        _questMessage.m_extend= gonghao;
        return  ReceiveString();
    }

    /**
     * Returns whatever string TcpReceiveString yields for this request; the reply is not checked
     * or decoded here.
     */
    public String TYQueryPasswd(String gonghao) {
        if (_questMessage== null || gonghao.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYQueryPasswd.name();
        _questMessage.m_extend= gonghao;
        return  ReceiveString();
    }

    /**
     * The whole argument goes into m_extend unchanged, with no splitting or encoding, so any
     * format the request needs is the caller's job.
     */
    public String TYModifyPasswd(String extend) {
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYModifyPasswd.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }

    /**
     * Passes xlsname through as m_extend. This method and the next four, through
     * TYQueryPrjAmtDetail, differ only in the type they set.
     */
    public String TYQueryMonthSalary(String xlsname) {
        if (_questMessage== null || xlsname.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYQueryMonthSalary.name();
        _questMessage.m_extend=xlsname;
        return  ReceiveString();
    }

    public String TYQueryYearSalary(String xlsname) {
        if (_questMessage== null || xlsname.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYQueryYearSalary.name();
        _questMessage.m_extend=xlsname;
        return  ReceiveString();
    }

    public String TYQueryPrjbudget(String xlsname) {
        if (_questMessage== null || xlsname.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYQueryPrjbudget.name();
        _questMessage.m_extend=xlsname;
        return  ReceiveString();
    }

    public String TYQueryPrjinfo(String xlsname) {
        if (_questMessage== null || xlsname.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYQueryPrjinfo.name();
        _questMessage.m_extend=xlsname;
        return  ReceiveString();
    }

    public String TYQueryPrjAmtDetail(String xlsname) {
        if (_questMessage== null || xlsname.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYQueryPrjAmtDetail.name();
        _questMessage.m_extend=xlsname;
        return  ReceiveString();
    }

    public String TYQueryXuefei(String xuegonghao) {
        if (_questMessage== null || xuegonghao.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYQueryXuefei.name();
        _questMessage.m_extend=xuegonghao;
        return  ReceiveString();
    }

    /**
     * stringjson is sent as-is. It is only checked for being empty, not parsed, so malformed text
     * still goes out.
     */
    public String TYCheckGraduatus(String stringjson) {
        if (_questMessage== null || stringjson.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYCheckGraduatus.name();
        _questMessage.m_extend=stringjson;
        return  ReceiveString();
    }

    /**
     * Takes the same argument as TYCheckAllGraduatusCreditHourFee but sets a different type. Each
     * call replaces the other's type in the shared message.
     */
    public String TYCheckGraduatusCreditHourFee(String xuegonghao) {
        if (_questMessage== null || xuegonghao.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYCheckGraduatusCreditHourFee.name();
        _questMessage.m_extend=xuegonghao;
        return  ReceiveString();
    }

    public String TyCheckAllArrearage(String xuegonghao) {
        if (_questMessage== null || xuegonghao.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TyCheckAllArrearage.name();
        _questMessage.m_extend=xuegonghao;
        return  ReceiveString();
    }

    public String TYCheckAllGraduatusCreditHourFee(String xuegonghao) {
        if (_questMessage== null || xuegonghao.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYCheckAllGraduatusCreditHourFee.name();
        _questMessage.m_extend=xuegonghao;
        return  ReceiveString();
    }
    /**
     * From here on each method takes a generic extend string and follows the same order:
     * null/empty guard, set type, set extend, then pack and receive.
     */
    public String TYSalarySubtotalByMonth(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYSalarySubtotalByMonth.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYSalarySubtotaGatherByYear(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYSalarySubtotaGatherByYear.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYSalarySubtotaAverageByYear(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYSalarySubtotaAverageByYear.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYSalarySubsectionStatisticByYear(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYSalarySubsectionStatisticByYear.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYSalaryAllMemberByYear(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYSalaryAllMemberByYear.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYFinanceThreePublicSubsectionByYear(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYFinanceThreePublicSubsectionByYear.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYFinanceThreePublicSubsectionByMonth(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYFinanceThreePublicSubsectionByMonth.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYFinanceThreePublicByMonth(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYFinanceThreePublicByMonth.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYFinanceThreePublicByDepart(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYFinanceThreePublicByDepart.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYFinanceThreePublicBySubsection(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYFinanceThreePublicBySubsection.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYStudentAttrCountByYear(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYStudentAttrCountByYear.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    /**
     * Only the null-message check guards this call, so an empty extend is accepted and sent as "".
     * A null extend is stored as null instead of throwing. TYStudentCountAmtByYear below behaves
     * the same way.
     */
    public String TYStudentAttrsList(String extend){
        if (_questMessage== null ) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYStudentAttrsList.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYStudentCountByAttrName(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYStudentCountByAttrName.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYStudentCountAmtByYear(String extend){
        if (_questMessage== null) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYStudentCountAmtByYear.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    public String TYTeacherLoanValueByDate(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYTeacherLoanValueByDate.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
    /**
     * Last query here. A null message or empty extend returns "" before any TcpOperator call, so
     * rejected input never opens a connection.
     */
    public String TYIntradayExpenses(String extend){
        if (_questMessage== null || extend.equals("")) {
            return "";
        }
        _questMessage.m_questtype=QuestTypeName.TYIntradayExpenses.name();
        _questMessage.m_extend=extend;
        return  ReceiveString();
    }
}
// =========================================== CwisTycw END =====================================

// Stand-in for the campus servers: the quest types of issue 7: salary, projects, loans, graduation status.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

import static lvz.standin.Quest.extend;
import static lvz.standin.Quest.rows;
import static lvz.standin.Quest.values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;
import lvz.standin.Quest.Kind;

class QuestsFinance {

    static void Add() {
        // ---- server 2 CwisTycw: salary (server-protocol.md #38, #39) ----

        // extend = yyyy,yyyyMM,percode; reply "<expr> as <label>" lines ▓ amounts
        Quests.add(QuestTypeName.TYQueryMonthSalary, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT i.expr || ' as ' || i.label, CASE WHEN s.amount = 0 THEN '0' ELSE CAST(s.amount AS VARCHAR) END"
                        + " FROM fin_salary s JOIN fin_salary_items i ON i.item_no = s.item_no"
                        + " WHERE s.percode = ? AND s.yyyymm = ? ORDER BY i.item_no",
                (q, u) -> values(extend(q)[2], extend(q)[1]),
                labelsAndValues("false"));

        // the year's totals per item
        Quests.add(QuestTypeName.TYQueryYearSalary, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT 'sum(' || i.expr || ') as ' || i.label,"
                        + " CASE WHEN SUM(s.amount) = 0 THEN '0' ELSE CAST(SUM(s.amount) AS VARCHAR) END"
                        + " FROM fin_salary s JOIN fin_salary_items i ON i.item_no = s.item_no"
                        + " WHERE s.percode = ? AND LEFT(s.yyyymm, 4) = ? GROUP BY i.item_no, i.expr, i.label ORDER BY i.item_no",
                (q, u) -> values(extend(q)[2], extend(q)[0]),
                labelsAndValues("false"));

        // ---- projects and tuition (#34-#37) ----

        // extend = year,percode: the projects running that year
        Quests.add(QuestTypeName.TYQueryPrjinfo, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT category, source, leader, prj_code, balance, prj_name, percode, valid FROM fin_projects"
                        + " WHERE percode = ? AND ? BETWEEN start_year AND end_year ORDER BY prj_code",
                (q, u) -> values(extend(q)[1], extend(q)[0]),
                rows(""));

        // extend = school year,student number: 年份, 姓名, 学号, 项目, 应缴, 已缴, 减免, 欠缴
        Quests.add(QuestTypeName.TYQueryXuefei, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT t.school_year, s.xm, t.xh, t.item, t.due, t.paid, t.relief, t.due - t.paid - t.relief"
                        + " FROM fin_tuition t JOIN jw_students s ON s.xh = t.xh WHERE t.school_year = ? AND t.xh = ? ORDER BY t.item",
                (q, u) -> values(extend(q)[0], extend(q)[1]),
                rows(""));

        // extend = year,projcode,page,lines: 序号, 项目号, 限额名称, 控制, 预算额, 执行额, 可用额, 进度
        Quests.add(QuestTypeName.TYQueryPrjbudget, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT ROW_NUMBER() OVER (ORDER BY line_no), prj_code, quota_name, control, budget, spent, budget - spent,"
                        + " CAST(ROUND(spent * 100 / budget) AS INT) || '%' FROM fin_prj_budget"
                        + " WHERE fin_year = ? AND prj_code = ? ORDER BY line_no LIMIT ? OFFSET ?",
                (q, u) -> page(extend(q)),
                rows(""));

        // same extend: 序号, 日期, 项目代码, 经办人, 项目名称, 金额, 内容, 科目
        Quests.add(QuestTypeName.TYQueryPrjAmtDetail, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT ROW_NUMBER() OVER (ORDER BY d.pay_date, d.id), d.pay_date, d.prj_code, d.handler, p.prj_name,"
                        + " d.amount, d.content, d.subject FROM fin_prj_detail d JOIN fin_projects p ON p.prj_code = d.prj_code"
                        + " WHERE YEAR(d.pay_date) = ? AND d.prj_code = ? ORDER BY d.pay_date, d.id LIMIT ? OFFSET ?",
                (q, u) -> page(extend(q)),
                rows(""));

        // ---- loans (#40): extend = the person's name; note ▓ rows, loans made up to today ----
        Quests.add(QuestTypeName.TYTeacherLoanValueByDate, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT '截至' || CURRENT_DATE || '共' || COUNT(*) OVER () || '笔借款, 合计' || SUM(l.amount) OVER () || '元',"
                        + " l.voucher, l.handler, l.amount, l.summary, l.prj_code, p.prj_name, p.leader"
                        + " FROM fin_loans l JOIN fin_projects p ON p.prj_code = l.prj_code"
                        + " WHERE l.handler = ? AND l.loan_date <= CURRENT_DATE ORDER BY l.loan_date",
                (q, u) -> values(q.m_extend),
                noteAndRows("false"));

        // ---- graduation status (#25, #41, #42, #62, #63, #79, #9): extend = "xh1,xh2,..." ----

        // 学号, 姓名, 班级, 状态, 学杂费未交金额 of the students owing other fees than 学分费
        Quests.add(QuestTypeName.TYCheckGraduatus, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT t.xh, s.xm, s.bjmc, '欠学杂费', SUM(t.due - t.paid - t.relief)"
                        + " FROM fin_tuition t JOIN jw_students s ON s.xh = t.xh"
                        + " WHERE t.item <> '学分费' AND " + InXhs("t.xh")
                        + " GROUP BY t.xh, s.xm, s.bjmc HAVING SUM(t.due - t.paid - t.relief) > 0 ORDER BY t.xh",
                (q, u) -> values(q.m_extend),
                rows(""));

        // the same for 学分费
        Quests.add(QuestTypeName.TYCheckGraduatusCreditHourFee, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT t.xh, s.xm, s.bjmc, '欠学分费', SUM(t.due - t.paid - t.relief)"
                        + " FROM fin_tuition t JOIN jw_students s ON s.xh = t.xh"
                        + " WHERE t.item = '学分费' AND " + InXhs("t.xh")
                        + " GROUP BY t.xh, s.xm, s.bjmc HAVING SUM(t.due - t.paid - t.relief) > 0 ORDER BY t.xh",
                (q, u) -> values(q.m_extend),
                rows(""));

        // server 1 CwisCard: 学号, 姓名, 班级, 状态, 主钱包余额, 医疗钱包余额 (card area's server)
        Quests.add(QuestTypeName.CardCheckGraduatus, ServerIP.CwisCard, Kind.TEXT,
                "SELECT g.xh, s.xm, s.bjmc, g.status, g.value1, g.value2 FROM fin_grad_status g JOIN jw_students s ON s.xh = g.xh"
                        + " WHERE g.sys = 'card' AND " + InXhs("g.xh") + " ORDER BY g.xh",
                (q, u) -> values(q.m_extend),
                rows(""));

        // server 4 CwisTsg: 学号, 姓名, 班级, 状态, 未还册数, 超期或罚没金额 (library area's server)
        Quests.add(QuestTypeName.TsgCheckGraduatus, ServerIP.CwisTsg, Kind.TEXT,
                "SELECT g.xh, s.xm, s.bjmc, g.status, g.value1, g.value2 FROM fin_grad_status g JOIN jw_students s ON s.xh = g.xh"
                        + " WHERE g.sys = 'tsg' AND " + InXhs("g.xh") + " ORDER BY g.xh",
                (q, u) -> values(q.m_extend),
                rows(""));

        // server 0 CwisPub: free text (the client sends the literal "extend")
        Quests.add(QuestTypeName.GraduatorAdviceNotify, ServerIP.CwisPub, Kind.TEXT,
                "SELECT advice FROM fin_grad_advice ORDER BY id",
                (q, u) -> values(),
                rows(""));
    }

    /** column is one of the student numbers "xh1,xh2,..." of the request. */
    static String InXhs(String column) {
        return "',' || ? || ',' LIKE '%,' || " + column + " || ',%'";
    }

    /** year, code, then LIMIT lines OFFSET page*lines from "year,code,page,lines". */
    static Object[] page(String[] e) {
        int lines = Integer.parseInt(e[3]);
        return values(e[0], e[1], lines, Integer.parseInt(e[2]) * lines);
    }

    /** Column 0 of every row as "\r\n" lines, "▓", column 1 of every row joined by "～". */
    static Quest.Reply labelsAndValues(String none) {
        return (q, r) -> {
            if (r.rows.isEmpty())
                return none;
            List<String> labels = new ArrayList<String>(), amounts = new ArrayList<String>();
            for (String[] row : r.rows) {
                labels.add(row[0]);
                amounts.add(row[1]);
            }
            return String.join(QuestMessage.SplitRows, labels) + QuestMessage.SplitGroups
                    + String.join(QuestMessage.SplitFields, amounts);
        };
    }

    /** Row 0's column 0 (the note), "▓", the other columns of every row as rows. */
    static Quest.Reply noteAndRows(String none) {
        return (q, r) -> {
            if (r.rows.isEmpty())
                return none;
            List<String> lines = new ArrayList<String>();
            for (String[] row : r.rows)
                lines.add(String.join(QuestMessage.SplitFields, Arrays.copyOfRange(row, 1, row.length)));
            return r.rows.get(0)[0] + QuestMessage.SplitGroups + String.join(QuestMessage.SplitRows, lines);
        };
    }
}

// Stand-in for the campus servers: the quest types of issue 11: data analysis and the chart screens.
// Registered from Quests; tables and rows in schema-charts.sql / data-charts.sql beside this file.
package lvz.standin;

import static lvz.standin.Quest.extend;
import static lvz.standin.Quest.rows;
import static lvz.standin.Quest.values;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;
import lvz.standin.Quest.Kind;

class QuestsCharts {
    static void Add() {
        // ---- server 0 CwisPub: request log (CwisQuestLogMultichart) ----

        // extend = days: day～connections～visitors of the last days
        Quests.add(QuestTypeName.CwisQuestLogCount, ServerIP.CwisPub, Kind.TEXT,
                """
                SELECT FORMATDATETIME(qtime, 'yyyy-MM-dd') d, COUNT(*), COUNT(DISTINCT percode) FROM chart_questlog
                WHERE qtime >= DATEADD(DAY, 1 - ?, CURRENT_DATE) GROUP BY d ORDER BY d""",
                (q, u) -> values(Integer.valueOf(q.m_extend)),
                rows("false"));

        // today's connections and visitors, one line each
        Quests.add(QuestTypeName.CwisQuestCountToday, ServerIP.CwisPub, Kind.TEXT,
                """
                SELECT '1', '连接次数', CAST(COUNT(*) AS VARCHAR) FROM chart_questlog WHERE CAST(qtime AS DATE) = CURRENT_DATE
                UNION ALL
                SELECT '2', '访问人数', CAST(COUNT(DISTINCT percode) AS VARCHAR) FROM chart_questlog WHERE CAST(qtime AS DATE) = CURRENT_DATE
                ORDER BY 1""",
                (q, u) -> values(),
                keyed("false"));

        // ---- server 1 CwisCard: card charts (CardDataMultichart and its menu) ----

        // seq～category～card holders
        Quests.add(QuestTypeName.CardUsersCountByClsname, ServerIP.CwisCard, Kind.TEXT,
                "SELECT ROW_NUMBER() OVER (ORDER BY clsname), clsname, COUNT(*) FROM chart_card_holder GROUP BY clsname ORDER BY clsname",
                (q, u) -> values(),
                rows("false"));

        // extend "": college～classes; extend = college: seq～class～department number
        Quests.add(QuestTypeName.CardXYAndDepnames, ServerIP.CwisCard, Kind.TEXT,
                """
                SELECT xueyuan, xueyuan, CAST(COUNT(DISTINCT depnum) AS VARCHAR), NULL FROM chart_card_holder
                WHERE ?1 = '' AND banji <> '' GROUP BY xueyuan
                UNION ALL
                SELECT depnum, CAST(ROW_NUMBER() OVER (ORDER BY depnum) AS VARCHAR), banji, depnum
                FROM (SELECT DISTINCT banji, depnum FROM chart_card_holder WHERE xueyuan = ?1 AND banji <> '') c
                ORDER BY 1""",
                (q, u) -> values(q.m_extend),
                keyed(""));

        // extend = department number: college～department～class▓name～recharged amount per member
        Quests.add(QuestTypeName.CardVouchersByDepname, ServerIP.CwisCard, Kind.TEXT,
                """
                SELECT '0', '0', xueyuan, depnum, banji FROM chart_card_holder WHERE depnum = ?1 GROUP BY xueyuan, depnum, banji
                UNION ALL
                SELECT '1' || h.accnum, '1', h.name, CAST(COALESCE(SUM(t.amount), 0) AS VARCHAR), NULL
                FROM chart_card_holder h LEFT JOIN chart_card_trade t ON t.accnum = h.accnum
                    AND t.feenum IN (SELECT feenum FROM chart_card_feetype WHERE recharge = 1)
                WHERE h.depnum = ?1 GROUP BY h.accnum, h.name
                ORDER BY 1""",
                (q, u) -> values(q.m_extend),
                grouped("false"));

        // extend = ops,1,days[,dealer],180 (ops "|"-joined fee numbers): day～count～amount
        Quests.add(QuestTypeName.CardOperateCountByDay, ServerIP.CwisCard, Kind.TEXT,
                OperateCount("FORMATDATETIME(ttime, 'yyyy-MM-dd')"),
                (q, u) -> {
                    String[] e = extend(q);
                    return values("|" + e[0] + "|", Integer.valueOf(e[2]), e.length >= 5 ? e[3] : "");
                },
                rows("false"));

        // extend = ops,1[,days,dealer]: hour～count～amount (last 31 days unless given)
        Quests.add(QuestTypeName.CardOperateCountByHour, ServerIP.CwisCard, Kind.TEXT,
                OperateCount("LPAD(CAST(HOUR(ttime) AS VARCHAR), 2, '0') || ':00'"),
                (q, u) -> {
                    String[] e = extend(q);
                    return values("|" + e[0] + "|", e.length >= 3 ? Integer.valueOf(e[2]) : 31, e.length >= 4 ? e[3] : "");
                },
                rows("false"));

        // CardDealerName (the dealer spinner) is QuestsCard's, on card_dealers

        // feenum～fee name
        Quests.add(QuestTypeName.CardCardFeenums, ServerIP.CwisCard, Kind.TEXT,
                "SELECT feenum, name FROM chart_card_feetype ORDER BY feenum",
                (q, u) -> values(),
                rows(""));

        // extend = feenum (today's totals), feenum,days (last days), feenum,date,0 (totals of the
        // date) or feenum,date,days (days up to the date): date～count～amount
        Quests.add(QuestTypeName.CardTimesSumCount, ServerIP.CwisCard, Kind.TEXT,
                """
                SELECT CAST(?2 AS VARCHAR), CAST(COUNT(*) AS VARCHAR), CAST(COALESCE(SUM(amount), 0) AS VARCHAR) FROM chart_card_trade
                WHERE CAST(feenum AS VARCHAR) = ?1 AND CAST(ttime AS DATE) = CAST(?2 AS DATE) HAVING ?3 = 0
                UNION ALL
                SELECT FORMATDATETIME(ttime, 'yyyy-MM-dd') d, CAST(COUNT(*) AS VARCHAR), CAST(SUM(amount) AS VARCHAR) FROM chart_card_trade
                WHERE ?3 > 0 AND CAST(feenum AS VARCHAR) = ?1 AND CAST(ttime AS DATE) <= CAST(?2 AS DATE)
                    AND CAST(ttime AS DATE) > DATEADD(DAY, -?3, CAST(?2 AS DATE)) GROUP BY d
                ORDER BY 1""",
                (q, u) -> {
                    String[] e = extend(q);
                    String today = LocalDate.now().toString();
                    if (e.length == 1)
                        return values(e[0], today, 0);
                    if (e.length == 2)
                        return values(e[0], today, Integer.valueOf(e[1]));
                    return values(e[0], e[1], Integer.valueOf(e[2]));
                },
                rows("false"));

        // ---- server 2 CwisTycw: salaries, "three public" expenses, student fees ----

        // extend = year,item,sum|average: name～value per member, then a total line
        Quests.add(QuestTypeName.TYSalaryAllMemberByYear, ServerIP.CwisTycw, Kind.TEXT,
                """
                SELECT '0' || percode, accname, CAST(CASE WHEN ?3 = 'average' THEN ROUND(AVG(amount), 2) ELSE SUM(amount) END AS VARCHAR)
                FROM chart_salary_item WHERE CAST(syear AS VARCHAR) = ?1 AND item = ?2 GROUP BY percode, accname
                UNION ALL
                SELECT '1', '合计', CAST(CASE WHEN ?3 = 'average' THEN ROUND(AVG(amount), 2) ELSE SUM(amount) END AS VARCHAR)
                FROM chart_salary_item WHERE CAST(syear AS VARCHAR) = ?1 AND item = ?2 HAVING COUNT(*) > 0
                ORDER BY 1""",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[0], e[1], e[2]);
                },
                keyed("false"));

        // extend = year,item,sum|average: band～members whose total (or monthly average) falls in
        // it, in units of chart_salary_band, then a total line
        Quests.add(QuestTypeName.TYSalarySubsectionStatisticByYear, ServerIP.CwisTycw, Kind.TEXT,
                """
                SELECT CAST(1000000 + b AS VARCHAR), CAST(b AS VARCHAR) || '-' || CAST(b + 1 AS VARCHAR), CAST(COUNT(*) AS VARCHAR)
                FROM (SELECT CAST(FLOOR(CASE WHEN ?3 = 'average' THEN AVG(s.amount) ELSE SUM(s.amount) END / u.band_size) AS INT) b
                      FROM chart_salary_item s JOIN chart_salary_band u ON u.item = s.item AND u.mode = ?3
                      WHERE CAST(s.syear AS VARCHAR) = ?1 AND s.item = ?2 GROUP BY s.percode, u.band_size) p
                GROUP BY b
                UNION ALL
                SELECT '9999999', '合计', CAST(COUNT(DISTINCT percode) AS VARCHAR) FROM chart_salary_item
                WHERE CAST(syear AS VARCHAR) = ?1 AND item = ?2 HAVING COUNT(*) > 0
                ORDER BY 1""",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[0], e[1], e[2]);
                },
                keyed("false"));

        // extend = year,percode: school monthly average, the person's months, then the item names
        Quests.add(QuestTypeName.TYSalarySubtotaAverageByYear, ServerIP.CwisTycw, Kind.TEXT,
                """
                SELECT '0', CAST(?1 AS VARCHAR), '全校', '月均', CAST(ROUND(AVG(jiben), 2) AS VARCHAR), CAST(ROUND(AVG(jixiao), 2) AS VARCHAR),
                    CAST(ROUND(AVG(gjj), 2) AS VARCHAR), CAST(ROUND(AVG(jiben + jixiao - gjj - koushui), 2) AS VARCHAR)
                FROM chart_salary WHERE CAST(syear AS VARCHAR) = ?1
                HAVING EXISTS (SELECT 1 FROM chart_salary WHERE CAST(syear AS VARCHAR) = ?1 AND percode = ?2)
                UNION ALL
                SELECT '1' || LPAD(CAST(smonth AS VARCHAR), 2, '0'), CAST(syear AS VARCHAR), accname, smonth || '月', CAST(jiben AS VARCHAR),
                    CAST(jixiao AS VARCHAR), CAST(gjj AS VARCHAR), CAST(jiben + jixiao - gjj - koushui AS VARCHAR)
                FROM chart_salary WHERE CAST(syear AS VARCHAR) = ?1 AND percode = ?2
                UNION ALL
                SELECT '2', '年份', '姓名', '月份', '基本工资', '绩效工资', '住房公积金', '实发工资'
                WHERE EXISTS (SELECT 1 FROM chart_salary WHERE CAST(syear AS VARCHAR) = ?1 AND percode = ?2)
                ORDER BY 1""",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[0], e[1]);
                },
                keyed("false"));

        // extend = year for the five "three public" queries
        Quests.add(QuestTypeName.TYFinanceThreePublicSubsectionByYear, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT pyear, name, sub, SUM(amount) FROM chart_sangong WHERE CAST(pyear AS VARCHAR) = ? GROUP BY pyear, name, sub ORDER BY name, sub",
                (q, u) -> values(q.m_extend),
                rows("false"));

        Quests.add(QuestTypeName.TYFinanceThreePublicSubsectionByMonth, ServerIP.CwisTycw, Kind.TEXT,
                """
                SELECT pyear, pmonth || '月', name, sub, SUM(amount) FROM chart_sangong WHERE CAST(pyear AS VARCHAR) = ?
                GROUP BY pyear, pmonth, name, sub ORDER BY pmonth, name, sub""",
                (q, u) -> values(q.m_extend),
                rows("false"));

        Quests.add(QuestTypeName.TYFinanceThreePublicByMonth, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT pyear, pmonth || '月', SUM(amount) FROM chart_sangong WHERE CAST(pyear AS VARCHAR) = ? GROUP BY pyear, pmonth ORDER BY pmonth",
                (q, u) -> values(q.m_extend),
                rows("false"));

        Quests.add(QuestTypeName.TYFinanceThreePublicByDepart, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT pyear, depart, SUM(amount) FROM chart_sangong WHERE CAST(pyear AS VARCHAR) = ? GROUP BY pyear, depart ORDER BY depart",
                (q, u) -> values(q.m_extend),
                rows("false"));

        Quests.add(QuestTypeName.TYFinanceThreePublicBySubsection, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT pyear, name, SUM(amount) FROM chart_sangong WHERE CAST(pyear AS VARCHAR) = ? GROUP BY pyear, name ORDER BY name",
                (q, u) -> values(q.m_extend),
                rows("false"));

        // one student category per line
        Quests.add(QuestTypeName.TYStudentAttrsList, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT DISTINCT attr FROM chart_tysf_student ORDER BY attr",
                (q, u) -> values(),
                rows(""));

        // extend = school year: year～category～students
        Quests.add(QuestTypeName.TYStudentAttrCountByYear, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT syear, attr, COUNT(*) FROM chart_tysf_student WHERE CAST(syear AS VARCHAR) = ? GROUP BY syear, attr ORDER BY attr",
                (q, u) -> values(q.m_extend),
                rows("false"));

        // year～arrears～paid (元)
        Quests.add(QuestTypeName.TYStudentCountAmtByYear, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT syear, SUM(due - paid), SUM(paid) FROM chart_tysf_student GROUP BY syear ORDER BY syear",
                (q, u) -> values(),
                rows("false"));

        // extend = category or 总计 (all): year～category～students
        Quests.add(QuestTypeName.TYStudentCountByAttrName, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT syear, CAST(?1 AS VARCHAR), COUNT(*) FROM chart_tysf_student WHERE ?1 = '总计' OR attr = ?1 GROUP BY syear ORDER BY syear",
                (q, u) -> values(q.m_extend),
                rows("false"));

        // ---- server 3 CwisZfjw: academic analysis (ZfjwStudentsMultichart) ----

        // ZFQueryCengkeXYMC and ZFQueryCengkeXYKC (colleges, their courses and teachers) are QuestsJw's, on jw_courses

        // extend = college,school year: one class name per line (classes entered by that year)
        Quests.add(QuestTypeName.ZFQueryBjmcByXY, ServerIP.CwisZfjw, Kind.TEXT,
                "SELECT DISTINCT bj FROM chart_jw_student WHERE xy = ?1 AND (?2 = '' OR nj <= LEFT(?2, 4)) ORDER BY bj",
                (q, u) -> TwoValues(q),
                rows(""));

        // extend = class,school year: seq～course the class took
        Quests.add(QuestTypeName.ZFQueryKcmcByBjmc, ServerIP.CwisZfjw, Kind.TEXT,
                """
                SELECT ROW_NUMBER() OVER (ORDER BY kcmc), kcmc
                FROM (SELECT DISTINCT kcmc FROM chart_jw_scores WHERE bj = ?1 AND (?2 = '' OR xn = ?2)) c ORDER BY kcmc""",
                (q, u) -> TwoValues(q),
                rows(""));

        // extend = college,school year: seq～course the college offered
        Quests.add(QuestTypeName.ZFQueryKcmcByXn, ServerIP.CwisZfjw, Kind.TEXT,
                """
                SELECT ROW_NUMBER() OVER (ORDER BY kcmc), kcmc
                FROM (SELECT DISTINCT kcmc FROM jw_courses WHERE xymc = ?1 AND (?2 = '' OR xn = ?2)) c ORDER BY kcmc""",
                (q, u) -> TwoValues(q),
                rows(""));

        // extend = teacher name: the courses the teacher gives
        Quests.add(QuestTypeName.ZFQueryJiaoshiKebiaoByname, ServerIP.CwisZfjw, Kind.TEXT,
                "SELECT DISTINCT kcmc FROM jw_courses WHERE jsxm = ? ORDER BY kcmc",
                (q, u) -> values(q.m_extend),
                rows(""));

        // extend = JwSjfxQuestName,conditions... (server-protocol.md 3.9): ?1 the analysis, ?2..?6
        // its conditions, ?7 how many conditions were sent
        Quests.add(QuestTypeName.ZFQueryStudentMultichart, ServerIP.CwisZfjw, Kind.TEXT,
                StudentMultichart,
                (q, u) -> {
                    String[] e = extend(q);
                    Object[] v = new Object[7];
                    for (int i = 0; i < 6; i++)
                        v[i] = i < e.length ? e[i] : "";
                    v[6] = e.length - 1;
                    return v;
                },
                keyed("false"));
    }

    /** Trades of the "|"-joined fee numbers ?1 in the last ?2 days (of dealer ?3 unless ""), by label. */
    static String OperateCount(String label) {
        return "SELECT " + label + " l, COUNT(*), SUM(amount) FROM chart_card_trade "
                + "WHERE POSITION('|' || feenum || '|', ?1) > 0 AND ttime >= DATEADD(DAY, 1 - ?2, CURRENT_DATE) "
                + "AND (?3 = '' OR dealernum = ?3) GROUP BY l ORDER BY l";
    }

    /** extend "a,b" or "a" as the values a, b ("" when absent). */
    static Object[] TwoValues(QuestMessage q) {
        String[] e = extend(q);
        return values(e[0], e.length > 1 ? e[1] : "");
    }

    /** Rows of a statement whose first column is a sort key: the key is dropped, and so are empty fields at a row's end. */
    static Quest.Reply keyed(String none) {
        return Shaped(false, none);
    }

    /** Like keyed, with a group number in the second column: each group after the first begins after "▓". */
    static Quest.Reply grouped(String none) {
        return Shaped(true, none);
    }

    static Quest.Reply Shaped(boolean grouped, String none) {
        return (q, r) -> {
            if (r.rows.isEmpty())
                return none;
            StringBuilder sb = new StringBuilder();
            String group = null;
            for (String[] row : r.rows) {
                int from = grouped ? 2 : 1, to = row.length;
                while (to > from && row[to - 1].isEmpty())
                    to--;
                if (group != null)
                    sb.append(grouped && !row[1].equals(group) ? QuestMessage.SplitGroups : QuestMessage.SplitRows);
                group = grouped ? row[1] : "";
                List<String> fields = new ArrayList<String>();
                for (int i = from; i < to; i++)
                    fields.add(row[i]);
                sb.append(String.join(QuestMessage.SplitFields, fields));
            }
            return sb.toString();
        };
    }

    // ZFQueryStudentMultichart: one branch per analysis (and form of its conditions); every
    // branch gives a sort key and up to five fields (label and value columns as the client reads them)
    static final String AVG = "CAST(ROUND(AVG(cj), 1) AS VARCHAR)";
    static final String StudentMultichart = """
            SELECT nj, nj, CAST(COUNT(*) AS VARCHAR), CAST(NULL AS VARCHAR), CAST(NULL AS VARCHAR), CAST(NULL AS VARCHAR)
            FROM chart_jw_student WHERE ?1 = 'ZTJWSJ_LNXSRS' AND nj >= ?2 AND (?7 < 2 OR nj <= ?3) GROUP BY nj
            UNION ALL SELECT xy, CAST(?2 AS VARCHAR), xy, CAST(COUNT(*) AS VARCHAR), NULL, NULL
            FROM chart_jw_student WHERE ?1 = 'ZTJWSJ_GXYXSRS' AND ?7 = 1 AND nj >= ?2 GROUP BY xy
            UNION ALL SELECT nj, nj, xy, CAST(COUNT(*) AS VARCHAR), NULL, NULL
            FROM chart_jw_student WHERE ?1 = 'ZTJWSJ_GXYXSRS' AND ?7 = 3 AND xy = ?2 AND nj BETWEEN ?3 AND ?4 GROUP BY nj, xy
            UNION ALL SELECT xn, xn, CAST(COUNT(DISTINCT kcmc) AS VARCHAR), NULL, NULL, NULL
            FROM jw_courses WHERE ?1 = 'ZTJWSJ_KCS' AND (?7 = 0 OR LEFT(xn, 4) BETWEEN ?2 AND ?3) GROUP BY xn
            UNION ALL SELECT xn || '-' || xq, xn || '-' || xq, CAST(COUNT(DISTINCT jsxm) AS VARCHAR), NULL, NULL, NULL
            FROM jw_courses WHERE ?1 = 'ZTJWSJ_JSRS' AND LEFT(xn, 4) BETWEEN ?2 AND ?3 GROUP BY xn, xq
            UNION ALL SELECT bj, bj, AVGCJ, NULL, NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YKCFX_KCPJCJBJ' AND kcmc = ?2 AND (?7 < 3 OR y BETWEEN ?3 AND ?4) GROUP BY bj
            UNION ALL SELECT band, band, CAST(COUNT(*) AS VARCHAR), NULL, NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YKCFX_SYXYCYFB' AND kcmc = ?2 AND ((?7 = 2 AND xn = ?3)
                OR (?7 = 3 AND xn = ?3 AND xq = ?4) OR (?7 = 4 AND jsxm = ?3 AND xn = ?4 AND xq = ?5)) GROUP BY band
            UNION ALL SELECT grade, kcmc, xn, grade, CAST(COUNT(*) AS VARCHAR), NULL
            FROM chart_jw_scores WHERE ?1 = 'YKCFX_ABCDEDEFB' AND ?7 = 2 AND kcmc = ?2 AND xn = ?3 GROUP BY grade, kcmc, xn
            UNION ALL SELECT grade, kcmc, xn, xq, grade, CAST(COUNT(*) AS VARCHAR)
            FROM chart_jw_scores WHERE ?1 = 'YKCFX_ABCDEDEFB' AND ?7 = 3 AND kcmc = ?2 AND xn = ?3 AND xq = ?4 GROUP BY grade, kcmc, xn, xq
            UNION ALL SELECT term, term, CAST(SUM(CASE WHEN cj < 60 THEN 1 ELSE 0 END) AS VARCHAR), NULL, NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YKCFX_LXQBJGRS' AND kcmc = ?2 AND y BETWEEN ?3 AND ?4 GROUP BY term
            UNION ALL SELECT term, term, AVGCJ, NULL, NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YKCFX_LXQPJCJ' AND kcmc = ?2 AND y BETWEEN ?3 AND ?4 GROUP BY term
            UNION ALL SELECT bj, bj, AVGCJ, NULL, NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YXYFX_GNJGBJPJCJ' AND xy = ?2 AND (?7 < 2 OR xn = ?3) AND (?7 < 3 OR xq = ?4) GROUP BY bj
            UNION ALL SELECT xy || grade, xy, grade, CAST(COUNT(*) AS VARCHAR), NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YXYFX_GXYABCDEDJ' AND xn = ?2 AND xq = ?3 GROUP BY xy, grade
            UNION ALL SELECT xy, xy, AVGCJ, NULL, NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YXYFX_GXYPJCJBJ' AND xn = ?2 AND xq = ?3 GROUP BY xy
            UNION ALL SELECT xh, xm, xh, AVGCJ, NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YBJFX_GXSPJCJ' AND bj = ?2 AND (?7 < 2 OR xn = ?3) GROUP BY xh, xm
            UNION ALL SELECT g, g, CAST(COUNT(*) AS VARCHAR), NULL, NULL, NULL
            FROM (SELECT CASE WHEN AVG(cj) >= 90 THEN 'A' WHEN AVG(cj) >= 80 THEN 'B' WHEN AVG(cj) >= 70 THEN 'C'
                  WHEN AVG(cj) >= 60 THEN 'D' ELSE 'E' END g
                  FROM chart_jw_scores WHERE ?1 = 'YBJFX_GXSPJCJABCDEFB' AND bj = ?2 AND xn = ?3 GROUP BY xh) a GROUP BY g
            UNION ALL SELECT xh, bj, kcmc, xm, xh, CAST(MAX(cj) AS VARCHAR)
            FROM chart_jw_scores WHERE ?1 = 'YBJFX_GKCXSCJ' AND bj = ?2 AND kcmc = ?3 GROUP BY xh, bj, kcmc, xm
            UNION ALL SELECT kcmc, kcmc, AVGCJ, NULL, NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YBJFX_GKCXSPJCJ' AND bj = ?2 GROUP BY kcmc
            UNION ALL SELECT term, term, AVGCJ, NULL, NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YBJFX_GXQPJCJ' AND bj = ?2 GROUP BY term
            UNION ALL SELECT term, term, AVGCJ, NULL, NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YXQFX_GXQXPJCJ' AND y >= ?2 GROUP BY term
            UNION ALL SELECT xy, xy, AVGCJ, NULL, NULL, NULL
            FROM chart_jw_scores WHERE ?1 = 'YXQFX_GXYPJCJ' AND y >= ?2 AND (?7 < 2 OR y <= ?3) GROUP BY xy
            UNION ALL SELECT term, term, CAST(COUNT(DISTINCT xh) AS VARCHAR), CAST(COUNT(*) AS VARCHAR), NULL, NULL
            FROM chart_jw_scores WHERE (?1 = 'YXQFX_GXQBKRS' AND kind = '补考' OR ?1 = 'YXQFX_GXQCXRS' AND kind = '重修')
                AND y >= ?2 AND (?7 < 2 OR xy = ?3) GROUP BY term
            UNION ALL SELECT term, term, CAST(COUNT(DISTINCT xh) AS VARCHAR), CAST(COUNT(*) AS VARCHAR), NULL, NULL
            FROM chart_jw_scores v WHERE ?1 = 'YXQFX_GXNBYWJGRS' AND cj < 60
                AND NOT EXISTS (SELECT 1 FROM chart_jw_score p WHERE p.xh = v.xh AND p.kcmc = v.kcmc AND p.cj >= 60)
                AND (?7 = 1 AND nj = ?2 OR ?7 = 2 AND nj BETWEEN ?2 AND ?3) GROUP BY term
            UNION ALL SELECT term, term, CAST(COUNT(*) AS VARCHAR), CAST(SUM(pass) AS VARCHAR),
                CAST(ROUND(100.0 * SUM(pass) / COUNT(*), 1) AS VARCHAR), NULL
            FROM chart_jw_exams WHERE ?1 = 'DJKSFX_GXQCKRSTGRS' AND y BETWEEN ?2 AND ?3 GROUP BY term
            UNION ALL SELECT term || exam, term, exam, CAST(COUNT(*) AS VARCHAR), CAST(SUM(pass) AS VARCHAR),
                CAST(ROUND(100.0 * SUM(pass) / COUNT(*), 1) AS VARCHAR)
            FROM chart_jw_exams WHERE ?1 = 'DJKSFX_GKGXQCKRSTGRS' AND y BETWEEN ?2 AND ?3 GROUP BY term, exam
            ORDER BY 1""".replace("AVGCJ", AVG);
}

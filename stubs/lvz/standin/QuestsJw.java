// Stand-in for the campus servers: the quest types of issue 8: timetable, course auditing, grades, average grades.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

import static lvz.standin.Quest.extend;
import static lvz.standin.Quest.fields;
import static lvz.standin.Quest.rows;
import static lvz.standin.Quest.values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;
import lvz.standin.Quest.Kind;

class QuestsJw {
    // 本学期 = jw_terms 最新的一行
    static final String ThisTerm = "xn || xq = (SELECT MAX(xn || xq) FROM jw_terms)";
    // 一个教学班的9列: 序号～选课课号～课程名称～学院教师～上课地点～上课时间～教材名称～学期学年～上课班级
    static final String Sessions = "SELECT ROW_NUMBER() OVER (ORDER BY xkkh), xkkh, kcmc, xymc || ' ' || jsxm, skdd, sksj, jcmc, xn || '-' || xq, bjmc FROM jw_courses ";
    // 每个学生每学期 (不按学期分组时为整个学年) 的加权平均分 (学分加权, 只算已出成绩的课程)
    static final String Averages = "SELECT st.xh, st.xm, st.xb, st.bjmc, st.zymc, st.rxnf, s.xn, MIN(s.xq) AS xq, COUNT(*) AS n, "
            + "CAST(SUM(s.score * s.credit) / SUM(s.credit) AS DECIMAL(5,2)) AS pj FROM jw_scores s JOIN jw_students st ON st.xh = s.xh "
            + "WHERE s.score IS NOT NULL ";

    static void Add() {
        // extend = code,xn,xq (student: enrolled classes; teacher: classes taught).
        // Reply: 学年～学期～周次～～今天 ▓ rows 选课课号～学分～上课时间～课程～教师～上课地点～上课班级
        Quests.add(QuestTypeName.ZFQueryKebiaoByXnxq, ServerIP.CwisZfjw, Kind.TEXT,
                "SELECT t.xn, t.xq, DATEDIFF('DAY', t.start_date, CURRENT_DATE) / 7 + 1, '', CAST(CURRENT_DATE AS VARCHAR), "
                        + "c.xkkh, c.credit, c.sksj, c.kcmc, c.jsxm, c.skdd, c.bjmc FROM jw_terms t LEFT JOIN jw_courses c "
                        + "ON c.xn = t.xn AND c.xq = t.xq AND (c.jszgh = ? OR c.xkkh IN (SELECT xkkh FROM jw_enrol WHERE xh = ?)) "
                        + "WHERE t.xn = ? AND t.xq = ? ORDER BY c.xkkh",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[0], e[0], e[1], e[2]);
                },
                (q, r) -> {
                    if (r.rows.isEmpty())
                        return "";
                    List<String> lines = new ArrayList<String>();
                    for (String[] row : r.rows)
                        if (!row[5].isEmpty())
                            lines.add(String.join(QuestMessage.SplitFields, Arrays.copyOfRange(row, 5, row.length)));
                    return String.join(QuestMessage.SplitFields, Arrays.copyOf(r.rows.get(0), 5)) + QuestMessage.SplitGroups
                            + String.join(QuestMessage.SplitRows, lines);
                });

        // extend "": 序号～学院～本学期课程门数
        Quests.add(QuestTypeName.ZFQueryCengkeXYMC, ServerIP.CwisZfjw, Kind.TEXT,
                "SELECT ROW_NUMBER() OVER (ORDER BY xymc), xymc, COUNT(DISTINCT kcmc) FROM jw_courses WHERE " + ThisTerm
                        + " GROUP BY xymc ORDER BY xymc",
                (q, u) -> values(),
                rows(""));

        // extend = college (this term; functions_jw_cengke_xykc) or college,xn (that school year;
        // ZfjwStudentsMultichart): 序号～课程名～教师～教务号
        Quests.add(QuestTypeName.ZFQueryCengkeXYKC, ServerIP.CwisZfjw, Kind.TEXT,
                "SELECT ROW_NUMBER() OVER (ORDER BY kcmc, jszgh), kcmc, jsxm, jszgh FROM jw_courses WHERE xymc = ? AND "
                        + "(? = '' AND " + ThisTerm + " OR xn = ?) GROUP BY kcmc, jsxm, jszgh ORDER BY kcmc, jszgh",
                (q, u) -> {
                    String[] e = extend(q);
                    String xn = e.length > 1 ? e[1] : "";
                    return values(e[0], xn, xn);
                },
                rows(""));

        // extend = college,course,teacher id: that teacher's classes of the course this term
        Quests.add(QuestTypeName.ZFQueryCengkeXYKCXX, ServerIP.CwisZfjw, Kind.TEXT,
                Sessions + "WHERE xymc = ? AND kcmc = ? AND jszgh = ? AND " + ThisTerm + " ORDER BY xkkh",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[0], e[1], e[2]);
                },
                rows(""));

        // extend = college|今日全校课程,page size,page: this term's classes meeting on today's weekday
        Quests.add(QuestTypeName.ZFQueryCengkeToday, ServerIP.CwisZfjw, Kind.TEXT,
                Sessions + "WHERE (? = '今日全校课程' OR xymc = ?) AND " + ThisTerm
                        + " AND sksj LIKE '%周' || SUBSTRING('一二三四五六日', ISO_DAY_OF_WEEK(CURRENT_DATE), 1) || '第%'"
                        + " ORDER BY xkkh LIMIT ? OFFSET ?",
                (q, u) -> {
                    String[] e = extend(q);
                    int size = Integer.parseInt(e[1]);
                    return values(e[0], e[0], size, size * Integer.parseInt(e[2]));
                },
                rows(""));

        // extend = 学号: 学号～姓名～学年～学期～教师～课程名称～成绩～学分～绩点
        Quests.add(QuestTypeName.ZFQueryXueshengChengji, ServerIP.CwisZfjw, Kind.TEXT,
                "SELECT s.xh, st.xm, s.xn, s.xq, s.jsxm, s.kcmc, s.score, s.credit, s.jd FROM jw_scores s "
                        + "JOIN jw_students st ON st.xh = s.xh WHERE s.xh = ? ORDER BY s.xn, s.xq, s.id",
                (q, u) -> values(q.m_extend),
                rows("false"));

        // extend = 学号: 学号～姓名～性别～班级～出生日期～专业～学院
        Quests.add(QuestTypeName.ZFQueryUserBaseInfos, ServerIP.CwisZfjw, Kind.TEXT,
                "SELECT xh, xm, xb, bjmc, csrq, zymc, xymc FROM jw_students WHERE xh = ?",
                (q, u) -> values(q.m_extend),
                fields("false"));

        // extend = entry year: one class name per line
        Quests.add(QuestTypeName.ZFAllClassnames, ServerIP.CwisZfjw, Kind.TEXT,
                "SELECT DISTINCT bjmc FROM jw_students WHERE rxnf = ? ORDER BY bjmc",
                (q, u) -> values(q.m_extend),
                rows("false"));

        // extend = class: 学号-姓名-性别 per line
        Quests.add(QuestTypeName.ZFStudentsInClass, ServerIP.CwisZfjw, Kind.TEXT,
                "SELECT xh || '-' || xm || '-' || xb FROM jw_students WHERE bjmc = ? ORDER BY xh",
                (q, u) -> values(q.m_extend),
                rows("false"));

        // extend = 学号: per term 学年学期～我的～班级平均～班级最低/最高～年级平均～全校平均
        Quests.add(QuestTypeName.ZFXsAverageCjByXnxq, ServerIP.CwisZfjw, Kind.TEXT,
                "WITH a AS (" + Averages + "GROUP BY st.xh, st.xm, st.xb, st.bjmc, st.zymc, st.rxnf, s.xn, s.xq) "
                        + "SELECT m.xn || '-' || m.xq, m.pj, "
                        + "(SELECT CAST(AVG(pj) AS DECIMAL(5,2)) FROM a WHERE a.bjmc = m.bjmc AND a.xn = m.xn AND a.xq = m.xq), "
                        + "(SELECT MIN(pj) || '/' || MAX(pj) FROM a WHERE a.bjmc = m.bjmc AND a.xn = m.xn AND a.xq = m.xq), "
                        + "(SELECT CAST(AVG(pj) AS DECIMAL(5,2)) FROM a WHERE a.rxnf = m.rxnf AND a.xn = m.xn AND a.xq = m.xq), "
                        + "(SELECT CAST(AVG(pj) AS DECIMAL(5,2)) FROM a WHERE a.xn = m.xn AND a.xq = m.xq) "
                        + "FROM a m WHERE m.xh = ? ORDER BY m.xn, m.xq",
                (q, u) -> values(q.m_extend),
                rows(""));

        // extend = 学号,xn,xq: 名次/人数～范围～学年～学期～学号～姓名, in the class and in the year of entry
        Quests.add(QuestTypeName.ZFXsAverageCjByPm, ServerIP.CwisZfjw, Kind.TEXT,
                "SELECT CASE k WHEN 1 THEN bjpm ELSE njpm END, CASE k WHEN 1 THEN bjmc ELSE rxnf || '级' END, xn, xq, xh, xm FROM "
                        + "(SELECT a.*, RANK() OVER (PARTITION BY bjmc ORDER BY pj DESC) || '/' || COUNT(*) OVER (PARTITION BY bjmc) AS bjpm, "
                        + "RANK() OVER (PARTITION BY rxnf ORDER BY pj DESC) || '/' || COUNT(*) OVER (PARTITION BY rxnf) AS njpm FROM ("
                        + Averages + "AND s.xn = ? AND s.xq = ? GROUP BY st.xh, st.xm, st.xb, st.bjmc, st.zymc, st.rxnf, s.xn, s.xq) a) r, "
                        + "(VALUES 1, 2) v(k) WHERE xh = ? ORDER BY k",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[1], e[2], e[0]);
                },
                rows(""));

        // extend = xn,xq(0 = both),100: every student ranked by weighted average
        Quests.add(QuestTypeName.ZFQxxsGradeAverage, ServerIP.CwisZfjw, Kind.TEXT,
                "WITH a AS (" + Averages + "AND s.xn = ? AND (? = '0' OR s.xq = ?) GROUP BY st.xh, st.xm, st.xb, st.bjmc, st.zymc, st.rxnf, s.xn) "
                        + "SELECT RANK() OVER (ORDER BY pj DESC), xn || '/' || ?, xm || '/' || xb, pj || '/' || n, bjmc, zymc FROM a ORDER BY pj DESC, xh",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[0], e[1], e[1], e[1]);
                },
                rows(""));

        // extend = 学号: 学年/学期～课程名～最终成绩～学分/绩点～平时/期末～课程性质
        Quests.add(QuestTypeName.ZFXsAllScores, ServerIP.CwisZfjw, Kind.TEXT,
                "SELECT xn || '/' || xq, kcmc, score, CONCAT(credit, '/', jd), CONCAT(ps, '/', qm), kcxz FROM jw_scores WHERE xh = ? ORDER BY xn, xq, id",
                (q, u) -> values(q.m_extend),
                rows(""));

        // extend = class,xn,xq (empty xn = all years, empty or 0 xq = both terms): 排位～学年～学期～学号～姓名～加权平均
        Quests.add(QuestTypeName.ZFAverageListByClass, ServerIP.CwisZfjw, Kind.TEXT,
                "WITH a AS (SELECT st.xh, st.xm, CAST(SUM(s.score * s.credit) / SUM(s.credit) AS DECIMAL(5,2)) AS pj "
                        + "FROM jw_scores s JOIN jw_students st ON st.xh = s.xh WHERE s.score IS NOT NULL AND st.bjmc = ? "
                        + "AND (? = '' OR s.xn = ?) AND (? IN ('', '0') OR s.xq = ?) GROUP BY st.xh, st.xm) "
                        + "SELECT RANK() OVER (ORDER BY pj DESC), COALESCE(NULLIF(?, ''), '全部'), COALESCE(NULLIF(?, ''), '全部'), xh, xm, pj "
                        + "FROM a ORDER BY pj DESC, xh",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[0], e[1], e[1], e[2], e[2], e[1], e[2]);
                },
                rows(""));
    }
}

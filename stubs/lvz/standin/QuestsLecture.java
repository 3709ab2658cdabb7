// Stand-in for the campus servers: the quest types of issue 10: lecture sign-in.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

import static lvz.standin.Quest.extend;
import static lvz.standin.Quest.fields;
import static lvz.standin.Quest.rows;
import static lvz.standin.Quest.text;
import static lvz.standin.Quest.updated;
import static lvz.standin.Quest.values;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;
import lvz.standin.Quest.Kind;

class QuestsLecture {
    static void Add() {
        // ---- server 0 CwisPub ----

        // extend = percode,FunctionName: granted by that function's grant or by isAdministrator
        Quests.add(QuestTypeName.PermissionByFunctionPercode, ServerIP.CwisPub, Kind.TEXT,
                "SELECT granted FROM grants WHERE percode = ? AND p_name IN (?, 'isAdministrator') AND granted = '1'",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[0], e[1]);
                },
                text("false"));

        // ---- server 1 CwisCard (caller: the teacher's proxy sign-in) ----

        // extend = staff number -> percode～name～card account
        Quests.add(QuestTypeName.CardUserSimpleInfo, ServerIP.CwisCard, Kind.TEXT,
                "SELECT percode, accname, accnum FROM users WHERE percode = ?",
                (q, u) -> values(q.m_extend),
                fields(""));

        // ---- server 5 CwisDjtqd ----

        // extend = BSSID seen by the device (designers: "extend" = every published lecture)
        // -> code～topic～speaker～room～time～type～dept～ssid～teacher
        Quests.add(QuestTypeName.JtqdQueryCourseByWifi, ServerIP.CwisDjtqd, Kind.TEXT,
                "SELECT c.kcid, c.topic, c.speaker, c.room, c.start_time || '至' || SUBSTRING(c.end_time, 12), c.kctype, c.dept,"
                        + " c.ssid, c.teacher FROM jtqd_course c WHERE c.status = '1'"
                        + " AND (? = 'extend' OR c.ssid IN (SELECT w.ssid FROM jtqd_wifi w WHERE w.bssid = ?)) ORDER BY c.kcid",
                (q, u) -> values(q.m_extend, q.m_extend),
                rows(""));

        // extend = a lecture code (teacher screen) or its SSID (student screen)
        // -> one line per access point: BSSID(sign-ins made through it)
        Quests.add(QuestTypeName.JtqdQueryWifiLinks, ServerIP.CwisDjtqd, Kind.TEXT,
                "SELECT w.bssid || '(' || (SELECT COUNT(*) FROM jtqd_signin s WHERE s.bssid = w.bssid) || ')' FROM jtqd_wifi w"
                        + " WHERE w.ssid = ? OR w.ssid = (SELECT c.ssid FROM jtqd_course c WHERE CAST(c.kcid AS VARCHAR) = ?)"
                        + " ORDER BY w.bssid",
                (q, u) -> values(q.m_extend, q.m_extend),
                rows(""));

        // extend = kcid,SSID,BSSID,IP,MAC,percode,name: signs in through an access point of a
        // published lecture; signing in again keeps the time counted so far
        Quests.add(QuestTypeName.JtqdWifiCourse, ServerIP.CwisDjtqd, Kind.TEXT,
                "MERGE INTO jtqd_signin s USING (SELECT c.kcid, CAST(? AS VARCHAR) ssid, CAST(? AS VARCHAR) bssid,"
                        + " CAST(? AS VARCHAR) ip, CAST(? AS VARCHAR) mac, CAST(? AS VARCHAR) percode, CAST(? AS VARCHAR) accname"
                        + " FROM jtqd_course c JOIN jtqd_wifi w ON w.ssid = c.ssid"
                        + " WHERE CAST(c.kcid AS VARCHAR) = ? AND w.bssid = ? AND c.status = '1') v"
                        + " ON (s.kcid = v.kcid AND s.percode = v.percode)"
                        + " WHEN MATCHED THEN UPDATE SET ssid = v.ssid, bssid = v.bssid, ip = v.ip, mac = v.mac"
                        + " WHEN NOT MATCHED THEN INSERT (kcid, percode, accname, ssid, bssid, ip, mac, signin_time)"
                        + " VALUES (v.kcid, v.percode, v.accname, v.ssid, v.bssid, v.ip, v.mac,"
                        + " FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'))",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[1], e[2], e[3], e[4], e[5], e[6], e[0], e[2]);
                },
                updated("签到已记录"));

        // extend = kcid,MAC,seconds of the last unit, for the requesting user's sign-in;
        // no such sign-in -> "false,over" (the client stops timing)
        Quests.add(QuestTypeName.JtqdCountTimeWifiCourse, ServerIP.CwisDjtqd, Kind.TEXT,
                "UPDATE jtqd_signin SET seconds = seconds + ?, times = times + 1"
                        + " WHERE CAST(kcid AS VARCHAR) = ? AND mac = ? AND percode = ?",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(Integer.parseInt(e[2]), e[0], e[1], q.m_percode);
                },
                (q, r) -> r.updated > 0 ? "计时已记录" : "false,over");

        // every lecture (stale extend): 13 fields in the order the scheduling screen reads them
        Quests.add(QuestTypeName.JtqdQueryWifiCoursesUn, ServerIP.CwisDjtqd, Kind.TEXT,
                "SELECT kcid, speaker, topic, teacher, room, dept, kctype, ssid, start_time, end_time, term, status, credit"
                        + " FROM jtqd_course ORDER BY kcid",
                (q, u) -> values(),
                rows(""));

        // extend = teacher,topic,room,speaker,dept,type,ssid,start,end,term,status,credit
        Quests.add(QuestTypeName.JtqdAddWifiCourse, ServerIP.CwisDjtqd, Kind.TEXT,
                "INSERT INTO jtqd_course (teacher, topic, room, speaker, dept, kctype, ssid, start_time, end_time, term, status, credit)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                (q, u) -> extend(q),
                updated("新排课已保存"));

        // extend = kcid▓(the twelve values of JtqdAddWifiCourse)
        Quests.add(QuestTypeName.JtqdUpdateWifiCourse, ServerIP.CwisDjtqd, Kind.TEXT,
                "UPDATE jtqd_course SET teacher = ?, topic = ?, room = ?, speaker = ?, dept = ?, kctype = ?, ssid = ?,"
                        + " start_time = ?, end_time = ?, term = ?, status = ?, credit = ? WHERE CAST(kcid AS VARCHAR) = ?",
                (q, u) -> {
                    String[] g = q.m_extend.split(QuestMessage.SplitGroups, -1);
                    String[] e = g[1].split(QuestMessage.SplitInField, -1);
                    return e.length == 12 ? values(e[0], e[1], e[2], e[3], e[4], e[5], e[6], e[7], e[8], e[9], e[10], e[11], g[0]) : e;
                },
                updated("排课已更新"));

        // teachers: "工号 名称", one a line (stale extend)
        Quests.add(QuestTypeName.JtqdQueryJsmc, ServerIP.CwisDjtqd, Kind.TEXT,
                "SELECT percode || ' ' || accname FROM users WHERE LENGTH(percode) BETWEEN 6 AND 8 ORDER BY percode",
                (q, u) -> values(),
                rows(""));

        // course types, one a line (stale extend)
        Quests.add(QuestTypeName.JtqdQueryKctype, ServerIP.CwisDjtqd, Kind.TEXT,
                "SELECT name FROM jtqd_kctype ORDER BY name",
                (q, u) -> values(),
                rows(""));

        // extend = page,lines -> published lectures, newest first:
        // n～code～topic～speaker～type～room～ssid～date～time
        Quests.add(QuestTypeName.JtqdQueryWifiCourses, ServerIP.CwisDjtqd, Kind.TEXT,
                "SELECT ROW_NUMBER() OVER (ORDER BY start_time DESC), kcid, topic, speaker, kctype, room, ssid, LEFT(start_time, 10),"
                        + " SUBSTRING(start_time, 12) || '-' || SUBSTRING(end_time, 12) FROM jtqd_course WHERE status = '1'"
                        + " ORDER BY start_time DESC LIMIT ? OFFSET ?",
                (q, u) -> {
                    String[] e = extend(q);
                    int lines = Integer.parseInt(e[1]);
                    return values(lines, Integer.parseInt(e[0]) * lines);
                },
                rows(""));

        // extend = page,lines,kcid -> n～percode～name～topic～speaker～ssid～signed in～seconds～times
        Quests.add(QuestTypeName.JtqdQuerySigninByWificourse, ServerIP.CwisDjtqd, Kind.TEXT,
                "SELECT ROW_NUMBER() OVER (ORDER BY s.id), s.percode, s.accname, c.topic, c.speaker, s.ssid, s.signin_time,"
                        + " s.seconds || '秒', s.times FROM jtqd_signin s JOIN jtqd_course c ON c.kcid = s.kcid"
                        + " WHERE CAST(s.kcid AS VARCHAR) = ? ORDER BY s.id LIMIT ? OFFSET ?",
                (q, u) -> {
                    String[] e = extend(q);
                    int lines = Integer.parseInt(e[1]);
                    return values(e[2], lines, Integer.parseInt(e[0]) * lines);
                },
                rows(""));

        // extend = percode -> n～percode～name～topic～speaker～room～ssid～date～signed in～seconds～times
        Quests.add(QuestTypeName.JtqdQueryWificourseByuser, ServerIP.CwisDjtqd, Kind.TEXT,
                "SELECT ROW_NUMBER() OVER (ORDER BY s.id), s.percode, s.accname, c.topic, c.speaker, c.room, s.ssid,"
                        + " LEFT(c.start_time, 10), s.signin_time, s.seconds || '秒', s.times"
                        + " FROM jtqd_signin s JOIN jtqd_course c ON c.kcid = s.kcid WHERE s.percode = ? ORDER BY s.id",
                (q, u) -> values(q.m_extend),
                rows(""));
    }
}

// Stand-in for the campus servers: the quest types of issue 5: news tab, news page, videos.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

import static lvz.standin.Quest.extend;
import static lvz.standin.Quest.fields;
import static lvz.standin.Quest.rows;
import static lvz.standin.Quest.text;
import static lvz.standin.Quest.values;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.packet.QuestTypeName;
import lvz.standin.Quest.Kind;

class QuestsNews {
    static void Add() {
        // extend = class,page,lines,status,0,0: one page of the class, newest first, for everyone
        // or addressed to the asking user (idx 2); rows class～id～picCode～title～date; none -> "false"
        Quests.add(QuestTypeName.NewsRecordByClass, ServerIP.CwisNews, Kind.TEXT,
                "SELECT class_name, news_id, pic_code, title, pub_date FROM news WHERE class_name = ? AND percode IN ('', ?)"
                        + " ORDER BY pub_date DESC, news_id DESC LIMIT ? OFFSET ?",
                (q, u) -> {
                    String[] e = extend(q);
                    int lines = Integer.parseInt(e[2]);
                    return values(e[0], q.m_percode, lines, Integer.parseInt(e[1]) * lines);
                },
                rows("false"));

        // extend = picture code: the picture file (news and video thumbnails)
        Quests.add(QuestTypeName.NewsRecordPics, ServerIP.CwisNews, Kind.FILE,
                "SELECT file_name FROM news_pics WHERE pic_code = ?",
                (q, u) -> values(q.m_extend),
                text(""));

        // extend = news id: class～id～date～title～unit～subtitle～picCodes～publisher～checker～template
        Quests.add(QuestTypeName.NewsRecordFull, ServerIP.CwisNews, Kind.TEXT,
                "SELECT class_name, news_id, pub_date, title, unit, unit || '  ' || pub_date, pic_codes, publisher, checker, template"
                        + " FROM news WHERE news_id = ?",
                (q, u) -> values(q.m_extend),
                fields("false"));

        // extend = news id: the body, with {image:CODE} placeholders
        Quests.add(QuestTypeName.NewsRecordTextBlob, ServerIP.CwisNews, Kind.TEXT,
                "SELECT body FROM news WHERE news_id = ?",
                (q, u) -> values(q.m_extend),
                text(""));

        // extend = page,lines,1,1,0: rows id～id～picCode～title～url～date
        Quests.add(QuestTypeName.VedioRecordList, ServerIP.CwisNews, Kind.TEXT,
                "SELECT vedio_id, vedio_id, pic_code, title, url, pub_date FROM vedios ORDER BY vedio_id LIMIT ? OFFSET ?",
                (q, u) -> {
                    String[] e = extend(q);
                    int lines = Integer.parseInt(e[1]);
                    return values(lines, Integer.parseInt(e[0]) * lines);
                },
                rows(""));
    }
}

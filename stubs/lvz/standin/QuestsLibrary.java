// Stand-in for the campus servers: the quest types of issue 9: library, repair wizard, rules, feedback, the function-test screen.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

import static lvz.standin.Quest.extend;
import static lvz.standin.Quest.rows;
import static lvz.standin.Quest.text;
import static lvz.standin.Quest.updated;
import static lvz.standin.Quest.values;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.packet.QuestTypeName;
import lvz.standin.Quest.Kind;

class QuestsLibrary {
    /** Rows per page of the book lists (the client sends only the page number). */
    static final int PageRows = 10;

    /** "%word%" for a LIKE over one value of m_extend. */
    static String like(String[] e, int i) {
        return "%" + (i < e.length ? e[i] : "") + "%";
    }

    /** Offset of the page given as value i of m_extend. */
    static int offset(String[] e, int i) {
        return Integer.parseInt(e[i].trim()) * PageRows;
    }

    static void Add() {
        // ---- server 4 CwisTsg: library ----

        // extend = title,author,year,page: seq～书名～作者～出版社～索书号～馆藏地～出版年份～价格～ISDN号～条码号, books of the last 90 days, newest first
        Quests.add(QuestTypeName.TsgQueryXinshu, ServerIP.CwisTsg, Kind.TEXT,
                "SELECT ROW_NUMBER() OVER (ORDER BY arrived DESC, barcode), title, author, publisher, call_no, location, pub_year, price, isbn, barcode"
                        + " FROM lib_books WHERE arrived >= DATEADD('DAY', -90, CURRENT_DATE) AND title LIKE ? AND author LIKE ? AND pub_year LIKE ?"
                        + " ORDER BY arrived DESC, barcode LIMIT ? OFFSET ?",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(like(e, 0), like(e, 1), like(e, 2), PageRows, offset(e, 3));
                },
                rows("false"));

        // extend = title,author,year,page: seq～书名～作者～出版社～索书号～馆藏地～价格～ISDN号～条码号
        Quests.add(QuestTypeName.TsgQueryBooks, ServerIP.CwisTsg, Kind.TEXT,
                "SELECT ROW_NUMBER() OVER (ORDER BY barcode), title, author, publisher, call_no, location, price, isbn, barcode"
                        + " FROM lib_books WHERE title LIKE ? AND author LIKE ? AND pub_year LIKE ?"
                        + " ORDER BY barcode LIMIT ? OFFSET ?",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(like(e, 0), like(e, 1), like(e, 2), PageRows, offset(e, 3));
                },
                rows(""));

        // extend = percode: 书名～作者～条码号～出版社～索书号～馆藏地～ISDN号～超期天数～罚款额～借阅起～借阅止～续借次数
        Quests.add(QuestTypeName.TsgUserLibrarys, ServerIP.CwisTsg, Kind.TEXT,
                "SELECT b.title, b.author, b.barcode, b.publisher, b.call_no, b.location, b.isbn,"
                        + " GREATEST(0, DATEDIFF('DAY', l.due_date, CURRENT_DATE)), l.fine, l.lend_date, l.due_date, l.renew_times"
                        + " FROM lib_loans l JOIN lib_books b ON b.barcode = l.barcode WHERE l.percode = ? ORDER BY l.lend_date, l.id",
                (q, u) -> values(q.m_extend),
                rows("false"));

        // extend = percode,索书号: one more month for that loan, when no fine is owed
        Quests.add(QuestTypeName.TsgRenewBook, ServerIP.CwisTsg, Kind.TEXT,
                "UPDATE lib_loans SET due_date = DATEADD('MONTH', 1, due_date), renew_times = renew_times + 1"
                        + " WHERE percode = ? AND fine = 0 AND barcode IN (SELECT barcode FROM lib_books WHERE call_no = ?)",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[0], e.length > 1 ? e[1] : "");
                },
                updated("续借成功"));

        // ---- server 7 CwisSend: uploads and feedback ----

        // extend = usage (ExtendPostYijian), the text follows the handshake
        Quests.add(QuestTypeName.SendString, ServerIP.CwisSend, Kind.UPLOAD_TEXT,
                "INSERT INTO sent_texts (kind, percode, content) VALUES (?, ?, ?)",
                (q, u) -> values(q.m_extend, q.m_percode, u),
                updated("1"));

        // extend = the client's path; the file is stored in the uploads folder
        Quests.add(QuestTypeName.SendFile, ServerIP.CwisSend, Kind.UPLOAD_FILE,
                "INSERT INTO sent_files (percode, client_path, stored_path) VALUES (?, ?, ?)",
                (q, u) -> values(q.m_percode, q.m_extend, u),
                updated("1"));

        // the stored feedback, one line each: time～percode～text
        Quests.add(QuestTypeName.QueryYijian, ServerIP.CwisSend, Kind.TEXT,
                "SELECT FORMATDATETIME(sent_at, 'yyyy-MM-dd HH:mm'), percode, content FROM sent_texts WHERE kind = ? ORDER BY id",
                (q, u) -> values(QuestTypeName.ExtendPostYijian.name()),
                rows(""));

        // ---- the function-test screen ----

        // gzip of the About text
        Quests.add(QuestTypeName.TestGzipExample, ServerIP.CwisPub, Kind.GZIP,
                "SELECT cfg_value FROM app_config WHERE cfg_name = ?",
                (q, u) -> values(QuestTypeName.BaseInfo.name()),
                text(""));

        // extend = page,lines,...: plain-text news, one line each: id～title～text
        Quests.add(QuestTypeName.NewsRecordSimple, ServerIP.CwisNews, Kind.TEXT,
                "SELECT id, title, body FROM news_simple ORDER BY id DESC LIMIT ? OFFSET ?",
                (q, u) -> {
                    String[] e = extend(q);
                    int lines = Integer.parseInt(e[1].trim());
                    return values(lines, Integer.parseInt(e[0].trim()) * lines);
                },
                rows("false"));
    }
}

// Stand-in for the campus servers: the quest types of issue 4: main menu, notification, background services, about and update, screen sharing, campus WLAN, SMS.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

import static lvz.standin.Quest.extend;
import static lvz.standin.Quest.rows;
import static lvz.standin.Quest.values;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.packet.QuestTypeName;
import lvz.standin.Quest.Kind;

class QuestsMain {
    static void Add() {
        // the new version's package: the file named by the last segment of the latest download URL
        Quests.add(QuestTypeName.DownLoadNewVersion, ServerIP.CwisPub, Kind.FILE,
                "SELECT download_url FROM app_version ORDER BY id DESC LIMIT 1",
                (q, u) -> values(),
                (q, r) -> r.rows.isEmpty() ? "" : r.rows.get(0)[0].substring(r.rows.get(0)[0].lastIndexOf('/') + 1));

        // extend = percode,accname: today's reimbursements, 8 fields a row
        Quests.add(QuestTypeName.TYIntradayExpenses, ServerIP.CwisTycw, Kind.TEXT,
                "SELECT exp_date, voucher, handler, description, debit, credit, subject, project FROM ty_intraday"
                        + " WHERE percode = ? AND exp_date = CURRENT_DATE ORDER BY id",
                (q, u) -> values(extend(q)[0]),
                rows("false"));

        // extend = percode: today's card payments, 9 fields a row
        Quests.add(QuestTypeName.CardIntradayExpenses, ServerIP.CwisCard, Kind.TEXT,
                "SELECT exp_date || ' ' || exp_time, accname, purse, amount, balance, merchant, terminal, location, serial"
                        + " FROM card_intraday WHERE percode = ? AND exp_date = CURRENT_DATE ORDER BY exp_time",
                (q, u) -> values(q.m_extend),
                rows("false"));
    }
}

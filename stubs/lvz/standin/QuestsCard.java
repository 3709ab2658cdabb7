// Stand-in for the campus servers: the quest types of issue 6: card tab, dealer queries, birthday cards.
// Registered from Quests; tables and rows in schema-*.sql / data-*.sql beside this file.
package lvz.standin;

import static lvz.standin.Quest.extend;
import static lvz.standin.Quest.fields;
import static lvz.standin.Quest.rows;
import static lvz.standin.Quest.text;
import static lvz.standin.Quest.updated;
import static lvz.standin.Quest.values;

import java.util.ArrayList;
import java.util.List;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;
import lvz.standin.Quest.Kind;

class QuestsCard {
    static void Add() {
        // extend = percode; 19 fields: 姓名, 班级, 学号, 性别, 状态, 账号, 证件号, 身份, 银行卡, 手机号,
        // 卡编号, 钱包号, 库余额, 卡余额, 钱包号, 库余额, 卡余额, 主钱包挂账金额, 是否修卡
        Quests.add(QuestTypeName.CardUserBaseInfo, ServerIP.CwisCard, Kind.TEXT,
                "SELECT accname, classname, percode, sex, status, accnum, certcode, identity, bankcard, phonenum, cardno,"
                        + " purse1, db_balance1, card_balance1, purse2, db_balance2, card_balance2, pending, repaired"
                        + " FROM card_holders WHERE percode = ?",
                (q, u) -> values(q.m_extend),
                fields(""));

        // extend = percode; the holder's photo, none when there is no photo
        Quests.add(QuestTypeName.CardUserPicture, ServerIP.CwisCard, Kind.FILE,
                "SELECT photo FROM card_holders WHERE percode = ?",
                (q, u) -> values(q.m_extend),
                text(""));

        // extend = percode
        Quests.add(QuestTypeName.CardLost, ServerIP.CwisCard, Kind.TEXT,
                "UPDATE card_holders SET status = '挂失' WHERE percode = ?",
                (q, u) -> values(q.m_extend),
                updated("校园卡已挂失"));

        // extend = percode
        Quests.add(QuestTypeName.CardActive, ServerIP.CwisCard, Kind.TEXT,
                "UPDATE card_holders SET status = '正常' WHERE percode = ?",
                (q, u) -> values(q.m_extend),
                updated("校园卡已解挂"));

        // extend = percode,yyyyMMdd,page: 20 rows a page, 11 fields (序号, 消费时间, 姓名, 钱包号, 消费额,
        // 卡余额, 库余额, 交易名, 站点号, 终端号, 商户名); page 0 ends with the day's total row
        Quests.add(QuestTypeName.CardUserPayment, ServerIP.CwisCard, Kind.TEXT,
                "(SELECT CAST(ROW_NUMBER() OVER (ORDER BY p.pay_time) AS VARCHAR), FORMATDATETIME(p.pay_time, 'yyyy-MM-dd HH:mm:ss'),"
                        + " h.accname, p.purse, CAST(p.amount AS VARCHAR), CAST(p.card_balance AS VARCHAR), CAST(p.db_balance AS VARCHAR),"
                        + " p.trade_name, p.station, p.terminal, d.dealer_name"
                        + " FROM card_payments p JOIN card_holders h ON h.percode = p.percode JOIN card_dealers d ON d.dealer_num = p.dealer_num"
                        + " WHERE p.percode = ? AND FORMATDATETIME(p.pay_time, 'yyyyMMdd') = ?"
                        + " ORDER BY p.pay_time OFFSET ? ROWS FETCH NEXT 20 ROWS ONLY)"
                        + " UNION ALL"
                        + " (SELECT '合计', ?, h.accname, '-', CAST(SUM(p.amount) AS VARCHAR), '-', '-', COUNT(*) || '笔', '-', '-', '-'"
                        + " FROM card_payments p JOIN card_holders h ON h.percode = p.percode"
                        + " WHERE p.percode = ? AND FORMATDATETIME(p.pay_time, 'yyyyMMdd') = ? AND ? = 0 GROUP BY h.accname)",
                (q, u) -> {
                    String[] e = extend(q);
                    int page = Integer.parseInt(e[2]);
                    return values(e[0], e[1], page * 20, e[1], e[0], e[1], page);
                },
                rows(""));

        // extend = a name (part of it) or an ID number; 姓名～班级/部门～工/学号
        Quests.add(QuestTypeName.CardQueryInfoByname, ServerIP.CwisCard, Kind.TEXT,
                "SELECT accname, classname, percode FROM card_holders WHERE accname LIKE ? OR certcode = ? ORDER BY percode",
                (q, u) -> values("%" + q.m_extend + "%", q.m_extend),
                rows(""));

        // extend = percode; the card's query password
        Quests.add(QuestTypeName.CardQueryPasswd, ServerIP.CwisCard, Kind.TEXT,
                "SELECT '查询密码:' || query_passwd FROM card_holders WHERE percode = ?",
                (q, u) -> values(q.m_extend),
                text(""));

        // extend = percode,newpasswd
        Quests.add(QuestTypeName.CardPayPasswd, ServerIP.CwisCard, Kind.TEXT,
                "UPDATE card_holders SET pay_passwd = ? WHERE percode = ?",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[1], e[0]);
                },
                updated("消费密码已修改"));

        // extend = percode; the query password becomes the last 6 characters of the ID number
        Quests.add(QuestTypeName.CardInitQuerypasswd, ServerIP.CwisCard, Kind.TEXT,
                "UPDATE card_holders SET query_passwd = RIGHT(certcode, 6) WHERE percode = ?",
                (q, u) -> values(q.m_extend),
                updated("查询密码已初始化为证件号后6位"));

        // extend = <0 today|1 this week|2 this month>,<teacher|student|other (all)>; 生日～姓名～工号～手机号码
        Quests.add(QuestTypeName.CardQueryBirthinfo, ServerIP.CwisCard, Kind.TEXT,
                "SELECT FORMATDATETIME(birthday, 'MM月dd日'), accname, percode, phonenum FROM card_holders"
                        + " WHERE (? = 'other' OR kind = ?) AND CASE ?"
                        + " WHEN '0' THEN MONTH(birthday) = MONTH(CURRENT_DATE) AND DAY(birthday) = DAY(CURRENT_DATE)"
                        + " WHEN '1' THEN DATEDIFF('DAY', CURRENT_DATE, DATEADD('YEAR', YEAR(CURRENT_DATE) - YEAR(birthday), birthday))"
                        + " BETWEEN 1 - ISO_DAY_OF_WEEK(CURRENT_DATE) AND 7 - ISO_DAY_OF_WEEK(CURRENT_DATE)"
                        + " ELSE MONTH(birthday) = MONTH(CURRENT_DATE) END"
                        + " ORDER BY FORMATDATETIME(birthday, 'MMdd'), percode",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[1], e[1], e[0]);
                },
                rows(""));

        // stale extend; 商户名:商户号
        Quests.add(QuestTypeName.CardDealerName, ServerIP.CwisCard, Kind.TEXT,
                "SELECT dealer_name || ':' || dealer_num FROM card_dealers ORDER BY dealer_num",
                (q, u) -> values(),
                rows(""));

        // extend = percode; 次数～账号～姓名～班级/部门～总金额～月均～日均～月数 ▓ rows 序号～时间～金额～充值方式
        Quests.add(QuestTypeName.CardVoucherStatistics, ServerIP.CwisCard, Kind.TEXT,
                "SELECT CAST(ROW_NUMBER() OVER (ORDER BY v.v_time) AS VARCHAR), FORMATDATETIME(v.v_time, 'yyyy-MM-dd HH:mm'),"
                        + " CAST(v.amount AS VARCHAR), v.way, h.accnum, h.accname, h.classname, CAST(SUM(v.amount) OVER () AS VARCHAR),"
                        + " CAST(SUM(v.amount) OVER () / (DATEDIFF('MONTH', MIN(v.v_time) OVER (), MAX(v.v_time) OVER ()) + 1) AS DECIMAL(10,2)),"
                        + " CAST(SUM(v.amount) OVER () / (DATEDIFF('DAY', MIN(v.v_time) OVER (), MAX(v.v_time) OVER ()) + 1) AS DECIMAL(10,2)),"
                        + " DATEDIFF('MONTH', MIN(v.v_time) OVER (), MAX(v.v_time) OVER ()) + 1"
                        + " FROM card_vouchers v JOIN card_holders h ON h.percode = v.percode WHERE v.percode = ? ORDER BY v.v_time",
                (q, u) -> values(q.m_extend),
                (q, r) -> {
                    if (r.rows.isEmpty())
                        return "";
                    String[] first = r.rows.get(0);
                    List<String> lines = new ArrayList<String>();
                    for (String[] row : r.rows)
                        lines.add(String.join(QuestMessage.SplitFields, row[0], row[1], row[2], row[3]));
                    return String.join(QuestMessage.SplitFields, "0", first[4], first[5], first[6], first[7], first[8], first[9], first[10])
                            + QuestMessage.SplitGroups + String.join(QuestMessage.SplitRows, lines);
                });

        // extend = dealer,start,end,by date,by station,by terminal,by purse,with total,row limit (flags 1/0);
        // 序号～日期～商户名～站～终～钱～总金额～人次, the total row first; "*" = not split by that column
        Quests.add(QuestTypeName.CardDealerReport, ServerIP.CwisCard, Kind.TEXT,
                "SELECT CAST(ROW_NUMBER() OVER (ORDER BY k, d, s, t, w) AS VARCHAR), d, n, s, t, w, CAST(SUM(amount) AS VARCHAR), CAST(COUNT(*) AS VARCHAR) FROM ("
                        + " SELECT 1 k, CASE WHEN ? = '1' THEN FORMATDATETIME(p.pay_time, 'yyyy-MM-dd') ELSE ? END d, dl.dealer_name n,"
                        + " CASE WHEN ? = '1' THEN p.station ELSE '*' END s, CASE WHEN ? = '1' THEN p.terminal ELSE '*' END t,"
                        + " CASE WHEN ? = '1' THEN p.purse ELSE '*' END w, p.amount"
                        + " FROM card_payments p JOIN card_dealers dl ON dl.dealer_num = p.dealer_num"
                        + " WHERE p.dealer_num = ? AND CAST(p.pay_time AS DATE) BETWEEN CAST(? AS DATE) AND CAST(? AS DATE)"
                        + " UNION ALL"
                        + " SELECT 0, '合计', dl.dealer_name, '*', '*', '*', p.amount"
                        + " FROM card_payments p JOIN card_dealers dl ON dl.dealer_num = p.dealer_num"
                        + " WHERE p.dealer_num = ? AND CAST(p.pay_time AS DATE) BETWEEN CAST(? AS DATE) AND CAST(? AS DATE) AND ? = '1'"
                        + ") g GROUP BY k, d, n, s, t, w ORDER BY k, d, s, t, w FETCH FIRST ? ROWS ONLY",
                (q, u) -> {
                    String[] e = extend(q);
                    return values(e[3], e[1] + "至" + e[2], e[4], e[5], e[6], e[0], e[1], e[2], e[0], e[1], e[2], e[7],
                            Integer.parseInt(e[8]));
                },
                rows(""));

        // extend = dealer,dealer,...▓start,end,by hour,with count; one group per dealer in the order
        // asked: 商户号～时间～商户名～金额～笔数
        Quests.add(QuestTypeName.CardDealerGroupReport, ServerIP.CwisCard, Kind.TEXT,
                "SELECT n, l, dn, CAST(SUM(amount) AS VARCHAR), CAST(CASE WHEN ? = '1' THEN COUNT(*) ELSE 0 END AS VARCHAR) FROM ("
                        + " SELECT p.dealer_num n, CASE WHEN ? = '1' THEN FORMATDATETIME(p.pay_time, 'HH') || ':00'"
                        + " ELSE FORMATDATETIME(p.pay_time, 'yyyy-MM-dd') END l, d.dealer_name dn, p.amount"
                        + " FROM card_payments p JOIN card_dealers d ON d.dealer_num = p.dealer_num"
                        + " WHERE LOCATE(',' || p.dealer_num || ',', ?) > 0 AND CAST(p.pay_time AS DATE) BETWEEN CAST(? AS DATE) AND CAST(? AS DATE)"
                        + ") g GROUP BY n, l, dn ORDER BY l",
                (q, u) -> {
                    String[] g = q.m_extend.split(QuestMessage.SplitGroups);
                    String[] e = g[1].split(QuestMessage.SplitInField);
                    return values(e[3], e[2], "," + g[0] + ",", e[0], e[1]);
                },
                (q, r) -> {
                    if (r.rows.isEmpty())
                        return "";
                    List<String> groups = new ArrayList<String>();
                    for (String dealer : q.m_extend.split(QuestMessage.SplitGroups)[0].split(QuestMessage.SplitInField)) {
                        List<String> lines = new ArrayList<String>();
                        for (String[] row : r.rows)
                            if (row[0].equals(dealer))
                                lines.add(String.join(QuestMessage.SplitFields, row));
                        groups.add(String.join(QuestMessage.SplitRows, lines));
                    }
                    return String.join(QuestMessage.SplitGroups, groups);
                });
    }
}

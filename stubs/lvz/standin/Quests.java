// Stand-in for the campus servers: the quest-type registry of CwisServer (quest type name ->
// server id, transport, SQL, values, reply shape). Add one entry per quest type.
package lvz.standin;

import static lvz.standin.Quest.extend;
import static lvz.standin.Quest.fields;
import static lvz.standin.Quest.lines;
import static lvz.standin.Quest.rows;
import static lvz.standin.Quest.text;
import static lvz.standin.Quest.updated;
import static lvz.standin.Quest.values;

import java.util.HashMap;
import java.util.Map;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.packet.QuestTypeName;
import lvz.standin.Quest.Kind;

/**
 * Request fields (QuestMessage, in PackQuestMessage order): m_questtype, m_username, m_percode,
 * m_accnum, m_passwd, m_phonenum, m_certcode, m_token, m_extend, ... Types marked "stale extend"
 * in server-protocol.md must not read m_extend. Replies must never contain "false" on success.
 */
public class Quests {
    public static final Map<String, Quest> TABLE = new HashMap<String, Quest>();

    static void add(QuestTypeName type, int server, Kind kind, String sql, Quest.Params params, Quest.Reply reply) {
        TABLE.put(type.name(), new Quest(server, kind, sql, params, reply));
    }

    static {
        // ---- server 0 CwisPub: login (server-protocol.md 3.1 and 4) ----

        // accnum～certcode～phonenum～token of the user with this percode and password
        add(QuestTypeName.Validation, ServerIP.CwisPub, Kind.TEXT,
                "SELECT accnum, certcode, phonenum, token FROM users WHERE percode = ? AND passwd = ?",
                (q, u) -> values(q.m_percode, q.m_passwd),
                fields("false"));

        // one row per grant: id～p_name～1|0; no grant at all -> "false" (defaults only)
        add(QuestTypeName.PermissionByPercode, ServerIP.CwisPub, Kind.TEXT,
                "SELECT id, p_name, granted FROM grants WHERE percode = ? ORDER BY id",
                (q, u) -> values(q.m_extend),
                rows("false"));

        // latestVersionName～downloadURL
        add(QuestTypeName.VersionNumber, ServerIP.CwisPub, Kind.TEXT,
                "SELECT version_name, download_url FROM app_version ORDER BY id DESC LIMIT 1",
                (q, u) -> values(),
                fields("false"));

        // lines: title, download URL, name:version, notes
        add(QuestTypeName.Version, ServerIP.CwisPub, Kind.TEXT,
                "SELECT title, download_url, app_name || ':' || version_name, notes FROM app_version ORDER BY id DESC LIMIT 1",
                (q, u) -> values(),
                lines(""));

        // free text of the About screen
        add(QuestTypeName.BaseInfo, ServerIP.CwisPub, Kind.TEXT,
                "SELECT cfg_value FROM app_config WHERE cfg_name = ?",
                (q, u) -> values(q.m_questtype),
                text(""));

        // extend = newpasswd (own account: percode + old password of the request),
        // or percode,accname,oldpasswd,newpasswd (designer/administrator form)
        add(QuestTypeName.ChangePassword, ServerIP.CwisPub, Kind.TEXT,
                "UPDATE users SET passwd = ? WHERE percode = ? AND passwd = ?",
                (q, u) -> {
                    String[] e = extend(q);
                    return e.length == 4 ? values(e[3], e[0], e[2]) : values(q.m_extend, q.m_percode, q.m_passwd);
                },
                updated("密码修改成功"));

        // extend = config name, e.g. VoucherUrl
        add(QuestTypeName.PubAppConfigValue, ServerIP.CwisPub, Kind.TEXT,
                "SELECT cfg_value FROM app_config WHERE cfg_name = ?",
                (q, u) -> values(q.m_extend),
                text("false"));

        // ---- the other areas, one class each ----
        QuestsMain.Add();
        QuestsNews.Add();
        QuestsCard.Add();
        QuestsFinance.Add();
        QuestsJw.Add();
        QuestsLibrary.Add();
        QuestsLecture.Add();
        QuestsCharts.Add();
    }
}

// Stand-in for the campus servers: one entry of the quest-type registry (Quests.TABLE) and the
// common reply shapes.
package lvz.standin;

import java.util.ArrayList;
import java.util.List;

import lvz.library_cwistcp.packet.QuestMessage;

/**
 * One quest type: the server id (ServerIP constants) that owns it, how it travels (Kind), one SQL
 * statement with "?" placeholders, the values for them taken from the request, and the shape of
 * the reply built from the statement's result.
 */
public class Quest {
    /** Transports of server-protocol.md 1.5. */
    public enum Kind {
        TEXT,        // A: request -> string reply
        GZIP,        // B: request -> gzip bytes of the reply text
        FILE,        // C: request -> file frame; the reply is a path (relative to the files folder), "" = no file
        UPLOAD_TEXT, // D: request -> handshake -> raw text from the client (the "upload" value)
        UPLOAD_FILE  // E: request -> handshake -> file from the client, stored in the uploads folder (its path is the "upload" value)
    }

    /** Values for the statement's placeholders. upload is the uploaded text or stored file path, else null. */
    public interface Params {
        Object[] of(QuestMessage q, String upload);
    }

    /** Reply text (or file path for Kind.FILE) from the statement's result. */
    public interface Reply {
        String of(QuestMessage q, Result r);
    }

    /** Rows of a query (values as strings, null as ""), or the update count of an update. */
    public static class Result {
        public final List<String[]> rows = new ArrayList<String[]>();
        public int updated = -1;
    }

    public final int server;
    public final Kind kind;
    public final String sql;
    public final Params params;
    public final Reply reply;

    public Quest(int server, Kind kind, String sql, Params params, Reply reply) {
        this.server = server;
        this.kind = kind;
        this.sql = sql;
        this.params = params;
        this.reply = reply;
    }

    // ---- values ----

    public static Object[] values(Object... v) {
        return v;
    }

    /** m_extend split on "," keeping empty values. */
    public static String[] extend(QuestMessage q) {
        return q.m_extend.split(QuestMessage.SplitInField, -1);
    }

    // ---- reply shapes ----

    /** Every row, fields joined by "～", rows by "\r\n"; none when there is no row. */
    public static Reply rows(String none) {
        return (q, r) -> {
            if (r.rows.isEmpty())
                return none;
            List<String> lines = new ArrayList<String>();
            for (String[] row : r.rows)
                lines.add(String.join(QuestMessage.SplitFields, row));
            return String.join(QuestMessage.SplitRows, lines);
        };
    }

    /** The first row's fields joined by "～"; none when there is no row. */
    public static Reply fields(String none) {
        return join(QuestMessage.SplitFields, none);
    }

    /** The first row's fields joined by "\r\n" (one line per column); none when there is no row. */
    public static Reply lines(String none) {
        return join(QuestMessage.SplitRows, none);
    }

    /** The first row's first column; none when there is no row. */
    public static Reply text(String none) {
        return (q, r) -> r.rows.isEmpty() ? none : r.rows.get(0)[0];
    }

    /** ok when the statement changed at least one row, otherwise "false". */
    public static Reply updated(String ok) {
        return (q, r) -> r.updated > 0 ? ok : "false";
    }

    static Reply join(String separator, String none) {
        return (q, r) -> r.rows.isEmpty() ? none : String.join(separator, r.rows.get(0));
    }
}

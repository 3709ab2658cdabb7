// Stand-in for the campus servers (CwisPub, CwisCard, CwisTycw, CwisZfjw, CwisTsg, CwisDjtqd,
// CwisNews, CwisSend) and the HTTP hosts the app names: one program on 127.0.0.2 that answers the
// wire protocol from an embedded H2 database (schema.sql + data.sql next to this file).
package lvz.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpCommon;
import lvz.library_cwistcp.packet.MyBase64;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

/**
 * TCP: the eight ports of ServerIP (ids 0..7) on HOST, one request per connection, framed by
 * TcpCommon. Each request is answered from Quests.TABLE; an unknown type gets an empty frame at
 * once. HTTP: a proxy on HOST:HTTP_PORT (see HttpProxy).
 * Files: the data folder is the system property standin.dir (default stubs/lvz/standin, relative
 * to the project root); uploads go to standin.uploads (default target/standin-uploads).
 */
public class CwisServer {
    public static final String HOST = System.getProperty("standin.host", "127.0.0.2");
    public static final int HTTP_PORT = 18080;
    static final String StartedProperty = "lvz.standin.started";//JVM-wide, so a second class loader does not bind again
    static final int ReadTimeout = 60 * 1000;

    public static Connection db;
    static final TcpCommon tcpCommon = new TcpCommon();

    public static void main(String[] args) throws Exception {
        start();
        String ports = "";
        for (int id = ServerIP.CwisPub; id <= ServerIP.CwisSend; id++)
            ports += " " + ServerIP.GetServerPort(id);
        System.out.println("CwisServer stand-in: TCP " + HOST + " ports" + ports + "; HTTP proxy " + HOST + ":" + HTTP_PORT);
        Thread.currentThread().join();
    }

    /** Creates the database and starts listening; returns once every port is bound. Idempotent. */
    public static synchronized void start() throws Exception {
        if ("true".equals(System.getProperty(StartedProperty)))
            return;
        db = new org.h2.Driver().connect("jdbc:h2:mem:cwisstandin;DB_CLOSE_DELAY=-1", new Properties());
        RunScripts("schema");
        RunScripts("data");
        InetAddress host = InetAddress.getByName(HOST);
        for (int id = ServerIP.CwisPub; id <= ServerIP.CwisSend; id++) {
            final int server = id;
            ServerSocket ss = Bind(host, ServerIP.GetServerPort(server));
            Listen(ss, socket -> Serve(socket, server), "standin-" + server);
        }
        Listen(Bind(host, HTTP_PORT), HttpProxy::Serve, "standin-http");
        System.setProperty(StartedProperty, "true");
    }

    static File Dir() {
        return new File(System.getProperty("standin.dir", "stubs/lvz/standin"));
    }

    static File FilesDir() {
        return new File(Dir(), "files");
    }

    static File UploadsDir() {
        return new File(System.getProperty("standin.uploads", "target/standin-uploads"));
    }

    //schema.sql then schema-<area>.sql (likewise data), in name order
    static void RunScripts(String prefix) throws Exception {
        String[] names = Dir().list((dir, name) -> name.startsWith(prefix) && name.endsWith(".sql"));
        java.util.Arrays.sort(names, java.util.Comparator.comparing((String n) -> n.contains("-")).thenComparing(n -> n));
        for (String name : names)
            RunScript(name);
    }

    static void RunScript(String name) throws Exception {
        Reader reader = new InputStreamReader(new FileInputStream(new File(Dir(), name)), StandardCharsets.UTF_8);
        try {
            org.h2.tools.RunScript.execute(db, reader);
        } finally {
            reader.close();
        }
    }

    static ServerSocket Bind(InetAddress host, int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(host, port));
        return ss;
    }

    interface Handler {
        void serve(Socket socket);
    }

    static void Listen(final ServerSocket ss, final Handler handler, final String name) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    final Socket socket = ss.accept();
                    Thread w = new Thread(() -> handler.serve(socket), name);
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    //一个连接一个请求 (server-protocol.md 1.5)
    static void Serve(Socket socket, int server) {
        try {
            socket.setSoTimeout(ReadTimeout);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            QuestMessage q = new QuestMessage();
            String base64 = tcpCommon.ReceiveString(in);
            try {
                q.UnpackQuestMessage(new String(MyBase64.FromBase64String(base64), StandardCharsets.UTF_8));
            } catch (Exception e) {
                //不是BASE64的请求: 按未知类型回答
            }
            Quest quest = Quests.TABLE.get(q.m_questtype);
            if (quest == null) {
                System.out.println("[standin] unknown quest type '" + q.m_questtype + "' on server " + server + ": empty reply");
                tcpCommon.SendString(out, "");
                return;
            }
            if (quest.server != server)
                System.out.println("[standin] " + q.m_questtype + " (server " + quest.server + ") asked on server " + server);
            switch (quest.kind) {
                case TEXT:
                    tcpCommon.SendString(out, Answer(quest, q, null));
                    break;
                case GZIP:
                    tcpCommon.SendBytes(out, Gzip(Answer(quest, q, null)));
                    break;
                case FILE:
                    String path = Answer(quest, q, null);
                    File file = new File(path).isAbsolute() ? new File(path) : new File(FilesDir(), path);
                    if (path.isEmpty() || tcpCommon.SendFile(out, file.getPath()) < 0)
                        tcpCommon.SendString(out, "");//长度0: 无文件
                    break;
                case UPLOAD_TEXT:
                    tcpCommon.SendString(out, MyBase64.ToMyBase64String(QuestTypeName.CanStartSendFile.name()));
                    Answer(quest, q, tcpCommon.ReceiveString(in));
                    break;
                case UPLOAD_FILE:
                    tcpCommon.SendString(out, MyBase64.ToMyBase64String(QuestTypeName.CanStartSendFile.name()));
                    File saved = new File(UploadsDir(), new File(q.m_extend).getName());
                    tcpCommon.ReceiveFile(in, saved.getPath());
                    Answer(quest, q, saved.getPath());
                    break;
            }
        } catch (IOException e) {
            System.out.println("[standin] server " + server + ": " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Runs the quest's statement and shapes the reply; "" on any error, so the client never waits. */
    static String Answer(Quest quest, QuestMessage q, String upload) {
        try {
            Quest.Result result = new Quest.Result();
            synchronized (db) {
                PreparedStatement ps = db.prepareStatement(quest.sql);
                try {
                    Object[] values = quest.params.of(q, upload);
                    for (int i = 0; i < values.length; i++)
                        ps.setObject(i + 1, values[i]);
                    if (ps.execute()) {
                        ResultSet rs = ps.getResultSet();
                        int columns = rs.getMetaData().getColumnCount();
                        while (rs.next()) {
                            String[] row = new String[columns];
                            for (int i = 0; i < columns; i++) {
                                String value = rs.getString(i + 1);
                                row[i] = value == null ? "" : value;
                            }
                            result.rows.add(row);
                        }
                    } else
                        result.updated = ps.getUpdateCount();
                } finally {
                    ps.close();
                }
            }
            return quest.reply.of(q, result);
        } catch (Exception e) {
            System.out.println("[standin] " + q.m_questtype + " failed: " + e);
            return "";
        }
    }

    static byte[] Gzip(String text) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        GZIPOutputStream gout = new GZIPOutputStream(bout);
        gout.write(text.getBytes(StandardCharsets.UTF_8));
        gout.close();
        return bout.toByteArray();
    }
}

// Stand-in for the HTTP hosts the app names (campus WLAN portal, captcha host, download host): the
// HTTP part of CwisServer, reached as the proxy (http.proxyHost/http.proxyPort = 127.0.0.2:18080).
package lvz.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request per connection, answered by path (the request target is absolute when sent to a
 * proxy): the portal login (200 when the posted useridtemp/password match the users table, which
 * puts the user in wlan_online, else 403) and logout (200 when the userid of the query was online,
 * else 403), the captcha (a JSESSIONID cookie and a small image), a file of the files folder by its
 * last path segment (the new version's package), else 404.
 */
public class HttpProxy {
    static final AtomicInteger sessions = new AtomicInteger();

    static void Serve(Socket socket) {
        try {
            socket.setSoTimeout(CwisServer.ReadTimeout);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] head = ReadHead(in).split("\r\n");
            String[] requestLine = head[0].split(" ");
            int lens = 0;
            for (String header : head)
                if (header.toLowerCase().startsWith("content-length:"))
                    lens = Integer.parseInt(header.substring(15).trim());
            String body = new String(in.readNBytes(lens), StandardCharsets.ISO_8859_1);
            String path = requestLine.length > 1 ? requestLine[1] : "/";
            String query = path.indexOf('?') >= 0 ? path.substring(path.indexOf('?') + 1) : "";
            // The host in an absolute request target is dropped here, so every host the app names
            // gets the same local answers by path alone; a real HTTP proxy would pass the request
            // on to the host it names.
            if (path.startsWith("http://"))
                path = path.indexOf('/', 7) < 0 ? "/" : path.substring(path.indexOf('/', 7));
            if (path.indexOf('?') >= 0)
                path = path.substring(0, path.indexOf('?'));
            String name = path.substring(path.lastIndexOf('/') + 1);
            File file = new File(CwisServer.FilesDir(), name);
            if (name.equals("portal.do"))
                Portal(out, "login", "MERGE INTO wlan_online (percode, login_at) SELECT percode, CURRENT_TIMESTAMP FROM users WHERE percode = ? AND passwd = ?",
                        Param(body, "useridtemp"), Param(body, "password"));
            else if (name.equals("portalDisconnAction.do"))
                Portal(out, "logout", "DELETE FROM wlan_online WHERE percode = ?", Param(query, "userid"));
            else if (name.equals("ACTIONVALIDATERANDOMPICTURE.APPPROCESS"))
                Reply(out, "200 OK", "image/png", "Set-Cookie: JSESSIONID=STANDIN" + sessions.incrementAndGet() + "; Path=/\r\n",
                        Files.readAllBytes(new File(CwisServer.FilesDir(), "captcha.png").toPath()));
            else if (!name.isEmpty() && file.isFile())
                Reply(out, "200 OK", "application/octet-stream", "", Files.readAllBytes(file.toPath()));
            else
                Reply(out, "404 Not Found", "text/plain", "", "not found".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            System.out.println("[standin] http: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //门户登录/离线: 语句改到一行即成功
    static void Portal(OutputStream out, String act, String sql, String... values) throws IOException {
        int updated = 0;
        try {
            synchronized (CwisServer.db) {
                PreparedStatement ps = CwisServer.db.prepareStatement(sql);
                try {
                    for (int i = 0; i < values.length; i++)
                        ps.setString(i + 1, values[i]);
                    updated = ps.executeUpdate();
                } finally {
                    ps.close();
                }
            }
        } catch (SQLException e) {
            System.out.println("[standin] http " + act + ": " + e);
        }
        if (updated > 0)
            Reply(out, "200 OK", "text/html; charset=GBK", "", (act + " ok").getBytes(StandardCharsets.US_ASCII));
        else
            Reply(out, "403 Forbidden", "text/plain", "", (act + " refused").getBytes(StandardCharsets.US_ASCII));
    }

    //表单或查询串中一个参数的值 (GBK 编码)
    static String Param(String form, String key) throws IOException {
        for (String pair : form.split("&"))
            if (pair.startsWith(key + "="))
                return URLDecoder.decode(pair.substring(key.length() + 1), "GBK");
        return "";
    }

    //读到空行为止的请求头
    static String ReadHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        int last4 = 0;
        while ((c = in.read()) >= 0) {
            head.write(c);
            last4 = (last4 << 8) | c;
            if (last4 == 0x0D0A0D0A)
                break;
        }
        return head.toString(StandardCharsets.ISO_8859_1.name());
    }

    static void Reply(OutputStream out, String status, String type, String headers, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\n" + headers + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}

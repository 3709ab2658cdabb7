// Stand-in for the desktop receiver of the app's screen sharing (menu 共享屏幕, ShareScreenThread on
// port 23000): a plain client that connects, asks for frames, saves them and sends "exit".
package lvz.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import lvz.library_cwistcp.cwistcp.TcpCommon;

/** Usage: ScreenReceiver host port frames folder (the device's address, 23000, how many, where to save). */
public class ScreenReceiver {
    public static void main(String[] args) throws IOException {
        for (File frame : Receive(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), new File(args[3])))
            System.out.println(frame + " " + frame.length() + " bytes");
    }

    /** Asks for frames one by one (any string but "exit" asks for one), saves each as frameN.jpg. */
    public static List<File> Receive(String host, int port, int frames, File folder) throws IOException {
        TcpCommon tcpCommon = new TcpCommon();
        List<File> saved = new ArrayList<File>();
        folder.mkdirs();
        Socket socket = new Socket(host, port);
        try {
            for (int i = 1; i <= frames; i++) {
                tcpCommon.SendString(socket.getOutputStream(), "frame");
                File file = new File(folder, "frame" + i + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(tcpCommon.ReadBytes(socket.getInputStream()));
                } finally {
                    out.close();
                }
                saved.add(file);
            }
            tcpCommon.SendString(socket.getOutputStream(), "exit");
        } finally {
            socket.close();
        }
        return saved;
    }
}

/*
 * Reads and writes length-prefixed frames on streams the caller owns. String and byte sends build
 * the 4-byte header and the body in one array and flush, while file sends stream the body through
 * an 8 KB buffer after the same header. Receivers read the header with DataInputStream and then
 * exactly that many bytes. A stream can therefore carry frames back to back, as long as both sides
 * make matching calls in the same order.
 */
package lvz.library_cwistcp.cwistcp;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 底层TCP收发: 每帧 = 4字节长度(大端int) + 内容, 字符串为UTF-8. 字符串、字节与文件的帧相同,
 * 长度为0表示空串或无文件. 不关闭流, 不预读, 无状态, 客户端与服务器共用.
 */
public class TcpCommon {
    /**
     * 64 MB. ReadBytes refuses larger lengths before allocating; ReceiveFile does not use this
     * limit.
     */
    static final int MaxFrameLens = 64 * 1024 * 1024;//字符串/字节帧的上限
    static final int BufferSize = 8 * 1024;

    public TcpCommon() {
    }

    //发送字符串, 返回内容的字节数
    public int SendString(OutputStream out, String s) throws IOException {
        // Null is sent as an empty frame, so the receiver gets "" rather than null. The returned
        // count is in UTF-8 bytes; for example, "中" counts 3.
        byte[] data = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        WriteFrame(out, data);
        return data.length;
    }

    //接收字符串, 从不返回null, 流提前结束时抛出EOFException
    public String ReceiveString(InputStream in) throws IOException {
        return new String(ReadBytes(in), StandardCharsets.UTF_8);
    }

    //接收一帧的原始字节
    public byte[] ReadBytes(InputStream in) throws IOException {
        // DataInputStream adds no buffer, so no bytes beyond this frame are taken from in.
        DataInputStream din = new DataInputStream(in);
        int lens = din.readInt();
        // The check comes before allocation, so a header such as -1 or a huge value fails at once
        // without allocating.
        if (lens < 0 || lens > MaxFrameLens)
            throw new IOException("帧长度错误: " + lens);
        byte[] data = new byte[lens];
        // readFully blocks until all lens bytes arrive and throws EOFException if the stream ends
        // first.
        din.readFully(data);
        return data;
    }

    //发送文件, 文件不存在时返回-1且不发送任何内容
    public int SendFile(OutputStream out, String filename) throws IOException {
        // The -1 return tells a missing file apart from an empty one, which is sent as a
        // zero-length frame and returns 0.
        if (!ExistFile(filename))
            return -1;
        File file = new File(filename);
        // The header holds an int, so files over Integer.MAX_VALUE bytes are refused before
        // anything is written.
        if (file.length() > Integer.MAX_VALUE)
            throw new IOException("文件过大: " + filename);
        int lens = (int) file.length();
        // The buffer wrapper is flushed but never closed, so out stays open for later frames.
        BufferedOutputStream bout = new BufferedOutputStream(out, BufferSize);
        FileInputStream fin = new FileInputStream(file);
        try {
            WriteLens(bout, lens);
            byte[] buffer = new byte[BufferSize];
            int left = lens;
            while (left > 0) {
                // Each read takes at most the bytes left, so exactly lens bytes follow the header
                // even if the file grows meanwhile. If the file shrinks instead, the frame is cut
                // short and an IOException is thrown.
                int n = fin.read(buffer, 0, Math.min(buffer.length, left));
                if (n < 0)
                    throw new IOException("文件在发送时变短: " + filename);
                bout.write(buffer, 0, n);
                left -= n;
            }
            // The flush pushes the last partial buffer to out; without it, up to 8 KB could stay
            // in bout.
            bout.flush();
        } finally {
            fin.close();
        }
        return lens;
    }

    //接收文件, 边收边写入目标文件; 长度为0时不留下文件; 出错时删除文件再抛出
    public int ReceiveFile(InputStream in, String filename) throws IOException {
        DataInputStream din = new DataInputStream(in);
        int lens = din.readInt();
        // There is no upper limit here, because the body goes to disk rather than into one array.
        if (lens < 0)
            throw new IOException("帧长度错误: " + lens);
        File file = new File(filename);
        // A zero length deletes any older file of that name, so no stale content is left for the
        // caller to mistake for the received file.
        if (lens == 0) {
            if (file.exists())
                file.delete();
            return 0;
        }
        // getAbsoluteFile gives a bare file name a parent folder, and any missing folders are
        // created.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        FileOutputStream fout = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[BufferSize];
            int left = lens;
            while (left > 0) {
                // Example: lens 20000 reads 8192, 8192 and then at most 3616 bytes, so bytes of
                // the next frame are never consumed.
                int n = din.read(buffer, 0, Math.min(buffer.length, left));
                if (n < 0)
                    throw new EOFException("文件未接收完整: " + filename);
                fout.write(buffer, 0, n);
                fout.flush();
                left -= n;
            }
            fout.close();
        } catch (IOException e) {
            fout.close();
            file.delete();
            throw e;
        }
        return lens;
    }

    //发送字节, 出错时返回-1, 不抛出受检异常
    public int SendBytes(OutputStream out, byte[] data) {
        // Null is sent as an empty frame.
        if (data == null)
            data = new byte[0];
        try {
            WriteFrame(out, data);
        } catch (IOException e) {
            // The IOException is turned into -1. Otherwise the return is the body length, not
            // counting the 4 header bytes.
            return -1;
        }
        return data.length;
    }

    public static boolean ExistFile(String filename) {
        // True only for an existing regular file; folders, null and "" all give false.
        return filename != null && !filename.isEmpty() && new File(filename).isFile();
    }

    void WriteFrame(OutputStream out, byte[] data) throws IOException {
        // Header and body go out in one write, big-endian: length 300 becomes 00 00 01 2C. The >>>
        // shifts and the byte casts keep each of the four bytes.
        byte[] frame = new byte[4 + data.length];
        frame[0] = (byte) (data.length >>> 24);
        frame[1] = (byte) (data.length >>> 16);
        frame[2] = (byte) (data.length >>> 8);
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        out.write(frame);
        out.flush();
    }

    void WriteLens(OutputStream out, int lens) throws IOException {
        // Uses the same big-endian layout as WriteFrame but writes no body; the caller writes and
        // flushes the body.
        out.write(new byte[]{(byte) (lens >>> 24), (byte) (lens >>> 16), (byte) (lens >>> 8), (byte) lens});
    }
}

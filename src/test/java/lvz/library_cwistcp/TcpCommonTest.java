/*
 * Checks TcpCommon's message framing over a real loopback socket, and checks GzipString against
 * the JDK's GZIP output.
 */
package lvz.library_cwistcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import lvz.library_cwistcp.cwistcp.TcpCommon;
import lvz.library_cwistcp.gziputils.GzipString;

public class TcpCommonTest {

	@Test
	public void stringsAndAFileCrossASocketWhole() throws Exception {
		File sent = File.createTempFile("tcpcommon", ".bin");
		File received = new File(sent.getPath() + ".received");
		byte[] content = new byte[20000];
		// Multiples of 7 cut to a byte give a repeating, non-constant pattern, so misplaced or
		// missing chunks show up in the comparison.
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) (i * 7);
		Files.write(sent.toPath(), content);

		// Port 0 lets the system choose a free port. Everything is written before anything is
		// read, so the strings and the 20000-byte file must fit in the socket buffers. The reader
		// must find each message's end by itself, including the empty one.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
				Socket peer = server.accept()) {
			TcpCommon tcp = new TcpCommon();
			tcp.SendString(client.getOutputStream(), "Validation～学号～密码");
			tcp.SendString(client.getOutputStream(), "");
			tcp.SendFile(client.getOutputStream(), sent.getPath());

			assertEquals("Validation～学号～密码", tcp.ReceiveString(peer.getInputStream()));
			assertEquals("", tcp.ReceiveString(peer.getInputStream()));
			// ReceiveFile returns the number of bytes written, here all 20000.
			assertEquals(content.length, tcp.ReceiveFile(peer.getInputStream(), received.getPath()));
		}
		// The received file is compared only after the sockets have closed.
		assertArrayEquals(content, Files.readAllBytes(received.toPath()));
		sent.delete();
		received.delete();
	}

	@Test
	public void gzipTextComesBackAsSent() throws Exception {
		String text = "浙海新闻～第1页\r\n校务消息～第2页";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(text.getBytes(StandardCharsets.UTF_8));
		}
		// Decompression must decode the bytes as UTF-8 for the Chinese text to survive.
		assertEquals(text, GzipString.DecompressToString(bytes.toByteArray()));
	}
}

/* Stand-in for the transaction engine (a host program, not rebuilt): its HTTP part only. Listens on
 * localhost (port from system property port, default 8080) and runs queryImageTagList for each request. */
package cn.com.agree.afa.svc.javaengine;

import cn.com.agree.afa.jcomponent.GlobalErrorHolder;
import cn.com.agree.afa.svc.javaengine.context.JavaDict;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quanoRia.queryImageTagList.TqueryImageTagList;
import tc.platform.P_HttpCodec;

public class HttpHost {

	private static final Pattern CONTENT_LENGTH = Pattern.compile("(?im)^content-length:\\s*(\\d+)");

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("port", 8080);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("listening on http://localhost:" + port);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private static void serve(Socket socket) {
		try (socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			int last = 0, b;
			while (last != 0x0D0A0D0A && (b = in.read()) >= 0) {
				request.write(b);
				last = last << 8 | b;
			}
			Matcher length = CONTENT_LENGTH.matcher(request.toString(StandardCharsets.ISO_8859_1));
			if (length.find())
				request.write(in.readNBytes(Integer.parseInt(length.group(1))));

			JavaDict req = new JavaDict(), rsp = new JavaDict();
			req.setItem("__RCVPCK__", request.toByteArray());
			req.setItem("__UUID__", UUID.randomUUID().toString());
			new TqueryImageTagList(req, rsp).execute();
			byte[] response = (byte[]) rsp.getItem("__SNDPCK__");
			if (response == null)
				response = (byte[]) P_HttpCodec.packResponse("500",
						new JavaDict(new Object[] { "content-type", "text/plain; charset=UTF-8" }),
						GlobalErrorHolder.getGlobalError(), "UTF-8", null).getOutputParams().get(0);
			socket.getOutputStream().write(response);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

package tc.platform;

import cn.com.agree.afa.svc.javaengine.TCResult;
import cn.com.agree.afa.svc.javaengine.context.JavaDict;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Unpacks HTTP requests and packs HTTP responses. */
public class P_HttpCodec {

	/** Success with one output param: the body of the raw request in __RCVPCK__, decoded in charset. */
	public static TCResult P_unpackRequest(JavaDict req, String charset) throws IOException {
		byte[] request = (byte[]) req.getItem("__RCVPCK__");
		int headEnd = request == null ? -1 : new String(request, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n");
		if (headEnd < 0)
			return TCResult.newFailureResult("NO_REQUEST", "no HTTP request in __RCVPCK__");
		int bodyStart = headEnd + 4;
		return TCResult.newSuccessResult(new String(request, bodyStart, request.length - bodyStart, charset));
	}

	/** Success with one output param: the HTTP/1.1 response as bytes. A null body is sent empty. */
	public static TCResult packResponse(String statusCode, JavaDict headers, String body, String charset,
			String location) throws IOException {
		byte[] content = (body == null ? "" : body).getBytes(charset);
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(statusCode).append(" \r\n");
		for (Map.Entry<Object, Object> header : headers.entrySet())
			head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
		if (location != null)
			head.append("Location: ").append(location).append("\r\n");
		head.append("Content-Length: ").append(content.length).append("\r\n\r\n");
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		response.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		response.write(content);
		return TCResult.newSuccessResult(response.toByteArray());
	}
}

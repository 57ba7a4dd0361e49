/*
 * Runs the queryImageTagList transaction end to end against a local registry double. It feeds raw
 * HTTP requests in __RCVPCK__, then checks the end node reached and the packed bytes in
 * __SNDPCK__. The registry starts once per class and publishes its port through registry.url
 * before any test posts. P_HttpCodec.packResponse is also checked directly.
 */
package quanoRia.queryImageTagList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.agree.afa.jcomponent.GlobalErrorHolder;
import cn.com.agree.afa.svc.javaengine.EndNode;
import cn.com.agree.afa.svc.javaengine.INode;
import cn.com.agree.afa.svc.javaengine.context.JavaDict;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tc.platform.P_HttpCodec;

class TqueryImageTagListTest {

	private static final String TAGS = "{\"name\":\"library/nginx\",\"tags\":[\"1.25\",\"latest\"]}";

	private static HttpServer registry;

	/** A registry double: knows library/nginx only, and answers other images as the registry does. */
	@BeforeAll
	static void startRegistry() throws IOException {
		// Port 0 lets the OS choose a free port, which is then read back for registry.url.
		registry = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		registry.createContext("/v2/", exchange -> {
			// Any other path gets the registry's 404 NAME_UNKNOWN error body, whose code
			// P_Communication reports as its failure code.
			boolean known = exchange.getRequestURI().getPath().equals("/v2/library/nginx/tags/list");
			byte[] body = (known ? TAGS
					: "{\"errors\":[{\"code\":\"NAME_UNKNOWN\",\"message\":\"repository name not known to registry\"}]}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(known ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		registry.start();
		System.setProperty("registry.url", "http://localhost:" + registry.getAddress().getPort());
	}

	@AfterAll
	static void stopRegistry() {
		registry.stop(0);
	}

	/**
	 * JUnit makes a new instance per test, so this is fresh for each test. Within errorPaths it is
	 * cleared so a __SNDPCK__ left by the first post cannot pass the null check.
	 */
	private final JavaDict rsp = new JavaDict();

	private INode post(String body) {
		JavaDict req = new JavaDict();
		req.setItem("__RCVPCK__", ("POST / HTTP/1.1\r\nHost: localhost\r\nContent-Type: application/json\r\n\r\n" + body)
				.getBytes(StandardCharsets.UTF_8));
		return new TqueryImageTagList(req, rsp).execute();
	}

	private String response() {
		return new String((byte[]) rsp.getItem("__SNDPCK__"), StandardCharsets.UTF_8);
	}

	@Test
	void answersTheTagListOfAnImage() {
		assertEquals(EndNode.NORMAL_END, post("{\"imageName\":\"library/nginx\"}"));
		// The whole response is compared exactly, so header order, case and the empty reason
		// phrase after 200 all matter. TAGS is ASCII, so its char count equals its byte count.
		assertEquals("HTTP/1.1 200 \r\ncontent-type: application/json\r\nContent-Length: " + TAGS.length() + "\r\n\r\n"
				+ TAGS, response());
	}

	@Test
	void errorPaths() {
		assertEquals(EndNode.NORMAL_END, post("not json"));
		assertTrue(response().startsWith("HTTP/1.1 200 "), response());
		// Unparseable JSON still reaches a normal end, with an empty 200 body.
		assertTrue(response().endsWith("Content-Length: 0\r\n\r\n"), response());

		rsp.clear();
		// An unknown image ends in an exception, with no packed response and the registry's code
		// in the global error.
		assertEquals(EndNode.EXCEPTION_END, post("{\"imageName\":\"nosuch\"}"));
		assertNull(rsp.getItem("__SNDPCK__"));
		assertTrue(GlobalErrorHolder.getGlobalError().contains("NAME_UNKNOWN"), GlobalErrorHolder.getGlobalError());
	}

	@Test
	void codecCountsBytesAndAddsLocationOnlyWhenGiven() throws IOException {
		JavaDict headers = new JavaDict();
		// "镜像" is two characters but six UTF-8 bytes, which is why Content-Length must be 6.
		String packed = new String((byte[]) P_HttpCodec.packResponse("201", headers, "镜像", "UTF-8", "/v2/x")
				.getOutputParams().get(0), StandardCharsets.UTF_8);
		assertEquals("HTTP/1.1 201 \r\nLocation: /v2/x\r\nContent-Length: 6\r\n\r\n镜像", packed);
		packed = new String((byte[]) P_HttpCodec.packResponse("200", headers, "", "UTF-8", null)
				.getOutputParams().get(0), StandardCharsets.UTF_8);
		assertFalse(packed.contains("Location"), packed);
	}
}

/*
 * Runs HttpsRequest against an in-process JDK HttpServer that records the last request's
 * Content-Type and body. The server always answers the same JSON, with status 404 for /missing and
 * 200 for every other path. The tests check the form encoding of Post, the multipart layout of
 * Upload and the exception for a status outside 2xx. A new server on a free port is started before
 * each test and stopped after it.
 */
package org.obvazo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpsRequestTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base;
	/**
	 * Set by the handler before it answers, so both values are in place by the time the client
	 * call returns.
	 */
	private String contentType;
	private String body;

	@Before
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = "{\"status\":1,\"message\":\"好\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200,
					answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		// Port 0 in create lets the system pick a free port, which is read back here.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static List<BasicNameValuePair> params() {
		// The values include a space, CJK text, and & and =, to exercise escaping.
		return new ArrayList<BasicNameValuePair>(Arrays.asList(new BasicNameValuePair("uid", "7"),
				new BasicNameValuePair("message", "宝宝 a&b=c")));
	}

	@Test
	public void postSendsTheFormEncodedParamsAndReturnsTheAnswerText() throws IOException {
		assertEquals("{\"status\":1,\"message\":\"好\"}", HttpsRequest.Post(base + "/api.php?ac=x", params()));
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
		// The CJK text becomes UTF-8 percent escapes, the space becomes +, and & and = become %26
		// and %3D so they do not split the pair.
		assertEquals("uid=7&message=%E5%AE%9D%E5%AE%9D+a%26b%3Dc", body);
		// A null value encodes as the empty string.
		assertEquals("", HttpsRequest.EncodeUrl(null));
	}

	@Test
	public void uploadSendsTextPartsAndTheFileUnderItsField() throws IOException {
		File file = tmp.newFile("photo.jpg");
		Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
		assertTrue(HttpsRequest.Upload(base + "/upload", params(), "Filedata", file.getPath()).contains("status"));
		// The boundary is everything after the nine characters of boundary= up to the end of the
		// header.
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		assertTrue(contentType.startsWith("multipart/form-data"));
		// Each text part carries a UTF-8 text/plain type and is followed by the next boundary. The
		// file part uses the field name, the file's own name and octet-stream, and ends with the
		// closing boundary plus two dashes.
		assertTrue(body.contains("name=\"uid\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n7\r\n--" + boundary));
		assertTrue(body.contains("name=\"message\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n宝宝 a&b=c\r\n"));
		assertTrue(body.contains("name=\"Filedata\"; filename=\"photo.jpg\"\r\nContent-Type: application/octet-stream\r\n\r\nJPEGDATA\r\n--" + boundary + "--"));
	}

	@Test
	public void aStatusOutside2xxThrows() {
		try {
			HttpsRequest.Post(base + "/missing", params());
			fail();
		} catch (IOException expected) {
			// The status code appears in the exception message.
			assertTrue(expected.getMessage().contains("404"));
		}
	}
}

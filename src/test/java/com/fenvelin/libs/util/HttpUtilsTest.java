/*
 * Runs HttpUtils against a MockWebServer on the loopback address and a free port. Each test queues
 * responses in the order its calls use them, then reads the recorded requests back in that same
 * order. The @Before and @After methods give every test its own server, and the TemporaryFolder
 * rule holds download targets. The tests pin down which helpers return null, false or an error
 * code and which throw, how forms and multipart bodies are encoded, and that files and connections
 * are let go.
 */
package com.fenvelin.libs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HttpUtils against a server on 127.0.0.1. */
public class HttpUtilsTest {

	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	private final MockWebServer server = new MockWebServer();
	private String url;

	@Before
	public void start() throws IOException {
		// Port 0 lets the server pick a free port, which url then embeds.
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		url = "http://127.0.0.1:" + server.getPort() + "/r";
	}

	@After
	public void stop() throws IOException {
		server.shutdown();
	}

	private void respond(int code, String body) {
		server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
	}

	@Test
	public void getsAStringWithSessionCookiesOnlyWhenAsked() throws Exception {
		server.enqueue(new MockResponse().setBody("a").addHeader("Set-Cookie", "sid=42"));
		respond(200, "b");
		respond(500, "c");
		// The first session call gets a cookie, the second sends it back, and the plain call sends
		// none; the plain call still returns the 500 body "c".
		assertEquals("a", HttpUtils.getStringFromURLWithSession(url));
		assertEquals("b", HttpUtils.getStringFromURLWithSession(url));
		assertEquals("c", HttpUtils.getStringFromURL(url));
		assertNull(server.takeRequest().getHeader("Cookie"));
		assertEquals("sid=42", server.takeRequest().getHeader("Cookie"));
		assertNull(server.takeRequest().getHeader("Cookie"));
	}

	@Test
	public void downloadsToBytesAndToAFile() throws Exception {
		File file = new File(tmp.getRoot(), "f");
		respond(200, "xyz");
		respond(500, "e");
		respond(200, "abc");
		respond(404, "");
		respond(403, "");
		respond(500, "error page");
		// The bodies are used in order: "xyz" as bytes, then a 500 makes download return null,
		// then "abc" is written to the file.
		assertArrayEquals("xyz".getBytes(), HttpUtils.download(url));
		assertNull(HttpUtils.download(url));
		assertTrue(HttpUtils.downloadFile(url, file.getPath()));
		assertEquals("abc", new String(Files.readAllBytes(file.toPath())));
		assertTrue(file.delete());
		// The 404 maps to DOWNLOAD_NOT_FOUND.
		assertEquals(HttpUtils.DOWNLOAD_NOT_FOUND, HttpUtils.downloadFileWithErrorCode(url, file.getPath(), false, false));
		assertTrue(HttpUtils.downloadFile(url, file.getPath(), true, false));
		// A 500 gives DOWNLOAD_FAILED, and no file is left at the path.
		assertEquals(HttpUtils.DOWNLOAD_FAILED, HttpUtils.downloadFileWithErrorCode(url, file.getPath(), false, false));
		assertFalse(file.exists());
	}

	@Test
	public void postsAFormAndDeletes() throws Exception {
		Map<String, String> form = new LinkedHashMap<>();
		form.put("a", "x y");
		form.put("b", "1&2");
		respond(201, "ok");
		respond(200, "gone");
		HttpResponse response = HttpUtils.post(url, form);
		assertEquals(201, response.getCode());
		assertEquals("ok", response.asString());
		assertEquals("gone", HttpUtils.delete(url).asString());
		RecordedRequest post = server.takeRequest();
		assertEquals("POST", post.getMethod());
		// Fields keep the LinkedHashMap order; the space becomes %20, not +, and & becomes %26.
		assertEquals("a=x%20y&b=1%262", post.getBody().readUtf8());
		assertEquals("DELETE", server.takeRequest().getMethod());
	}

	@Test
	public void uploadsAFileOrBytesAsMultipart() throws Exception {
		File file = tmp.newFile("t.gpx");
		Files.write(file.toPath(), "<gpx/>".getBytes());
		respond(200, "1");
		respond(200, "2");
		respond(200, "3");
		respond(500, "4");
		respond(500, "5");
		respond(500, "");
		// Calls use responses "1" to "3" with code 200, then the three 500s.
		assertEquals("1", HttpUtils.post(url, file).asString());
		assertEquals("2", HttpUtils.uploadContent("12".getBytes(), url, "n.bin", "part"));
		assertEquals("3", HttpUtils.uploadFile(file, url));
		// On a 500, post still returns the code and body, with the IOException attached.
		HttpResponse failed = HttpUtils.post(url, "12".getBytes(), "n.bin");
		assertEquals(500, failed.getCode());
		assertTrue(failed.getException() instanceof IOException);
		assertEquals("4", failed.asString());
		// uploadFile gives null on the 500.
		assertNull(HttpUtils.uploadFile(file, url));
		assertEquals("", HttpUtils.post(url, "12".getBytes(), "n.bin").asString()); // no body, no stream
		// No upload may leave the source file open.
		assertFalse(isOpen(file));
		RecordedRequest request = server.takeRequest();
		// The first recorded request is the post of the file: a fixed boundary and a single part
		// named "file".
		assertEquals("multipart/form-data;boundary=*****", request.getHeader("Content-Type"));
		assertEquals("--*****\r\nContent-Disposition: form-data; name=\"file\";filename=\"t.gpx\"\r\n\r\n<gpx/>\r\n--*****--\r\n",
				request.getBody().readUtf8());
		// The second is uploadContent, with the part name passed in.
		assertTrue(server.takeRequest().getBody().readUtf8().contains("name=\"part\";filename=\"n.bin\"\r\n\r\n12\r\n"));
	}

	@Test
	public void aDownloadNotFoundGivesItsConnectionBack() throws Exception {
		respond(404, "not found");
		respond(200, "abc");
		assertEquals(HttpUtils.DOWNLOAD_NOT_FOUND, HttpUtils.downloadFileWithErrorCode(url, tmp.getRoot() + "/f", false, false));
		assertTrue(HttpUtils.downloadFile(url, tmp.getRoot() + "/f"));
		// Skips the 404 request.
		server.takeRequest();
		// A sequence number of 1 shows the 404's connection was reused, so it was handed back.
		assertEquals(1, server.takeRequest().getSequenceNumber()); // the same connection's second request
	}

	/** Whether this process holds the file open (Linux). */
	private static boolean isOpen(File file) throws IOException {
		// Resolved to its real path, so it can match the resolved targets of the descriptor links.
		Path path = file.toPath().toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			// Each entry in /proc/self/fd is a symbolic link to what that descriptor has open.
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(path);
				} catch (IOException e) {
					return false; // the list's own descriptor, closed since
				}
			});
		}
	}

	@Test
	public void checksThatAnUrlExists() {
		respond(200, "");
		respond(404, "");
		// 200 counts as existing, 404 does not, and a malformed URL gives false without using a
		// response.
		assertTrue(HttpUtils.isExistingURL(url));
		assertFalse(HttpUtils.isExistingURL(url));
		assertFalse(HttpUtils.isExistingURL("no url"));
	}

	@Test
	public void anUnreachableHostGivesNullFalseOrAnIOException() throws Exception {
		server.shutdown(); // url's port is now closed
		// These helpers turn the failure into null, false or DOWNLOAD_FAILED.
		assertNull(HttpUtils.getStringFromURLWithoutException(url));
		assertNull(HttpUtils.download(url));
		assertEquals(HttpUtils.DOWNLOAD_FAILED, HttpUtils.downloadFileWithErrorCode(url, tmp.getRoot() + "/f", true, false));
		assertNull(HttpUtils.getStringFromURLPOST(url, Collections.singletonMap("a", "b")));
		assertNull(HttpUtils.uploadContent(new byte[1], url, "n"));
		assertFalse(HttpUtils.isExistingURL(url));
		// get, delete and post throw the IOException instead.
		assertThrows(IOException.class, () -> HttpUtils.get(url));
		assertThrows(IOException.class, () -> HttpUtils.delete(url));
		assertThrows(IOException.class, () -> HttpUtils.post(url, new byte[1], "n"));
	}
}

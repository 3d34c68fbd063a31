/*
 * Serves a temporary web root through an embedded Jetty server whose only servlet hands every
 * *.gzip request to GzipProcessor, then checks its three outcomes over HTTP. A client that accepts
 * gzip gets the file bytes with Content-Encoding gzip, one that does not gets a 302 to the same
 * name without .gzip, and a file under WEB-INF gets 404.
 */
package com.peldelia.ext.engine.core.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GzipProcessorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Server server;

	private String base;

	@Before
	public void start() throws Exception {
		File root = folder.getRoot();
		// The response body must equal these bytes exactly, so the processor has to pass the file
		// through unchanged.
		FileUtils.writeByteArrayToFile(new File(root, "js/a/y.js.gzip"), new byte[] { 31, -117, 8, 0 });
		FileUtils.writeByteArrayToFile(new File(root, "WEB-INF/s.js.gzip"), new byte[] { 1 });
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// Bound to loopback with no port set, so the system picks a free one, read back after
		// start.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/a");
		context.setResourceBase(root.getPath());
		// Clears Jetty's protected targets so the context itself does not refuse WEB-INF; the 404
		// asserted below therefore comes from the processor.
		context.setProtectedTargets(new String[0]);
		context.addServlet(new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				try {
					new GzipProcessor().process(req, resp);
				} catch (javax.servlet.ServletException e) {
					// doGet here declares only IOException, so a ServletException from the
					// processor is wrapped.
					throw new IOException(e);
				}
			}
		}), "*.gzip");
		server.setHandler(context);
		server.start();
		// The local port is only known once the server has started, so base is built after start.
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/a/";
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private HttpURLConnection get(String path, boolean gzip) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so the 302 status and its Location header can be read
		// directly.
		c.setInstanceFollowRedirects(false);
		if (gzip) {
			// gzip is listed second, so acceptance does not depend on it being the only or first
			// coding.
			c.setRequestProperty("Accept-Encoding", "deflate, gzip");
		}
		return c;
	}

	@Test
	public void servesGzipToClientsThatAcceptItAndRedirectsTheOthers() throws Exception {
		HttpURLConnection served = get("js/a/y.js.gzip", true);
		assertEquals(200, served.getResponseCode());
		assertEquals("gzip", served.getHeaderField("Content-Encoding"));
		assertArrayEquals(new byte[] { 31, -117, 8, 0 }, IOUtils.toByteArray(served.getInputStream()));

		HttpURLConnection redirected = get("js/a/y.js.gzip", false);
		assertEquals(302, redirected.getResponseCode());
		assertEquals(base + "js/a/y.js", redirected.getHeaderField("Location"));

		assertEquals(404, get("WEB-INF/s.js.gzip", true).getResponseCode());
	}
}

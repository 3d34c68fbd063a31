/*
 * Tests WebServiceSCAClient against a real SOAP endpoint. A JDK HttpServer on a free local port
 * serves, on GET, a WSDL generated from Echo, and answers POSTed repeat calls by repeating the
 * text. The test calls the endpoint first through the WSDL URL and then by namespace and service
 * name. The by-name form resolves only while the WSDL read through the URL is still in WSDLCache,
 * so the test removes it last and expects the by-name form to fail. The server lives in static
 * fields from startEndpoint until stop.
 */
package com.peldelia.sca.client.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.wsdl.xml.WSDLWriterImpl;
import com.peldelia.ext.infra.wsclient.WSDLCache;
import com.peldelia.ext.sca.client.SCAClient;
import com.peldelia.ext.sca.wsdl.DefinitionFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebServiceSCAClientTest {
	private static HttpServer server;

	private static String base;

	/**
	 * Only the signature matters, because it shapes the WSDL; the handler below computes the reply
	 * itself.
	 */
	public static class Echo {
		public String repeat(String text, int times) {
			return null;
		}
	}

	@BeforeClass
	public static void startEndpoint() throws Exception {
		// Port 0 lets the system pick a free port, which is read back right after binding to build
		// base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/Echo";
		ByteArrayOutputStream wsdl = new ByteArrayOutputStream();
		// The WSDL's address is base, so a client reading it calls this same server.
		new WSDLWriterImpl().writeWSDL(DefinitionFactory.createDefinition4Studio("Echo", null, Echo.class, base, null), wsdl);
		final byte[] wsdlBytes = wsdl.toByteArray();
		server.createContext("/ws/Echo", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					byte[] out;
					// Every GET, including ?wsdl, is answered with the WSDL bytes.
					if ("GET".equals(ex.getRequestMethod())) {
						out = wsdlBytes;
					} else {
						MimeHeaders headers = new MimeHeaders();
						// The request's Content-Type is copied so that the message factory can
						// parse the body as SOAP.
						headers.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
						SOAPBody body = MessageFactory.newInstance().createMessage(headers, ex.getRequestBody()).getSOAPBody();
						Element request = (Element) body.getElementsByTagNameNS("http://Echo", "repeat").item(0);
						// The arguments are the repeat element's children in the Echo namespace,
						// in order: text, then times. For example, ab with 2 gives abab.
						NodeList args = request.getElementsByTagNameNS("http://Echo", "*");
						String text = args.item(0).getTextContent();
						int times = Integer.parseInt(args.item(1).getTextContent());
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < times; i++) {
							sb.append(text);
						}
						SOAPMessage reply = MessageFactory.newInstance().createMessage();
						// The reply names the operation plus Response, and carries the result in
						// out1.
						SOAPElement response = reply.getSOAPBody().addChildElement("repeatResponse", "e", "http://Echo");
						response.addChildElement("out1", "e").addTextNode(sb.toString());
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						reply.writeTo(bytes);
						out = bytes.toByteArray();
						ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
					}
					// The body length is known in advance, so a fixed-length response is sent.
					ex.sendResponseHeaders(200, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		// A delay of 0 stops the server without waiting for exchanges still open.
		server.stop(0);
	}

	@Test
	public void callsOperationOnLocalEndpoint() throws Throwable {
		SCAClient client = new WebServiceSCAClient(base + "?wsdl");
		// ab repeated twice gives abab.
		assertEquals("abab", client.invoker("repeat", new Object[] { "ab", Integer.valueOf(2) }));
		// the WSDL read above is found again by its namespace and service
		SCAClient byName = new WebServiceSCAClient("http://Echo#wsdl.service(Echo)");
		// x repeated three times gives xxx.
		assertEquals("xxx", byName.invoker("repeat", new Object[] { "x", Integer.valueOf(3) }));
		try {
			// An unknown operation is refused with an IllegalArgumentException whose message names
			// it.
			client.invoker("missing", new Object[0]);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("missing"));
		}
		// The cached WSDL is removed by the same URL it was read from, so the by-name form no
		// longer resolves.
		WSDLCache.removeWSDLCache(new URL(base + "?wsdl"));
		try {
			// The failure comes from the constructor itself, before any call is made.
			new WebServiceSCAClient("http://Echo#wsdl.service(Echo)");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("no WSDL"));
		}
	}
}

package com.peldelia.sca.host.webapp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;

import org.apache.tuscany.sca.host.http.SecurityContext;
import org.apache.tuscany.sca.host.http.ServletHost;

/**
 * The servlet host of the web application: the servlets that SCA bindings publish (the web
 * services among them), by their path under the application's context path.
 */
public class WebAppServletHost implements ServletHost {
	private static final WebAppServletHost INSTANCE = new WebAppServletHost();

	private Map<String, Servlet> servlets = new ConcurrentHashMap<String, Servlet>();

	private int defaultPort = 8080;

	private String contextPath = "/";

	public static WebAppServletHost getInstance() {
		return INSTANCE;
	}

	public Map<String, Servlet> getWSservlets() {
		return Collections.unmodifiableMap(servlets);
	}

	public void setDefaultPort(int port) {
		this.defaultPort = port;
	}

	public int getDefaultPort() {
		return defaultPort;
	}

	public void addServletMapping(String uri, Servlet servlet) {
		servlets.put(path(uri), servlet);
	}

	public void addServletMapping(String uri, Servlet servlet, SecurityContext securityContext) {
		addServletMapping(uri, servlet);
	}

	public Servlet removeServletMapping(String uri) {
		return servlets.remove(path(uri));
	}

	public Servlet getServletMapping(String uri) {
		return servlets.get(path(uri));
	}

	/**
	 * The host has no dispatcher of its own: requests reach the servlets through the web
	 * application's container.
	 */
	public RequestDispatcher getRequestDispatcher(String uri) {
		return null;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String path) {
		this.contextPath = path;
	}

	public URL getURLMapping(String uri) {
		try {
			return new URL("http", "localhost", defaultPort, path(uri));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(uri, e);
		}
	}

	/**
	 * The path part of a URI, e.g. "/ws/OrderService" for "http://host:8080/ws/OrderService".
	 */
	private static String path(String uri) {
		String path = uri.indexOf("://") > 0 ? uriPath(uri) : uri;
		return path.startsWith("/") ? path : "/" + path;
	}

	private static String uriPath(String uri) {
		return java.net.URI.create(uri).getPath();
	}
}

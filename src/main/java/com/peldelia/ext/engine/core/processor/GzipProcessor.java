/*
 * Serves static files as a gzip content-encoded response from an in-memory byte cache keyed by
 * request URI. Clients whose Accept-Encoding lacks gzip are redirected to the same URL without its
 * .gzip suffix; others get the file bytes, read once through EOSResource into a static map shared
 * by all requests. A file is served only when its canonical path lies inside the web root and
 * outside WEB-INF and META-INF.
 */
package com.peldelia.ext.engine.core.processor;

import com.allavan.access.http.IProcessor;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.access.http.EOSResource;
import com.peldelia.ext.access.http.IResource;
import com.peldelia.ext.engine.core.IParameterSet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GzipProcessor extends AbstractProcessor implements IProcessor {

	private static final Logger			logger		= TraceLoggerFactory.getLogger(GzipProcessor.class);

	private static Map<String, byte[]>	gzipCache	= new ConcurrentHashMap<String, byte[]>();

	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try {
			// Case-insensitive check; e.g. "/app/a.js.gzip" redirects to "/app/a.js", cutting from
			// the last ".gzip".
			if (request.getHeader("Accept-Encoding") == null || request.getHeader("Accept-Encoding").toLowerCase().indexOf("gzip") == -1) {
				String url = request.getRequestURL().toString();
				if (url.lastIndexOf(".gzip") != -1) {
					url = url.substring(0, url.lastIndexOf(".gzip"));
				}
				response.sendRedirect(url);
				return;
			}

			// The header is set before lookup and the cached bytes are sent unchanged, with no
			// compression done here.
			response.addHeader("Content-Encoding", "gzip");

			String requestURI = request.getRequestURI();
			byte[] bytes = null;

			if (requestURI == null) {
				throw new IllegalArgumentException("The request URI is null. the request URL is: " + request.getRequestURL());
			}

			bytes = gzipCache.get(requestURI);

			if (bytes == null) {
				File webRoot = new File(request.getSession().getServletContext().getRealPath("/"));
				// The context path is stripped first, e.g. URI "/app/js/a.js" with context "/app"
				// resolves "/js/a.js" under the web root.
				File file = new File(request.getSession().getServletContext().getRealPath(requestURI.substring(request.getContextPath().length())));
				if (!isServableFile(webRoot, file)) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}

				IResource resource = new EOSResource(file.getAbsolutePath());
				bytes = resource.getBytes();

				// Evicts the key the iterator yields first once more than 100 entries exist, so
				// the map holds at most 101.
				if (gzipCache.size() > 100) {
					String randomKey = gzipCache.keySet().iterator().next();
					gzipCache.remove(randomKey);
				}
				gzipCache.put(requestURI, bytes);
			}

			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(response.getOutputStream());
				bos.write(bytes, 0, bytes.length);
			} catch (IOException e) {
				// A SocketException ends the request without logging, here and in the outer catch;
				// other failures are logged and rethrown wrapped in RuntimeException.
				if (e instanceof SocketException) {
					return;
				}
				throw e;
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			if (!(e instanceof SocketException)) {
				logger.error(e);
				throw new RuntimeException(e);
			}
		}
	}

	private static boolean isServableFile(File webRoot, File file) throws IOException {
		String rootPath = webRoot.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/webroot2" from matching root
		// "/webroot".
		if (!rootPath.endsWith(File.separator)) {
			rootPath = rootPath + File.separator;
		}
		String filePath = file.getCanonicalPath();
		if (!filePath.startsWith(rootPath)) {
			return false;
		}
		// Only the first segment is checked, case-insensitively, so "web-inf/x" is refused while
		// "js/WEB-INF" is allowed.
		String relative = filePath.substring(rootPath.length()).replace(File.separatorChar, '/');
		int slash = relative.indexOf('/');
		String top = slash == -1 ? relative : relative.substring(0, slash);
		return !("WEB-INF".equalsIgnoreCase(top) || "META-INF".equalsIgnoreCase(top));
	}

	@Override
	public IParameterSet createParameterSet(HttpServletRequest request, HttpServletResponse response) {
		return null;
	}

}

package com.peldelia.ext.infra.wsclient;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

/**
 * The WSDL definitions that web-service clients have read, by location. A WSDL file that
 * changes or goes away is dropped, so the next client reads it again.
 */
public class WSDLCache {
	private static Map<String, Definition> cache = new ConcurrentHashMap<String, Definition>();

	public static Definition getDefinition(URL url) throws WSDLException {
		Definition def = cache.get(url.toString());
		if (def == null) {
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false);
			def = reader.readWSDL(url.toString());
			cache.put(url.toString(), def);
		}
		return def;
	}

	/**
	 * The cached definition whose target namespace is the given one, or null.
	 */
	public static Definition findDefinition(String namespace) {
		for (Definition def : cache.values()) {
			if (namespace.equals(def.getTargetNamespace())) {
				return def;
			}
		}
		return null;
	}

	public static void removeWSDLCache(URL url) {
		cache.remove(url.toString());
	}
}

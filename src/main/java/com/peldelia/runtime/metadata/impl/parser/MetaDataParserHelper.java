/*
 * Lazily builds a map from resource type to parser instance on the first synchronized lookup. It
 * reads every copy of a config resource visible to the class loader, where each line names a
 * parser class. Later lookups only read that map.
 */
package com.peldelia.runtime.metadata.impl.parser;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.metadata.IMetaData;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.runtime.metadata.IMetaDataParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class MetaDataParserHelper {
	/**
	 * Null until the first lookup; after loadParser it is at worst an empty map, so a failed load
	 * is not retried.
	 */
	private static Map<IMetaDataParser.ResourceType,IMetaDataParser<IMetaData>> parsers =null;
	private static String ParserConfigFile ="META-INF/metadataparser.conf";  
	private static Logger logger = TraceLoggerFactory.getLogger( MetaDataParserHelper.class );
	
	public static synchronized IMetaDataParser<? extends IMetaData> getMetaDataParser(IMetaDataParser.ResourceType resourceType){
		if(parsers ==null ){
			loadParser();
		}
		return parsers == null?null:parsers.get(resourceType);
	}
	
	/**
	 * 加载MetaData的解析器类	
	 */
	private static void loadParser(){
		parsers =new HashMap<IMetaDataParser.ResourceType,IMetaDataParser<IMetaData>>();
		Enumeration<URL> enm = null;
		try {
			// getResources returns every match on the class path, so parsers listed in several
			// jars are merged.
			enm = MetaDataParserHelper.class.getClassLoader().getResources(ParserConfigFile);
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Load the MetaData parse file " + ParserConfigFile + " error.", e);
			}
			return;
		}
		
		if (enm != null) {
			while (enm.hasMoreElements()) {
				URL url = enm.nextElement();
				BufferedReader reader = null;
				try {
					InputStream inp = url.openStream();
					reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));
					String line = null;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						// Blank lines and lines starting with # are skipped; every other line must
						// name a class with a public no-argument constructor.
						if (line.length() == 0 || line.charAt(0) == '#') {
							continue;
						}
						// Load class
						Class clazz = Class.forName(line);
						Object obj = clazz.newInstance();
						if(obj instanceof IMetaDataParser){
							// A later parser for the same resource type replaces the earlier one,
							// so file order and class path order decide which one wins.
							parsers.put(((IMetaDataParser)obj).getResourceType(), (IMetaDataParser<IMetaData>)obj);
						}else{
							if (logger.isWarnEnabled()) {
								logger.warn("The parser class '" + line + "' isnt the instance of MetaDataParser.");
							}
						}
					}
				} catch (Exception e) {
					logger.error("Parse MetaData parse file " + url + " error", e);
				} finally {
					if (null != reader) {
						try {
							reader.close();
						} catch (IOException e) {

						}
					}
				}
			}
		}
	}

}

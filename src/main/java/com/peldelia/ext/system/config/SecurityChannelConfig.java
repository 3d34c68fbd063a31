/*
 * Holds channel security settings read from config/channels-security.xml under the server home:
 * named groups, each with key/value entries, mapped to XML by XStream. The class loads itself once
 * when first initialized and keeps that single instance; getChannelUserCredential returns the
 * entries of the group whose name equals a protocol. Entries keyed "password" pass through
 * ConfigValueConverter, which encrypts and prefixes any value not already marked and sets the
 * shared needSave flag. load then writes the file back, so the unmarked value is replaced on disk.
 */
package com.peldelia.ext.system.config;

import com.allavan.system.ServerContext;
import com.allavan.system.exception.ResourceLoadException;
import com.allavan.system.exception.ResourcePersistException;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.CryptoUtil;
import com.allavan.system.utility.FileUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityChannelConfig implements Serializable, Cloneable{
	private static final long serialVersionUID = 1L;

	public static final String CONFIG_FILENAME = "channels-security.xml";
	private static Logger log = LogFactory.getLogger(SecurityChannelConfig.class);
	
	private List<ChannelGroupConfig> groups = new ArrayList<ChannelGroupConfig>();
	
	/**
	 * Single shared instance returned directly, not copied; a failed load leaves it null, so the
	 * next getInstance tries again.
	 */
	private static SecurityChannelConfig instance = null;
	
	static {
		// Loading runs when the class is first initialized; failures are only logged.
		getInstance();
	}
	
	public static SecurityChannelConfig getInstance() {
		if (instance != null) {
			return instance;
		}
		
		String eosHome = ServerContext.getInstance().getServerHome();
		
		// For example, home /opt/home gives /opt/home/config/channels-security.xml.
		String filename = eosHome + File.separator + "config" + File.separator + CONFIG_FILENAME;
		
		try {
			instance = load(filename);
		} catch (Exception e) {
			// Errors are logged and swallowed, so callers may receive null.
			log.error(e);
		}
		return instance;
	}
	
	
	/**
	 * Set by the converter whenever it encrypts an unmarked password, whether reading or writing;
	 * it is static and shared by all loads.
	 */
	private static boolean needSave = false;
	
	/**
	 * Marks a password value as already encrypted; values carrying it pass through the converter
	 * unchanged.
	 */
	private static final String PASSWORD_PREFIX = "{3DES}";
	
	static public SecurityChannelConfig load(String configFile) {
		XStream sm = getXStream();
		FileInputStream in = null;
		InputStreamReader reader = null;
		try {			
			in = new FileInputStream(new File(configFile));
			
			reader = new InputStreamReader(in, Charset.forName("UTF-8"));
			
			// Unmarshalling runs ConfigValueConverter.unmarshal for each entry, which may set
			// needSave.
			SecurityChannelConfig config = (SecurityChannelConfig)sm.fromXML(reader);
			
			// 明文密码在读取时已被加密，回写到文件
			if (needSave) {
				// The XML declaration is prepended by hand because toXML emits only the element
				// tree.
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sm.toXML(config);
				FileUtil.writeFile(xml, configFile, "UTF-8");
			}
			
			return config;
			
		} catch (Exception e) {
			// Any failure, including a failed write-back, is wrapped in ResourceLoadException.
			throw new ResourceLoadException("server's config file",
					CONFIG_FILENAME,
					"Fails to load from " + configFile,e);
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
				
			}
			try {
				in.close();
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * 将配置信息以文件形式写到磁盘中
	 * @param configFile
	 */
	public void save(String configFile) {
		File toDirFile=new File(configFile);
		
		File toDir=toDirFile.getParentFile();
		
		// Missing parent directories are created so the file can be written.
		if(!toDir.exists())
			toDir.mkdirs();
		
		
		try {
			XStream sm = getXStream();
			
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sm.toXML(this);
			
			FileUtil.writeFile(xml, configFile, "UTF-8");
			
		} catch (Exception e) {
			throw new ResourcePersistException("channel security config file",
					CONFIG_FILENAME,
					null,e);
		}
	}
	
	private static XStream getXStream() {
		XStream sm = new XStream(new DomDriver());
		
		// The root element is named "module"; changing an alias stops existing files from loading.
		sm.alias("module", SecurityChannelConfig.class);
		sm.alias("group", ChannelGroupConfig.class);
		
		// Implicit collections: group elements sit directly under the root and configValue
		// elements directly inside each group, with no wrapping list element.
		sm.addImplicitCollection(SecurityChannelConfig.class, "groups");			
		sm.addImplicitCollection(ChannelGroupConfig.class, "configValues");
		
		// A group's name is written as an XML attribute of the group element.
		sm.useAttributeFor(ChannelGroupConfig.class, "name");
		sm.alias("configValue", ConfigValue.class); 
		// Registering this converter is what puts password entries through encryption on both read
		// and write.
		sm.registerConverter(new ConfigValueConverter()); 
		
		return sm;
	}
	
	public void addGroup(ChannelGroupConfig group) {
		groups.add(group);
	}
	
	public void clear() {
		if (groups != null) {
			groups.clear();
		}
	}
	
	public static class ConfigValueConverter implements Converter {

		/**
		 * Writes the key as an attribute and the value as element text; a password lacking the
		 * prefix is written encrypted with the prefix in front.
		 */
		public void marshal(Object obj, HierarchicalStreamWriter writer,
				MarshallingContext context) {
			ConfigValue config = (ConfigValue)obj;
			writer.addAttribute("key", config.getKey());

			if(config.getKey().equals("password")){
				String passValue=config.getValue();
				if(passValue==null)
				{
					
				}
				else if(!passValue.startsWith(PASSWORD_PREFIX))
				{
					passValue=PASSWORD_PREFIX+CryptoUtil.encrypt(passValue);
					needSave = true;
				}
				writer.setValue(passValue);
			}else
			{
				writer.setValue(config.getValue());
			}
		}

		public Object unmarshal(HierarchicalStreamReader reader,
				UnmarshallingContext context) {
			ConfigValue config = new ConfigValue();
			String key = reader.getAttribute("key");
			config.setKey(key);
			
			// key is null when the attribute is missing; the null check avoids calling equals on
			// it.
			if(key != null && key.equals("password")){
				String value=reader.getValue();
				// Already-prefixed values are kept as stored, so loading the rewritten file does
				// not encrypt them again.
				if(value!=null && (!value.startsWith(PASSWORD_PREFIX)))
				{
					value=PASSWORD_PREFIX+CryptoUtil.encrypt(value);
					needSave = true;
				}
				config.setValue(value);
			}else
			{
				config.setValue(reader.getValue());
			}

			return config;
		}

		@SuppressWarnings("unchecked")
		public boolean canConvert(Class clazz) {
			// Claims only ConfigValue, so groups and the root still use XStream's default
			// conversion.
			return clazz.equals(ConfigValue.class);
		}
		
	}
	public List<ChannelGroupConfig> getGroups() {
		return groups;
	}
	
	
	/**
	 * Collects the entries of every group whose name equals protocol into one map; if several
	 * groups match, later entries overwrite earlier ones with the same key. Password values come
	 * back in their stored, prefixed form.
	 */
	public static Map<String,String> getChannelUserCredential(String protocol){
		Map<String, String> userCredentials =new HashMap<String,String>();
		
		List<ChannelGroupConfig> groups=getInstance().getGroups();
		if(groups!=null && groups.size()>0){
			for(ChannelGroupConfig group:groups){
				String name=group.getName();
				if(protocol.equals(name)){
					List<ConfigValue>  values=group.getConfigValues();
					if(values!=null){
						for(ConfigValue value:values){
							userCredentials.put(value.getKey(), value.getValue());
						}
					}
				}
			}
		}
		
		return userCredentials;
	}
	
}

/*
 * Maps the server's config/config.xml under a home directory to an object via XStream and keeps
 * one loaded copy. getInstance loads from the EOS_HOME system property on first use and hands out
 * clones; save writes an object back and clears the cached copy, so the next getInstance reads the
 * saved file. In embedded mode load and getInstance return null instead of touching files. The
 * password is held encrypted, with getDecryptedPassword reversing it, and attribute values may
 * contain ${name} placeholders resolved from system properties when read.
 */
package com.peldelia.ext.system.config;

import com.allavan.system.exception.CommonException;
import com.allavan.system.exception.ResourceLoadException;
import com.allavan.system.exception.ResourcePersistException;
import com.allavan.system.utility.FileUtil;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;
import com.peldelia.ext.system.helper.SimpleCryptoHelper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * 服务器配置文件：config.xml
 * 
 */
public class ServerConfig implements Serializable, Cloneable {

	private static final long serialVersionUID = 5855217422547641562L;

	/**
	 * These names serve as attribute keys; main, for one, stores a Tomcat path under TOMCAT_HOME
	 * through setAttribute.
	 */
	public static final String TOMCAT_HOME = "catalina.home";
	public static final String JBOSS_HOME = "jboss.home.dir";
	
	public static final String WEBLOGIC_HOME = "weblogicHome";
	public static final String WEBLOGIC_DOMAIN_HOME = "DOMAIN_HOME";

	public static final String WEBSPHERE_HOME = "WAS_HOME";
	public static final String WEBSPHERE_PROFILE_HOME = "WAS_PROFILE_HOME";
	public static final String WEBSPHERE_CELL_NAME = "WAS_CELL";
	public static final String WEBSPHERE_NODE_NAME = "WAS_NODE";
	public static final String WEBSPHERE_APP_INSTALL_ROOT = "APP_INSTALL_ROOT";

	public static final String APP_SERVER_NAME = "appServerName";
	public static final String APP_CLUSTER_NAME = "appClusterName";

	private static final String CONFIG_FILE_NAME = "config.xml";

	/**
	 * Transient, so XStream does not write it to config.xml by default; load sets it from its
	 * argument after parsing.
	 */
	private transient String eosHome;

	private String localIP;

	private String appServerType;

	private String appServerVersion;

	private int jndiPort;

	/**
	 * Starts at -1 for instances created with new, as in clone and main.
	 */
	private int adminPort = -1;

	private String username; // 用户名

	private String password; // 密码，经过简单加密

	/**
	 * Created lazily by setAttribute, so it may be null and every reader checks for that.
	 */
	private Properties attributes; // 其它可用属性

	private String managedServerName;

	private String adminServerIP;
	private int adminServerPort;

	private List<ServiceListenerConfig> listeners = new ArrayList<ServiceListenerConfig>(1);

	/**
	 * Cached loaded config; callers get clones of it, never the object itself.
	 */
	private static ServerConfig instance = null;

	private String classesDeployExcludes;

	public String getAppServerType() {
		return appServerType;
	}

	public String getAppServerVersion() {
		return appServerVersion;
	}

	public String getAttribute(String attributeName) {
		if (attributes == null) {
			return null;
		}
		// Placeholders are expanded on each read while the stored value keeps them, so save writes
		// them back unexpanded.
		String rawData = attributes.getProperty(attributeName);
		if (rawData == null) {
			return null;
		}
		return replaceWithEnvVariable(rawData);// ${EOS_HOME}
	}

	public void setAttribute(String attributeName, String value) {
		if (attributes == null) {
			attributes = new Properties();
		}
		attributes.setProperty(attributeName, value);
	}

	public void removeAttribute(String attributeName) {
		if (attributes == null) {
			return;
		}
		attributes.remove(attributeName);
	}

	public List<ServiceListenerConfig> getListeners() {
		return listeners;
	}

	public void addListener(ServiceListenerConfig listener) {
		listeners.add(listener);
	}

	/**
	 * 通过HOME来加载config.xml
	 * @param eosHome
	 */
	public static ServerConfig load(String eosHome) {

		// Embedded mode reads no config.xml, so callers get null.
		if (EmbeddedSystemCache.getInstance().isEmbedded()) {
			return null;
		}

		if (eosHome == null) {
			throw new CommonException("EOS_HOME enviorment parameter not set. Please set -DEOS_HOME xxx in you jvm command.");
		}

		// The trimmed home is used both for the file path and for eosHome.
		eosHome = eosHome.trim();

		ServerConfig config = null;

		// For example, home /opt/home gives /opt/home/config/config.xml.
		String filename = eosHome + File.separator + "config" + File.separator + CONFIG_FILE_NAME;

		try {
			XStream sm = getXStream();
			FileInputStream in = null;
			InputStreamReader reader = null;
			try {

				in = new FileInputStream(new File(filename));

				reader = new InputStreamReader(in, Charset.forName("UTF-8"));

				config = (ServerConfig) sm.fromXML(reader);

			} catch (Exception e) {
				ResourceLoadException e1 = new ResourceLoadException("server's config file", CONFIG_FILE_NAME, "Fails to load from " + filename, e);
				throw new CommonException(e1);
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
		}catch(Throwable t) {
			// Any parse or I/O failure ends as CommonException: the inner catch wraps
			// ResourceLoadException, and this catch wraps that again with the file name.
			throw new CommonException("Server config file " + filename + " load fail!",t);
		}
		// eosHome is set after parsing because the field is transient and absent from the file.
		config.setEosHome(eosHome);

		return config;
	}

	public static void clear() {
		// Drops the cache; the next getInstance reloads from disk.
		instance = null;
	}

	public static ServerConfig getInstance() {
		if (EmbeddedSystemCache.getInstance().isEmbedded()) {
			return null;
		}
		if (instance != null) {
			return (ServerConfig)instance.clone();
		}
		// The home comes from the EOS_HOME system property; if it is unset, load throws.
		instance = load(System.getProperty("EOS_HOME"));
		return (ServerConfig)instance.clone();
	}

	/**
	 * 更新config.xml文件
	 *
	 */
	public void save() {
		// Writes to the home's config directory, then clears the cache so later getInstance calls
		// read the saved file instead of the old copy.
		save(eosHome + File.separator + "config");
		clear();
	}

	/**
	 * 将配置信息以文件形式写到磁盘中
	 * @param toDir
	 */
	public void save(String toDir) {
		String filename = toDir + File.separator + CONFIG_FILE_NAME;

		try {
			XStream sm = getXStream();

			// The XML declaration is added by hand since toXML gives only the elements.
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sm.toXML(this);

			FileUtil.writeFile(xml, filename, "UTF-8");

		} catch (Exception e) {
			throw new ResourcePersistException("server's config file", CONFIG_FILE_NAME, "Fails to save to " + filename, e);
		}
	}

	private static XStream getXStream() {
		XStream sm = new XStream(new DomDriver());

		// Root element name; changing it stops existing config.xml files from loading.
		sm.alias("eosserver-config", ServerConfig.class);
		sm.alias("listener", ServiceListenerConfig.class);

		// Any String field named name or className, in any mapped class, is written as an
		// attribute rather than a child element.
		sm.useAttributeFor("name", String.class);
		sm.useAttributeFor("className", String.class);

		return sm;
	}

	public String getEosHome() {
		return eosHome;
	}

	public void setEosHome(String eosHome) {
		this.eosHome = eosHome;
	}

	public void setAppServerType(String appServerType) {
		this.appServerType = appServerType;
	}

	public void setAppServerVersion(String appServerVersion) {
		this.appServerVersion = appServerVersion;
	}

	public String getClassesDeployExcludes() {
		return classesDeployExcludes;
	}

	public void setClassesDeployExcludes(String classesDeployExcludes) {
		this.classesDeployExcludes = classesDeployExcludes;
	}

	public String getAdminServerIP() {
		return adminServerIP;
	}

	public void setAdminServerIP(String ip) {
		adminServerIP = ip;
	}

	public int getAdminServerPort() {
		return adminServerPort;
	}

	public void setAdminServerPort(int port) {
		adminServerPort = port;
	}

	public String getManagedServerName() {
		return managedServerName;
	}

	public void setManagedServerName(String name) {
		this.managedServerName = name;
	}

	public String getLocalIP() {
		return localIP;
	}

	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Returns an empty string, never null, when no password is stored or decryption yields null.
	 */
	public String getDecryptedPassword() {
		if (password == null) {
			return "";
		}
		String retPass = SimpleCryptoHelper.decrypt(password);
		if (retPass == null) {
			return "";
		}
		return retPass;
	}

	public void setPassword(String password) {
		// Null or empty input is ignored and the previous password kept.
		if (password == null || password.length() == 0) {
			return;
		}

		String prefix = SimpleCryptoHelper.getCipherPrefix();
		// A value already carrying the cipher prefix is stored as is, so passing getPassword()
		// back in, as clone does, does not encrypt twice.
		if (password.startsWith(prefix)) {
			this.password = password;
		} else {
			this.password = SimpleCryptoHelper.encrypt(password);
		}
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getJndiPort() {
		return jndiPort;
	}

	public void setJndiPort(int jndiPort) {
		this.jndiPort = jndiPort;
	}

	public int getAdminPort() {
		return adminPort;
	}

	public void setAdminPort(int adminPort) {
		this.adminPort = adminPort;
	}

	/**
	 * 将${...}替换为系统变量
	 * @param path
	 * @return
	 */
	private static String replaceWithEnvVariable(String path) {
		// Example: "${a}/x" with property a=/h: startPos 0, endPos 3, appends "" then "/h",
		// lastPos becomes 3, the next search finds nothing, and the tail "/x" gives "/h/x".
		StringBuffer buf = new StringBuffer();

		int lastPos = -1;
		int startPos = -1;
		int endPos = -1;
		while (true) {
			startPos = path.indexOf("${", lastPos + 1);
			if (startPos == -1) {
				break;
			}

			endPos = path.indexOf("}", startPos + 2);
			// An unclosed ${ stops scanning; everything after the last replaced placeholder,
			// including that ${, is copied unchanged.
			if (endPos == -1) {
				break;
			}
			buf.append(path.substring(lastPos + 1, startPos));
			String from = path.substring(startPos + 2, endPos);
			String to = System.getProperty(from);
			// An unset property becomes the literal text "null".
			if (to == null) {
				buf.append("null");
			} else {
				buf.append(to);
			}
			lastPos = endPos;

		}

		// Nothing was replaced, so the original string is returned.
		if (lastPos == -1) {
			return path;
		}

		buf.append(path.substring(lastPos + 1));
		return buf.toString();
	}

	public String[] listAttributeNames() {
		if (attributes == null) {
			return new String[0];
		}
		// Names come in Properties hash order, not file order.
		String[] names = new String[attributes.size()];
		attributes.keySet().toArray(names);
		return names;
	}

	@Override
	public Object clone() {
		// Copies field by field through setters, rebuilds attributes into a new Properties and
		// clones each listener, so editing the copy's attributes or listener list leaves the
		// cached instance alone.
		ServerConfig config = new ServerConfig();

		config.setAdminPort(getAdminPort());
		config.setAdminServerIP(this.getAdminServerIP());
		config.setAdminServerPort(this.getAdminServerPort());
		config.setAppServerType(this.getAppServerType());
		config.setAppServerVersion(this.getAppServerVersion());
		config.setEosHome(this.getEosHome());
		config.setJndiPort(this.getJndiPort());
		config.setLocalIP(this.getLocalIP());
		config.setManagedServerName(this.getManagedServerName());
		config.setUsername(this.getUsername());
		config.setPassword(this.getPassword());
		config.setClassesDeployExcludes(this.getClassesDeployExcludes());

		if (attributes != null && attributes.size() > 0) {
			Enumeration<Object> attrs = attributes.keys();
			while (attrs.hasMoreElements()) {
				String name = (String) attrs.nextElement();
				String value = attributes.getProperty(name);
				config.setAttribute(name, value);
			}
		}

		if (this.getListeners() != null && this.getListeners().size() > 0) {
			for (ServiceListenerConfig listener : this.getListeners()) {
				config.addListener((ServiceListenerConfig) listener.clone());
			}
		}
		return config;
	}

	/**
	 * Writes a sample config under the home from args[0], or a built-in path, then reads it back
	 * through getInstance.
	 */
	public static void main(String[] args) throws Exception {
		// args[0]: the server home to write config/config.xml into and read it back from
		String home = args.length > 0 ? args[0] : "D:\\JavaEEServer\\tomcat\\eos_home\\adminServer";
		ServerConfig config = new ServerConfig();
		config.setEosHome(home);
		config.setLocalIP("192.168.0.218");
		config.setAppServerType("tomcat");
		config.setAppServerVersion("5.5.20");
		config.setJndiPort(1099);
		config.setAdminPort(6199);
		config.setAttribute(ServerConfig.TOMCAT_HOME,
				"D:\\JavaEEServer\\tomcat\\AdminServer");
		config
				.addListener(new ServiceListenerConfig("EOSDomainService",
						"com.peldelia.system.impl.service.DomainService"));
		// save also clears the cache, so getInstance below reads the file just written.
		config.save();

		// getInstance loads from the EOS_HOME property, so it must point at the same home.
		System.setProperty("EOS_HOME", home);
		ServerConfig config2 = ServerConfig.getInstance();
		System.out.println(config2);
	}

}

/*
 * Loads a module list from an XML file with XStream, mapping "modules-config" to this class and
 * "module" to Module, and answers queries about that list. Queries filter by app type and required
 * flag and walk the comma-separated depends lists in both directions. getInstance keeps one static
 * copy loaded from the server home. newInstance loads a fresh copy and also replaces "#[key]"
 * display names and descriptions with text from an i18n bundle stored beside the file. save writes
 * the list back to the file it came from and clears the static copy, so the next getInstance
 * rereads the file.
 */
package com.peldelia.ext.system.config;

import com.allavan.system.ServerContext;
import com.allavan.system.exception.CommonException;
import com.allavan.system.utility.FileUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 模块列表
 */
public final class ModulesConfig implements Serializable, Cloneable {

	private static final long serialVersionUID = 6149160118990661694L;

	private static final String CONFIG_FILE_NAME = "base/ecd/modules.xml";

	/**
	 * Static copy cached by getInstance and reset to null by clear and by save.
	 */
	private static ModulesConfig instance;

	/**
	 * Path that save writes to; only the two loaders set it, and being transient it is skipped by
	 * XStream and Java serialization.
	 */
	private transient String configFilepath;

	/**
	 * Filled by XStream from the module elements in file order; every filtering method keeps this
	 * order.
	 */
	private List<Module> modules = new ArrayList<Module>(5);

	/**
	 * Set only by newInstance when an i18n bundle is found beside the file, otherwise null.
	 */
	private transient ResourceBundle i18nProperties;

	/**
	 * 每一条消息资源关键字的前缀
	 */
	private static final String I18N_PREFIX = "#[";

	/**
	 * 每一条消息资源关键字的后缀
	 */
	private static final String I18N_SUFFIX = "]";

	public static void clear() {
		instance = null;
	}

	/**
	 * 返回共享的配置实例，首次调用时从服务器目录加载
	 */
	@Deprecated
	public static ModulesConfig getInstance() {
		if (instance != null) {
			return instance;
		}

		// Unlike newInstance, this path never replaces "#[key]" display names with bundle text.
		String eosHome = ServerContext.getInstance().getServerHome();

		if (eosHome == null) {
			throw new CommonException(
					"EOS_HOME enviorment parameter not set. Please set -DEOS_HOME xxx in you jvm command.");
		}
		// For a server home "/srv/eos" this gives "/srv/eos/base/ecd/modules.xml" where the
		// separator is '/'.
		String configFilepath = eosHome + File.separator + CONFIG_FILE_NAME;

		try {
			// A missing file or a parse failure throws, which is wrapped as a RuntimeException, and
			// instance stays null.
			instance = load(configFilepath);
			instance.configFilepath = configFilepath;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return instance;
	}

	public static ModulesConfig newInstance(String configFilepath) {
		return newInstance(configFilepath, Locale.getDefault());
	}

	public static ModulesConfig newInstance(String configFilepath, Locale locale) {
		ModulesConfig config = null;
		try {
			config = load(configFilepath);

			config.configFilepath = configFilepath;
			/*
			 * 将i18n资源文件放置在配置文件的相同目录下
			 */
			File parentDir = new File(configFilepath).getParentFile();
			// The bundle is looked up as i18n/i18n with the usual ResourceBundle locale fallback,
			// under the config file's directory; a path with no parent directory makes parentDir
			// null, and the call fails with a RuntimeException.
			URLClassLoader urlClassLoader = new URLClassLoader(new URL[] { parentDir.toURL() });
			boolean foundI18n = true;
			try {
				config.i18nProperties = ResourceBundle.getBundle("i18n.i18n", locale,
						urlClassLoader);
			} catch (Exception e) {
				// A missing bundle is not an error; names and descriptions then stay as stored in
				// the file.
				foundI18n = false;
			}
			if (foundI18n) {
				// Each display name and description written as "#[key]" is replaced by the bundle
				// text for that key; getMessage keeps any other value unchanged.
				for (Module m : config.modules) {
					m.setDisplayName(config.getMessage(m.getDisplayName()));
					m.setDescription(config.getMessage(m.getDescription()));
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return config;
	}

	public List<Module> getModules() {
		return this.modules;
	}

	/**
	 * Walks backwards and inserts at index 0, so the result keeps file order. true selects appType
	 * "system" or "both", false selects "user" or "both", and every module's appType must be
	 * non-null.
	 */
	public List<Module> getModules(boolean isSystemApp) {
		List<Module> retlist = new ArrayList<Module>(3);

		int len = this.modules.size();
		for (int i = len - 1; i >= 0; i--) {
			Module md = this.modules.get(i);
			if (isSystemApp) {
				if (md.getAppType().equals("system") || md.getAppType().equals("both")) {
					retlist.add(0, md);
				}
			} else {
				if (md.getAppType().equals("user") || md.getAppType().equals("both")) {
					retlist.add(0, md);
				}
			}
		}

		return retlist;
	}

	/**
	 * 获取所有非必选的模块列表
	 * 
	 * @return 模块列表
	 */
	@Deprecated
	public List<Module> getOptionalModules() {
		return getOptionalModules(false);
	}

	/**
	 * 获取所有非必选的模块列表
	 * 
	 * @param isSystemApp 是否为系统应用
	 * 
	 * @return 模块列表
	 */
	public List<Module> getOptionalModules(boolean isSystemApp) {
		// Same app-type selection as getModules(boolean), further limited to modules that are not
		// required.
		List<Module> retlist = new ArrayList<Module>(3);

		int len = this.modules.size();
		for (int i = len - 1; i >= 0; i--) {
			Module md = this.modules.get(i);
			if (isSystemApp) {
				if (md.getAppType().equals("system") || md.getAppType().equals("both")) {
					if (!md.isRequired()) {
						retlist.add(0, md);
					}
				}
			} else {
				if (md.getAppType().equals("user") || md.getAppType().equals("both")) {
					if (!md.isRequired()) {
						retlist.add(0, md);
					}
				}
			}

		}

		return retlist;
	}

	/**
	 * 获取所有为必选的模块列表
	 * 
	 * @return 模块列表
	 */
	@Deprecated
	public List<Module> getRequiredModules() {
		return getRequiredModules(false);
	}

	/**
	 * 获取所有为必选的模块列表
	 * 
	 * @param isSystemApp 是否为系统应用
	 * 
	 * @return 模块列表
	 */
	public List<Module> getRequiredModules(boolean isSystemApp) {
		// Same selection, keeping only required modules; with false, a required "both" module is
		// returned and a required "system" one is not.
		List<Module> retlist = new ArrayList<Module>(1);

		int len = this.modules.size();
		for (int i = len - 1; i >= 0; i--) {
			Module md = this.modules.get(i);
			if (isSystemApp) {
				if (md.getAppType().equals("system") || md.getAppType().equals("both")) {
					if (md.isRequired()) {
						retlist.add(0, md);
					}
				}
			} else {
				if (md.getAppType().equals("user") || md.getAppType().equals("both")) {
					if (md.isRequired()) {
						retlist.add(0, md);
					}
				}
			}
		}

		return retlist;
	}

	/**
	 * Stores the caller's list by reference, unlike addModule, which stores a clone.
	 */
	public void setModules(List<Module> modules) {
		this.modules = modules;
	}

	public void addModule(Module module) {
		if (this.modules == null) {
			this.modules = new ArrayList<Module>(5);
		}

		// A clone is stored, so later changes to the caller's object do not reach this config.
		this.modules.add((Module) module.clone());
	}

	private static XStream getXStream() {
		XStream sm = new XStream(new DomDriver());
		sm.alias("modules-config", ModulesConfig.class);

		sm.alias("module", Module.class);

		return sm;
	}

	/**
	 * Returns the first module whose name equals moduleName, or null; every stored module must
	 * have a non-null name.
	 */
	public Module findModule(String moduleName) {
		for (Module md : this.modules) {
			if (md.getName().equals(moduleName)) {
				return md;
			}
		}
		return null;
	}

	/**
	 * An unknown name gives an empty array rather than null.
	 */
	public Module[] getDependentModules(String moduleName) {
		Module md = this.findModule(moduleName);

		if (md == null) {
			return new Module[] {};
		}

		Set<Module> sets = getDependentModules(md);
		Module[] ret = new Module[sets.size()];
		sets.toArray(ret);
		return ret;
	}

	/**
	 * Same modules in the same order as getDependentModules(String), returned as names.
	 */
	public String[] getDependentModuleNames(String moduleName) {
		Module md = this.findModule(moduleName);

		if (md == null) {
			return new String[] {};
		}

		Set<Module> sets = getDependentModules(md);
		String[] ret = new String[sets.size()];
		int i = 0;
		for (Iterator<Module> it = sets.iterator(); it.hasNext();) {
			Module aMd = it.next();
			ret[i++] = aMd.getName();
		}

		return ret;
	}

	/**
	 * Depth-first, so each dependency's own dependencies come before it and the LinkedHashSet
	 * drops repeats. If A depends on "B,C" and B on "C", A yields C then B. Unknown names are
	 * skipped, and tokens are not trimmed, so "B, C" looks up " C". The depends graph must be
	 * acyclic: a cycle makes this recursion never end and throws StackOverflowError.
	 */
	private Set<Module> getDependentModules(Module module) {
		Set<Module> ret = new LinkedHashSet<Module>();

		String depends = module.getDepends();
		if (depends == null || depends.trim().length() == 0) {
			return ret;
		}

		StringTokenizer token = new StringTokenizer(depends, ",");
		while (token.hasMoreTokens()) {
			String mdName = token.nextToken();

			Module aMd = this.findModule(mdName);
			if (aMd != null) {
				ret.addAll(getDependentModules(aMd));
				ret.add(aMd);
			}
		}

		return ret;
	}

	public Module[] getDependedModules(String moduleName) {
		Module md = this.findModule(moduleName);

		if (md == null) {
			return new Module[] {};
		}

		Set<Module> sets = getDependedModules(md);
		Module[] ret = new Module[sets.size()];
		sets.toArray(ret);
		return ret;
	}

	public String[] getDependedModuleNames(String moduleName) {
		Module md = this.findModule(moduleName);

		if (md == null) {
			return new String[] {};
		}

		Set<Module> sets = getDependedModules(md);
		String[] ret = new String[sets.size()];

		int i = 0;
		for (Iterator<Module> it = sets.iterator(); it.hasNext();) {
			Module aMd = it.next();
			ret[i++] = aMd.getName();
		}

		return ret;
	}

	/**
	 * Collects, in file order, every other module whose full transitive dependency set contains
	 * this one. If A depends on B and B on C, C is depended on by A and B. The contains test uses
	 * Module's equals and hashCode.
	 */
	private Set<Module> getDependedModules(Module module) {
		Set<Module> ret = new LinkedHashSet<Module>();

		for (Module md : this.modules) {
			if (md.getName().equals(module.getName())) {
				continue;
			}

			Set<Module> dependentModules = getDependentModules(md);
			if (dependentModules.contains(module)) {
				ret.add(md);
			}
		}

		return ret;
	}

	/**
	 * A missing file or a parse failure throws. The file is always decoded as UTF-8.
	 */
	private static ModulesConfig load(String configFilepath) throws IOException {

		File file = new File(configFilepath);
		if (!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath() + " not found!");
		}

		XStream sm = getXStream();
		FileInputStream ois = null;
		InputStreamReader reader = null;
		ModulesConfig config = null;

		try {
			ois = new FileInputStream(file);
			reader = new InputStreamReader(ois, Charset.forName("UTF-8"));
			config = (ModulesConfig) sm.fromXML(reader);
		} catch (Exception e) {
			// Any parse failure is rethrown as an IOException naming the path, including a
			// ClassCastException when the root element maps to another type.
			throw new IOException("Fails to load EOS server's config " + file.getAbsolutePath(), e);
		} finally {
			// Each close has its own guard, so a failure closing the reader still lets the stream
			// close. A null left by a failed open is swallowed here too.
			try {
				reader.close();
			} catch (Exception e) {

			}
			try {
				ois.close();
			} catch (Exception e) {

			}
		}

		return config;
	}

	public void save() {
		try {
			XStream sm = getXStream();

			// The XML declaration is prepended by hand because toXML output starts at the root
			// element.
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sm.toXML(this);

			// configFilepath is set only by getInstance and newInstance; a clone or a hand-built
			// config has it null.
			FileUtil.writeFile(xml, this.configFilepath, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException("Fails to save EOS server's config", e);
		} finally {
			// Runs in finally, so the static copy is dropped whether or not the write succeeded.
			clear();
		}
	}

	/**
	 * Each module is cloned here and again inside addModule, so the copy is independent of this
	 * config. The bundle is shared, and configFilepath stays null.
	 */
	public Object clone() {
		ModulesConfig config = new ModulesConfig();

		for (Module md : this.modules) {
			config.addModule((Module) md.clone());
		}
		config.i18nProperties = this.i18nProperties;

		return config;
	}

	/**
	 * Module.toString values joined with ", " in list order; an empty list gives "".
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		boolean first = true;
		for (Module md : this.getModules()) {
			if (first) {
				first = false;
			} else {
				buf.append(", ");
			}
			buf.append(md.toString());
		}

		return buf.toString();
	}

	/**
	 * 返回当前语言环境的资源文件内容
	 * 
	 * @return
	 */
	ResourceBundle getI18nResources() {
		return this.i18nProperties;
	}

	/**
	 * 根据key，返回对应的国际化资源文件中的显示文本
	 * 
	 * @param key
	 * @return
	 */
	private String getMessage(String key) {
		String value = this.getI18nResource(key);

		return value != null ? value : key;
	}

	/**
	 * 根据关键字key到资源文件中查找value
	 * 
	 * @param value
	 *            关键字
	 * @return
	 */
	private String getI18nResource(String value) {
		// Only values written as "#[key]" are looked up, so "#[mod.name]" gives the key
		// "mod.name". If the bundle lacks the key or is null, the key itself is returned. Any
		// other value returns null, which getMessage turns back into the original value.
		if (value != null) {
			if (value.startsWith(I18N_PREFIX) && value.endsWith(I18N_SUFFIX)) {
				String key = value.substring(I18N_PREFIX.length(), value.length() - I18N_SUFFIX.length());

				try {
					return this.getI18nResources().getString(key);
				} catch (Exception e) {
					return key;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Manual check that loads a fixed file path and prints the dependencies of one module and the
	 * modules that depend on another.
	 */
	public static void main(String[] args) throws Exception {

		ModulesConfig config = ModulesConfig.newInstance("d:\\temp\\modules.xml");

		String moduleName = "workflow_client";
		Module[] modules = config.getDependentModules(moduleName);
		System.out.println(moduleName + "depends(" + modules.length + ")\n--------------");
		for (Module md : modules) {
			System.out.println(md.getName());
		}

		String mdName = "richweb";
		System.out.println("\n" + mdName + " depended by：" + "\n--------------");
		modules = config.getDependedModules(mdName);
		for (Module md : modules) {
			System.out.println(md.getName());
		}
	}
}

/*
 * Reads an XML configuration file into an ordered map of modules, each holding named groups of
 * key-value pairs. initConfiguration creates the object and reads the file at once. getModule,
 * getGroup and getConfigValue navigate the tree and return null at any missing level.
 * Module.setValue creates groups on demand.
 */
package com.allavan.infra.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.allavan.system.utility.XmlUtil;

/**
 * 配置文件模型：module → group → configValue，文件格式为
 * <pre>
 * &lt;module name="..."&gt;&lt;group name="..."&gt;&lt;configValue key="..."&gt;value&lt;/configValue&gt;&lt;/group&gt;&lt;/module&gt;
 * </pre>
 * module元素可以位于任意根元素之下。
 */
public class Configuration {

	private final File file;

	private Map<String, Module> modules = new LinkedHashMap<String, Module>();

	private Configuration(File file) {
		this.file = file;
	}

	/**
	 * 读取配置文件
	 * @param file 配置文件
	 * @return 配置对象
	 */
	public static Configuration initConfiguration(File file) {
		Configuration configuration = new Configuration(file);
		configuration.reload();
		return configuration;
	}

	/**
	 * 重新读取配置文件
	 */
	public synchronized void reload() {
		Map<String, Module> newModules = new LinkedHashMap<String, Module>();
		try {
			Element root = XmlUtil.parseFile(file.getPath()).getDocumentElement();
			// getElementsByTagName finds module elements at any depth but never the root itself,
			// so a root named module is added first.
			NodeList moduleNodes = root.getElementsByTagName("module");
			if ("module".equals(root.getTagName())) {
				addModule(newModules, root);
			}
			for (int i = 0; i < moduleNodes.getLength(); i++) {
				addModule(newModules, (Element) moduleNodes.item(i));
			}
		} catch (Exception e) {
			// Any read or parse failure becomes IllegalStateException naming the file. Because the
			// new map is assigned only after success, modules keeps its previous contents.
			throw new IllegalStateException("Read configuration file '" + file + "' error.", e);
		}
		modules = newModules;
	}

	private static void addModule(Map<String, Module> modules, Element moduleElement) {
		Module module = new Module(moduleElement.getAttribute("name"));
		// Groups and values are matched at any depth below their parent. A later module with the
		// same name replaces the earlier one in the map. Same-named groups in one module share one
		// value map, so a later key overwrites an earlier one.
		NodeList groupNodes = moduleElement.getElementsByTagName("group");
		for (int i = 0; i < groupNodes.getLength(); i++) {
			Element groupElement = (Element) groupNodes.item(i);
			NodeList valueNodes = groupElement.getElementsByTagName("configValue");
			for (int j = 0; j < valueNodes.getLength(); j++) {
				Element valueElement = (Element) valueNodes.item(j);
				// Values are trimmed; for example, " 10 " is stored as "10".
				module.setValue(groupElement.getAttribute("name"), valueElement.getAttribute("key"),
						valueElement.getTextContent().trim());
			}
			// Registers the group even when it has no configValue, so an empty group still appears
			// in getGroups.
			module.getGroup(groupElement.getAttribute("name"), true);
		}
		modules.put(module.getName(), module);
	}

	public Module getModule(String moduleName) {
		return modules.get(moduleName);
	}

	public Group getGroup(String moduleName, String groupName) {
		Module module = getModule(moduleName);
		return module == null ? null : module.getGroup(groupName, false);
	}

	/**
	 * @return 配置值，模块、组或键不存在时返回null
	 */
	public String getConfigValue(String moduleName, String groupName, String key) {
		Module module = getModule(moduleName);
		return module == null ? null : module.getConfigValue(groupName, key);
	}

	public static class Module {

		private final String name;

		private final Map<String, Group> groups = new LinkedHashMap<String, Group>();

		public Module(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * With create false, a missing group yields null; with create true, the group is added at
		 * the end of the insertion order.
		 */
		private Group getGroup(String groupName, boolean create) {
			Group group = groups.get(groupName);
			if (group == null && create) {
				group = new Group(groupName);
				groups.put(groupName, group);
			}
			return group;
		}

		public String getConfigValue(String groupName, String key) {
			Group group = groups.get(groupName);
			Value value = group == null ? null : group.values.get(key);
			return value == null ? null : value.getValue();
		}

		public void setValue(String groupName, String key, String value) {
			// Replaces any earlier value under the same key while keeping the key's original
			// position.
			getGroup(groupName, true).values.put(key, new Value(key, value));
		}

		/**
		 * @return the groups by name, in file order
		 */
		public Map<String, Group> getGroups() {
			// Returns the live map, so changes made through it alter the module.
			return groups;
		}
	}

	public static class Group {

		private final String name;

		private final Map<String, Value> values = new LinkedHashMap<String, Value>();

		public Group(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Map<String, Value> getValues() {
			return values;
		}
	}

	public static class Value {

		private final String name;

		private final String value;

		public Value(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}

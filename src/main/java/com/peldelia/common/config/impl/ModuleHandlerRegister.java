/*
 * Reads module-handler definition files into DEFINES, keyed by the file's URL text, and keeps
 * orderedDefines, a dependency-ordered list rebuilt by updateModuleBeanDepended. register and
 * unRegister change only DEFINES; the new order reaches ConfigurationHelper, and through it the
 * loaded configurations, when updateModuleBeanDepended runs.
 */
package com.peldelia.common.config.impl;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.allavan.system.utility.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 模块处理器的注册表。处理器定义文件（contribution的META-INF/module-handler.xml）的格式为
 * <pre>
 * &lt;module-handlers&gt;
 *   &lt;module-handler module="模块名" class="AbstractConfigurationHandler的子类" depends="所依赖的模块名,…"/&gt;
 * &lt;/module-handlers&gt;
 * </pre>
 * 所依赖模块的处理器先于本处理器应用。
 */
public class ModuleHandlerRegister {

	/**
	 * 一个模块处理器的定义
	 */
	public static class ModuleHandlerDefine {

		private final String module;

		private final String handlerClass;

		private final String[] depends;

		ModuleHandlerDefine(String module, String handlerClass, String[] depends) {
			this.module = module;
			this.handlerClass = handlerClass;
			this.depends = depends;
		}

		public String getModule() {
			return module;
		}

		public String getHandlerClass() {
			return handlerClass;
		}
	}

	/**
	 * A LinkedHashMap, so modules are ordered by when their file was first registered;
	 * re-registering a URL replaces its list but keeps its place.
	 */
	private static final Map<String, List<ModuleHandlerDefine>> DEFINES = new LinkedHashMap<String, List<ModuleHandlerDefine>>();

	private static List<ModuleHandlerDefine> orderedDefines = new ArrayList<ModuleHandlerDefine>();

	/**
	 * 读取并注册定义文件中的模块处理器，调用updateModuleBeanDepended后生效
	 */
	public static synchronized void register(URL url) {
		List<ModuleHandlerDefine> defines = new ArrayList<ModuleHandlerDefine>();
		try {
			InputStream in = url.openStream();
			try {
				NodeList nodes = XmlUtil.parseStream(in)
						.getElementsByTagName("module-handler");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element element = (Element) nodes.item(i);
					String depends = element.getAttribute("depends").trim();
					defines.add(new ModuleHandlerDefine(element.getAttribute("module"), element.getAttribute("class"),
							depends.length() == 0 ? new String[0] : depends.split("\\s*,\\s*")));
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A file that cannot be read or parsed leaves DEFINES unchanged.
			throw new IllegalStateException("Read module handler file '" + url + "' error.", e);
		}
		DEFINES.put(url.toString(), defines);
	}

	/**
	 * 注销定义文件中的模块处理器，调用updateModuleBeanDepended后生效
	 */
	public static synchronized void unRegister(URL url) {
		DEFINES.remove(url.toString());
	}

	/**
	 * 按依赖关系重排已注册的处理器，并把处理器的增减应用到已加载的配置上
	 */
	public static void updateModuleBeanDepended() {
		List<ModuleHandlerDefine> ordered = new ArrayList<ModuleHandlerDefine>();
		synchronized (ModuleHandlerRegister.class) {
			// Groups defines by module in order of first appearance, so several files defining
			// handlers for one module are placed together.
			Map<String, List<ModuleHandlerDefine>> byModule = new LinkedHashMap<String, List<ModuleHandlerDefine>>();
			for (List<ModuleHandlerDefine> defines : DEFINES.values()) {
				for (ModuleHandlerDefine define : defines) {
					if (!byModule.containsKey(define.module)) {
						byModule.put(define.module, new ArrayList<ModuleHandlerDefine>());
					}
					byModule.get(define.module).add(define);
				}
			}
			Set<String> visited = new HashSet<String>();
			for (String module : byModule.keySet()) {
				addDepended(module, byModule, visited, ordered);
			}
			orderedDefines = ordered;
		}
		// Called after the synchronized block, so this class's lock is not held while
		// ConfigurationHelper loads and unloads handlers.
		ConfigurationHelper.updateModuleHandlers(ordered);
	}

	private static void addDepended(String module, Map<String, List<ModuleHandlerDefine>> byModule, Set<String> visited,
			List<ModuleHandlerDefine> ordered) {
		// Marking a module visited before its dependencies breaks cycles: with A depending on B
		// and B on A, B is added before A. Dependencies on unregistered modules are skipped.
		if (!visited.add(module) || !byModule.containsKey(module)) {
			return;
		}
		for (ModuleHandlerDefine define : byModule.get(module)) {
			for (String depend : define.depends) {
				addDepended(depend, byModule, visited, ordered);
			}
		}
		// All defines of a module follow the dependencies of every one of them.
		ordered.addAll(byModule.get(module));
	}

	/**
	 * @return 按依赖顺序排列的处理器定义
	 */
	static synchronized List<ModuleHandlerDefine> getModuleHandlers() {
		return orderedDefines;
	}
}

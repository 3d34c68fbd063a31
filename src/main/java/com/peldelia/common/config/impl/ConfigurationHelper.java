/*
 * Keeps each loaded configuration set, with its scope and the handlers applied to it, in the
 * static LOADED list. initLoad applies the register's current ordered defines to a new set;
 * updateModuleHandlers, run by ModuleHandlerRegister after reordering, unloads handlers whose
 * define is gone and applies new ones to every set; unLoad drops a set and undoes its handlers in
 * reverse. The entry methods synchronize on the class, so LOADED and the handler maps change under
 * one lock.
 */
package com.peldelia.common.config.impl;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Module;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.config.impl.ModuleHandlerRegister.ModuleHandlerDefine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把已加载的配置应用到注册的模块处理器：配置中含有处理器的模块时，创建处理器、生成模型并加以应用。
 * 处理器晚于配置注册时，在ModuleHandlerRegister.updateModuleBeanDepended中补上。
 */
public class ConfigurationHelper {

	private static Logger log = TraceLoggerFactory.getLogger(ConfigurationHelper.class);

	/**
	 * 一组已加载的配置及应用于其上的处理器
	 */
	private static class LoadedConfiguration {

		final String scope;

		final Configuration[] configs;

		final Map<ModuleHandlerDefine, AbstractConfigurationHandler<Object>> handlers = new LinkedHashMap<ModuleHandlerDefine, AbstractConfigurationHandler<Object>>();

		LoadedConfiguration(String scope, Configuration[] configs) {
			this.scope = scope;
			this.configs = configs;
		}
	}

	private static final List<LoadedConfiguration> LOADED = new ArrayList<LoadedConfiguration>();

	/**
	 * 加载配置并应用到各模块处理器
	 * @param configs 配置，可含null
	 * @param scope 范围："app"或"contribution"
	 */
	public static synchronized void initLoad(Configuration[] configs, String scope) {
		LoadedConfiguration loaded = new LoadedConfiguration(scope, configs);
		LOADED.add(loaded);
		// getModuleHandlers returns the register's own list, which the register replaces rather
		// than edits, so this loop sees one consistent order.
		apply(loaded, ModuleHandlerRegister.getModuleHandlers());
	}

	/**
	 * 配置重新读取后，撤销原有的应用并重新应用
	 */
	public static synchronized void reloadAndApply(Configuration[] configs, String scope) {
		unLoad(configs, scope);
		initLoad(configs, scope);
	}

	/**
	 * 按相反顺序撤销应用于这些配置的处理器
	 */
	public static synchronized void unLoad(Configuration[] configs, String scope) {
		for (Iterator<LoadedConfiguration> it = LOADED.iterator(); it.hasNext();) {
			LoadedConfiguration loaded = it.next();
			// Sets match on equal scope and Arrays.equals of the configuration arrays, element by
			// element; every matching set is removed.
			if (loaded.scope.equals(scope) && Arrays.equals(loaded.configs, configs)) {
				it.remove();
				unload(loaded, new ArrayList<ModuleHandlerDefine>());
			}
		}
	}

	/**
	 * 注册的处理器变化后：撤销已注销的处理器，应用新注册的处理器
	 */
	static synchronized void updateModuleHandlers(List<ModuleHandlerDefine> defines) {
		for (LoadedConfiguration loaded : LOADED) {
			// Defines are compared by identity, so re-registering a file yields new defines: its
			// old handlers are unloaded here and new ones applied.
			unload(loaded, defines);
			apply(loaded, defines);
		}
	}

	private static void apply(LoadedConfiguration loaded, List<ModuleHandlerDefine> defines) {
		for (ModuleHandlerDefine define : defines) {
			List<Module> modules = new ArrayList<Module>();
			for (Configuration config : loaded.configs) {
				Module module = config == null ? null : config.getModule(define.getModule());
				if (module != null) {
					modules.add(module);
				}
			}
			// A define already applied is not applied twice, and no handler is made when no
			// configuration holds its module.
			if (loaded.handlers.containsKey(define) || modules.isEmpty()) {
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				AbstractConfigurationHandler<Object> handler = (AbstractConfigurationHandler<Object>) Class
						.forName(define.getHandlerClass(), true, Thread.currentThread().getContextClassLoader())
						.getConstructor(Configuration[].class).newInstance((Object) loaded.configs);
				handler.toLoad(handler.toModel(modules.toArray(new Module[modules.size()])));
				// Only a handler whose load succeeded is recorded, so a failed define is tried
				// again on the next apply.
				loaded.handlers.put(define, handler);
			} catch (Exception e) {
				log.error("Apply the " + loaded.scope + " configuration of module " + define.getModule() + " by "
						+ define.getHandlerClass() + " error.", e);
			}
		}
	}

	/**
	 * 按相反顺序撤销不在keep中的处理器
	 */
	private static void unload(LoadedConfiguration loaded, List<ModuleHandlerDefine> keep) {
		List<ModuleHandlerDefine> applied = new ArrayList<ModuleHandlerDefine>(loaded.handlers.keySet());
		for (int i = applied.size() - 1; i >= 0; i--) {
			ModuleHandlerDefine define = applied.get(i);
			if (!keep.contains(define)) {
				try {
					// The handler leaves the map before toUnload runs, so one that throws is still
					// dropped.
					loaded.handlers.remove(define).toUnload();
				} catch (RuntimeException e) {
					log.error("Unload the " + loaded.scope + " configuration of module " + define.getModule() + " error.", e);
				}
			}
		}
	}
}

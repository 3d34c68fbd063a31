/*
 * Builds, per locale, a list of options, each wrapping the modules read from one modules.xml. The
 * file directly in the base directory becomes option "EOS", and each subdirectory holding its own
 * modules.xml becomes an option named after that subdirectory. getInstance caches one loaded
 * config per locale and hands out clones, so callers can alter their copy without touching the
 * cache until clear() drops it. The query methods join the modules of every option in list order
 * and resolve names of the form option.module, adding the "EOS" prefix when no dot is given.
 * Dependency lookups walk each module's comma-separated depends string recursively.
 */
package com.peldelia.ext.system.config;

import com.allavan.system.ServerContext;
import com.allavan.system.exception.CommonException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 分组的模块配置文件
 * 每个目录下的modules.xml文件将被加载
 *
 */
public class OptionsConfig implements Cloneable, Serializable {
	private static final long serialVersionUID = 8323875798425960343L;

	/**
	 * Options in load order: newInstance adds the EOS option first, then subdirectory options in
	 * the order listFiles returns them, which the file system does not fix.
	 */
	private List<Option> options = new ArrayList<Option>(5);

	/**
	 * One loaded config per locale; entries stay until clear(), and callers only ever receive
	 * clones of them.
	 */
	private static Map<Locale, OptionsConfig> instances = new ConcurrentHashMap<Locale, OptionsConfig>();
	private static String MODULES_CONFIG_FILE = "modules.xml";

	public static OptionsConfig getInstance() {
		return getInstance(Locale.getDefault());
	}

	/**
	 * 从server home加载所有的module file
	 * @param locale
	 */
	public static OptionsConfig getInstance(Locale locale) {
		// Lock-free fast path; the second lookup inside the synchronized block stops two threads
		// that both missed here from scanning the directory twice.
		OptionsConfig instance = instances.get(locale);
		if (instance != null) {
			return (OptionsConfig) instance.clone();
		}
		synchronized (instances) {
			instance = instances.get(locale);
			if (instance != null) {
				return (OptionsConfig) instance.clone();
			}
			// Without a server home there is no directory to scan, so loading fails with a message
			// chosen by whether the server runs embedded.
			String serverHome = ServerContext.getInstance().getServerHome();

			if (serverHome == null) {
				if (ServerContext.getInstance().isEmbedded()) {
					throw new CommonException("PELDELIA_SERVER_HOME parameter not set in web.xml.");
				} else {
					throw new CommonException("EOS_HOME enviorment parameter not set. Please set -DEOS_HOME xxx in you jvm command.");
				}
			}
			// For example, server home /opt/home gives /opt/home/base/ecd/.
			String baseDir = serverHome + "/base/ecd/";

			instance = newInstance(baseDir, locale);
			// The cached object is stored before cloning, so even the first caller gets a copy
			// rather than the cached instance.
			instances.put(locale, instance);

			return (OptionsConfig) instance.clone();
		}
	}

	/**
	 * 通过指定扫描目录获取服务器选项模块配置列表
	 * @param baseDir
	 * @param locale
	 */
	public static OptionsConfig newInstance(String baseDir, Locale locale) {
		OptionsConfig optionsConfig = new OptionsConfig();


		// 默认的modules.xml文件
		ModulesConfig modulesConfig = ModulesConfig.newInstance(baseDir + '/' + MODULES_CONFIG_FILE, locale);
		// Each module is tagged with its option name so getDependentModules can later qualify its
		// bare dependency names with it.
		for (Module md : modulesConfig.getModules()) {
			md.setOptionName("EOS");
		}
		Option defaultOpt = new Option("EOS");
		defaultOpt.setModulesConfig(modulesConfig);
		
		optionsConfig.getOptions().add(defaultOpt);

		
		File optionsDir = new File(baseDir);
		// Precondition: baseDir must be an existing, readable directory, since listFiles returns
		// null otherwise.
		File[] subfiles = optionsDir.listFiles();
		for (File file : subfiles) {
			if (file.isDirectory()) {
				String modulesConfigFile = file.getAbsolutePath() + '/' + MODULES_CONFIG_FILE;
				// Subdirectories without their own modules.xml are skipped, so not every directory
				// becomes an option.
				if (new File(modulesConfigFile).exists()) {
					String optionName = file.getName();

					ModulesConfig mconfig = ModulesConfig.newInstance(modulesConfigFile, locale);
					
					for (Module md : mconfig.getModules()) {
						md.setOptionName(optionName);
					}
					
					Option opt = new Option(optionName);
					opt.setModulesConfig(mconfig);
					optionsConfig.getOptions().add(opt);
				}
			}
		}

		return optionsConfig;
	}

	/**
	 * Returns the live list, so changes through it affect this instance, which for a getInstance
	 * result is only the caller's clone.
	 */
	public List<Option> getOptions() {
		return options;
	}

	@Override
	public Object clone() {
		// Fills a new list with Option.clone() results, so adding or removing options on the copy
		// leaves the cached instance's list alone.
		OptionsConfig newOpts = new OptionsConfig();
		for (Option opt : options) {
			newOpts.options.add((Option)opt.clone());
		}
		return newOpts;
	}

	/**
	 * 清理，以重新加载
	 */
	public static void clear() {
		// Only the cache is emptied; clones already handed out keep their data, and the next
		// getInstance rescans the directory.
		instances.clear();
	}
	
	
	/**
	 * 获取所有的供回调的模块列表
	 * @return module list
	 */
	@Deprecated
	public List<Module> getModules() {
		// Concatenates per-option module lists in option order, so EOS modules come first;
		// findModule(String) scans this list.
		List<Module> retlist = new ArrayList<Module>();
		
		for (Option opt : options) {
			retlist.addAll(opt.getModulesConfig().getModules());
		}
		
		return retlist;
	}
	/**
	 * 获取所有的供回调的模块列表
	 * @param isSystemApp
	 * @return module list
	 */
	public List<Module> getModules(boolean isSystemApp) {
		// Same concatenation, but each option's ModulesConfig filters by isSystemApp.
		List<Module> retlist = new ArrayList<Module>();
		
		for (Option opt : options) {
			retlist.addAll(opt.getModulesConfig().getModules(isSystemApp));
		}
		
		return retlist;
	}
	
	/**
	 * 获取所有的非服务模块列表
	 * @param isSystemApp
	 * @return module list
	 */
	public List<Module> getOptionalModules(boolean isSystemApp) {
		List<Module> retlist = new ArrayList<Module>(3);
		for (Option opt : options) {
			retlist.addAll(opt.getModulesConfig().getOptionalModules(isSystemApp));
		}
		return retlist;
	}

	/**
	 * 获取所有的服务模块列表
	 * @param isSystemApp
	 * @return module list
	 */
	public List<Module> getRequiredModules(boolean isSystemApp) {
		List<Module> retlist = new ArrayList<Module>(1);
		for (Option opt : options) {
			retlist.addAll(opt.getModulesConfig().getRequiredModules(isSystemApp));
		}
		return retlist;
	}
	
	/**
	 * 根据模块名查找依赖模块
	 * 注意 所有依赖都会递归计算进来；
	 * 比如：A依赖B且C，B依赖D，那么查找A的依赖结果为：D,B,C(返回值按冒号前面的顺序依次加载即可满足依赖关系)
	 * @param moduleUniqueName
	 * @param isSystemApp
	 * @return Module Array
	 */
	public Module[] getDependentModules(String moduleUniqueName, boolean isSystemApp) {
		// An unknown name gives an empty array rather than null.
		Module md = findModule(moduleUniqueName, isSystemApp);
		if (md == null) {
			return new Module[0];
		}
		Set<Module> sets = getDependentModules(md, isSystemApp);
		// The array keeps the set's insertion order, so dependencies come before the modules that
		// need them.
		Module ret[] = new Module[sets.size()];
		sets.toArray(ret);
		return ret;
	}
	
	private Set<Module> getDependentModules(Module md, boolean isSystemApp) {
		// The recursion adds a dependency's own dependencies before the dependency itself.
		// Example: A depends on "B,C" and B on "D": the call for B returns {D}, then B is added,
		// then C, giving D, B, C. A module reached twice keeps its first position.
		Set<Module> ret = new LinkedHashSet<Module>();
		String depends = md.getDepends();
		if (depends == null || depends.trim().length() == 0) {
			return ret;
		}
		
		// Tokens split on commas only, so spaces around a name stay in the token and become part
		// of the looked-up name.
		StringTokenizer token = new StringTokenizer(depends,",");
		while (token.hasMoreTokens()) {
			Module aMd = null;
			String mdName = token.nextToken();
			
			// 未限定选项名时，先在本选项内查找，再回退到EOS
			String moduleUniqueName = mdName;
			// A bare name, e.g. "log" in a module of option "X", is tried as "X.log" first and
			// then as "EOS.log".
			if (mdName.indexOf(".") == -1) {
				moduleUniqueName = md.getOptionName() + "." + mdName;
				aMd = findModule(moduleUniqueName, isSystemApp);
				
				if (aMd == null) {
					moduleUniqueName = "EOS." + mdName;
					aMd = findModule(moduleUniqueName, isSystemApp);
				}
			} else {
				aMd = findModule(moduleUniqueName, isSystemApp);
			}
			
			// Names that match no module are dropped without notice.
			if (aMd != null) {				
				ret.addAll(getDependentModules(aMd, isSystemApp));
				ret.add(aMd);
			}
		}
		return ret;
	}

	/**
	 * 根据模块名查找被依赖模块
	 * 注意 所有依赖都会递归计算进来；
	 * 比如：A依赖B且C，B依赖D，那么查找D的被依赖结果为：A,B
	 * @param moduleUniqueName
	 * @param isSystemApp
	 * @return Module Array
	 */
	public Module[] getDependedModules(String moduleUniqueName, boolean isSystemApp) {
		Module md = findModule(moduleUniqueName, isSystemApp);
		if (md == null) {
			return new Module[0];
		}
		Set<Module> sets = getDependedModules(md, isSystemApp);
		Module ret[] = new Module[sets.size()];
		sets.toArray(ret);
		return ret;
	}
	
	private Set<Module> getDependedModules(Module md, boolean isSystemApp) {
		Set<Module> ret = new LinkedHashSet<Module>();
		// Every other module (compared by unique name) gets its full transitive dependency set
		// computed, so one call costs a recursive walk per module.
		for (Module amd : getModules(isSystemApp)) {
			if (amd.getUniqueName().equals(md.getUniqueName())) {
				continue;
			}
			Set<Module> dependentModules = getDependentModules(amd, isSystemApp);
			// Because the set is transitive, indirect dependents count too: D's result includes A,
			// which needs D only through B.
			if (dependentModules.contains(md)) {
				ret.add(amd);
			}
		}
		return ret;
	}
	

	/**
	 * 根据模块名查找模块
	 * @param moduleUniqueName 模块唯一名
	 * @return Module
	 */
	public Module findModule(String moduleUniqueName) {
		// A name without a dot is taken as an EOS module, e.g. "core" becomes "EOS.core"; dotted
		// names are used as given.
		if (moduleUniqueName.indexOf(".") == -1) {
			moduleUniqueName = "EOS." + moduleUniqueName;
		}
		
		// The first match in option order wins.
		for (Module md : getModules()) {
			if (md.getUniqueName().equals(moduleUniqueName)) {
				return md;
			}
		}
		return null;
	}

	/**
	 * 根据模块名查找模块
	 * @param moduleUniqueName 模块唯一名
	 * @param isSystemApp
	 * @return module
	 */
	public Module findModule(String moduleUniqueName, boolean isSystemApp) {
		if (moduleUniqueName.indexOf(".") == -1) {
			moduleUniqueName = "EOS." + moduleUniqueName;
		}
		
		// Same lookup as findModule(String), but over the modules filtered by isSystemApp.
		for (Module md : getModules(isSystemApp)) {
			if (md.getUniqueName().equals(moduleUniqueName)) {
				return md;
			}
		}
		return null;
	}

	
}

/*
 * Immutable holder for the application model, option directory and locale that a deploy checker
 * receives; of the three, only the option directory has a getter here.
 */
package com.allavan.system.deploy;

import java.io.File;
import java.util.Locale;

import com.allavan.system.application.mbean.ApplicationModel;

/**
 * 交给扩展资源部署检测器的应用、选项目录和语言环境
 */
public class ExfResourceDeployCheckContext {

	private final ApplicationModel application;

	private final File optionDir;

	private final Locale locale;

	public ExfResourceDeployCheckContext(ApplicationModel application, File optionDir, Locale locale) {
		this.application = application;
		this.optionDir = optionDir;
		this.locale = locale;
	}

	public File getOptionDir() {
		return optionDir;
	}
}

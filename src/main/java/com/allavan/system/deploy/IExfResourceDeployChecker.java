/*
 * A checker names its option and answers with a result built from the given context.
 */
package com.allavan.system.deploy;

/**
 * 扩展资源部署检测器：检查构件包exf目录下与选项名同名（不区分大小写）的子目录能否部署
 */
public interface IExfResourceDeployChecker {

	String getOptionName();

	ExfResourceDeployCheckResult checkDeployable(ExfResourceDeployCheckContext context);
}

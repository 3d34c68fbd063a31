/*
 * deploy reports its outcome and collected exceptions in its result, while rollback signals
 * failure by throwing.
 */
package com.allavan.system.deploy;

/**
 * 扩展资源部署器：部署资源根目录下与选项名同名（不区分大小写）的子目录
 */
public interface IExfResourceDeployer {

	String getOptionName();

	ExfResourceDeployResult deploy(ExfResourceDeployContext context);

	void rollback(ExfResourceDeployContext context) throws Exception;
}

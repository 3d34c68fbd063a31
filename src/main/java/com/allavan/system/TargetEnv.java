package com.allavan.system;

/**
 * 部署目标：一台服务器或一个服务器组
 */
public interface TargetEnv {

	/**
	 * @return 服务器名或组名
	 */
	String getName();
}

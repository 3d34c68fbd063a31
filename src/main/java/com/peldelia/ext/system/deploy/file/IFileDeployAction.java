/*
 * A single deployment step run against a given file deployer.
 */
package com.peldelia.ext.system.deploy.file;

/**
 * 文件部署动作：用给定的部署器部署或删除项目的文件
 */
public interface IFileDeployAction {

	void execute(IFileDeployer deployer) throws Exception;
}

/*
 * Moves the four TxManager settings between the first configuration module and a
 * TxManagerConfigModel, and applies them by handing the model's group to
 * TransactionManagerFactory. Both loading and unloading reset the factory's cached manager. After
 * unload, the factory falls back to its default provider.
 */
package com.allavan.common.transaction.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.common.transaction.TransactionManagerFactory;
import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Module;

/**
 * 事务管理器模块的处理器，组"TxManager"：Provider（类名）、DataSource-Name、TransactionManager与
 * UserTransaction（JNDI名）。toLoad把该组交给TransactionManagerFactory。
 */
public class TxManagerConfigHandler extends AbstractConfigurationHandler<TxManagerConfigModel> {

	private static final String GROUP = "TxManager";

	public TxManagerConfigHandler(Configuration[] configs) {
		super(configs);
	}

	public TxManagerConfigHandler(String[] fileLocations) {
		super(fileLocations);
	}

	@Override
	public TxManagerConfigModel toModel(Module[] modules) {
		TxManagerConfigModel model = new TxManagerConfigModel();
		TxManagerConfigModel.TxManagerConfigGroup group = model.getTxManagerConfigGroup();
		// Absent keys become null, and only the first module is read.
		group.setProvider(modules[0].getConfigValue(GROUP, "Provider"));
		group.setDataSourceName(modules[0].getConfigValue(GROUP, "DataSource-Name"));
		group.setTransactionmanager(modules[0].getConfigValue(GROUP, "TransactionManager"));
		group.setUsertransaction(modules[0].getConfigValue(GROUP, "UserTransaction"));
		return model;
	}

	@Override
	public void toModule(TxManagerConfigModel model, Module[] modules) {
		TxManagerConfigModel.TxManagerConfigGroup group = model.getTxManagerConfigGroup();
		// All four keys are written, null values included.
		modules[0].setValue(GROUP, "Provider", group.getProvider());
		modules[0].setValue(GROUP, "DataSource-Name", group.getDataSourceName());
		modules[0].setValue(GROUP, "TransactionManager", group.getTransactionmanager());
		modules[0].setValue(GROUP, "UserTransaction", group.getUsertransaction());
	}

	@Override
	public void toLoad(TxManagerConfigModel model) {
		// The group object is passed, not copied, so later edits to this model's group reach the
		// factory when it next builds a manager.
		TransactionManagerFactory.setConfigGroup(model.getTxManagerConfigGroup());
	}

	@Override
	public void toUnload() {
		TransactionManagerFactory.setConfigGroup(null);
	}
}

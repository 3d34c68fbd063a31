package com.allavan.common.connection.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.common.connection.mbean.DataSourceConfigModel.C3p0DataSourceItem;
import com.allavan.common.connection.mbean.DataSourceConfigModel.DataSourceItem;
import com.allavan.common.connection.mbean.DataSourceConfigModel.JndiDataSourceItem;
import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Module;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.common.connection.datasource.DataSourceFactory;
import com.peldelia.ext.infra.connection.DataSourceWrapper;

import javax.sql.DataSource;

import org.springframework.core.Constants;
import org.springframework.transaction.TransactionDefinition;

/**
 * Handler of the DataSource module: each group is a data source under the group's name, a JNDI
 * look-up when it has a Jndi-Name, else a c3p0 pool. toLoad builds and registers them.
 */
public class DataSourceConfigHandler extends AbstractConfigurationHandler<DataSourceConfigModel> {

	private static final Logger logger = TraceLoggerFactory.getLogger(DataSourceConfigHandler.class);

	private static final Constants ISOLATIONS = new Constants(TransactionDefinition.class);

	public DataSourceConfigHandler(Configuration[] configs) {
		super(configs);
	}

	public DataSourceConfigHandler(String[] fileLocations) {
		super(fileLocations);
	}

	@Override
	public DataSourceConfigModel toModel(Module[] modules) {
		DataSourceConfigModel model = new DataSourceConfigModel();
		Module module = modules[0];
		for (String name : module.getGroups().keySet()) {
			DataSourceItem item;
			String jndiName = module.getConfigValue(name, "Jndi-Name");
			if (jndiName != null) {
				JndiDataSourceItem jndiItem = new JndiDataSourceItem();
				jndiItem.setJndiName(jndiName);
				item = jndiItem;
			} else {
				C3p0DataSourceItem c3p0Item = new C3p0DataSourceItem();
				c3p0Item.setC3p0DriverClass(module.getConfigValue(name, "C3p0-DriverClass"));
				c3p0Item.setC3p0Url(module.getConfigValue(name, "C3p0-Url"));
				c3p0Item.setC3p0Username(module.getConfigValue(name, "C3p0-UserName"));
				c3p0Item.setC3p0Password(module.getConfigValue(name, "C3p0-Password"));
				c3p0Item.setC3p0Poolsize(module.getConfigValue(name, "C3p0-PoolSize"));
				c3p0Item.setC3p0Minpoolsize(module.getConfigValue(name, "C3p0-MinPoolSize"));
				c3p0Item.setC3p0Maxpoolsize(module.getConfigValue(name, "C3p0-MaxPoolSize"));
				item = c3p0Item;
			}
			item.setGroupName(name);
			String isolation = module.getConfigValue(name, "Transaction-Isolation");
			if (isolation != null) {
				// Spring's names, which carry the JDBC levels: ISOLATION_READ_COMMITTED and so on.
				item.setTransactionIsolation(ISOLATIONS.asNumber(isolation.trim()).intValue());
			}
			item.setTestConnectSql(module.getConfigValue(name, "Test-Connect-Sql"));
			String retry = module.getConfigValue(name, "Retry-Connect-Count");
			if (retry != null) {
				item.setRetryConnectCount(Integer.parseInt(retry));
			}
			model.addDataSourceItem(item);
		}
		return model;
	}

	@Override
	public void toModule(DataSourceConfigModel model, Module[] modules) {
		Module module = modules[0];
		for (DataSourceItem item : model.getDataSourceItems()) {
			String name = item.getGroupName();
			if (item instanceof JndiDataSourceItem) {
				module.setValue(name, "Jndi-Name", ((JndiDataSourceItem) item).getJndiName());
			} else {
				C3p0DataSourceItem c3p0Item = (C3p0DataSourceItem) item;
				module.setValue(name, "C3p0-DriverClass", c3p0Item.getC3p0DriverClass());
				module.setValue(name, "C3p0-Url", c3p0Item.getC3p0Url());
				module.setValue(name, "C3p0-UserName", c3p0Item.getC3p0Username());
				module.setValue(name, "C3p0-Password", c3p0Item.getC3p0Password());
				module.setValue(name, "C3p0-PoolSize", c3p0Item.getC3p0Poolsize());
				module.setValue(name, "C3p0-MinPoolSize", c3p0Item.getC3p0Minpoolsize());
				module.setValue(name, "C3p0-MaxPoolSize", c3p0Item.getC3p0Maxpoolsize());
			}
			if (item.getTransactionIsolation() != DataSourceCache.DEFAULT_TRANSACTION_ISOLATION) {
				module.setValue(name, "Transaction-Isolation", ISOLATIONS.toCode(item.getTransactionIsolation(), "ISOLATION_"));
			}
			if (item.getTestConnectSql() != null) {
				module.setValue(name, "Test-Connect-Sql", item.getTestConnectSql());
			}
			if (item.getRetryConnectCount() > 0) {
				module.setValue(name, "Retry-Connect-Count", String.valueOf(item.getRetryConnectCount()));
			}
		}
	}

	/**
	 * Builds each data source and registers it, with its isolation, under its alias.
	 */
	@Override
	public void toLoad(DataSourceConfigModel model) {
		for (DataSourceItem item : model.getDataSourceItems()) {
			// 每个数据源单独注册：出错的只记录日志，不影响其后的数据源
			try {
				DataSource dataSource = DataSourceFactory.getDataSource(item);
				if (item.getRetryConnectCount() > 0) {
					((DataSourceWrapper) dataSource).setRetryConnectCount(item.getRetryConnectCount());
					((DataSourceWrapper) dataSource).setTestConnectSql(item.getTestConnectSql());
				}
				DataSourceCache.putDataSource(item.getGroupName(), dataSource);
				if (item.getTransactionIsolation() != DataSourceCache.DEFAULT_TRANSACTION_ISOLATION) {
					DataSourceCache.putTransactionIsolation(item.getGroupName(), item.getTransactionIsolation());
				}
			} catch (RuntimeException e) {
				logger.error("Load the data source '" + item.getGroupName() + "' error.", e);
			}
		}
	}

	/**
	 * The pools stay registered; ConnectionStartupListener releases them when the runtime stops.
	 */
	@Override
	public void toUnload() {
	}
}

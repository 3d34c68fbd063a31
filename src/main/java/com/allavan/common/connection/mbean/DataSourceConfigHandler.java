/*
 * Converts the DataSource configuration module to and from a DataSourceConfigModel and registers
 * the resulting data sources. toModel reads each group of the first module as a JNDI item when
 * Jndi-Name is set, or as a c3p0 item otherwise. toModule writes the items back under the same
 * keys. toLoad creates each data source through DataSourceFactory and stores it in DataSourceCache
 * under the group name, together with any non-default isolation level. Isolation levels are Spring
 * constant names in the file and ints in the model.
 */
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
 * DataSource模块的处理器：每个组是以组名为别名的数据源，配有Jndi-Name时从JNDI查找，否则为c3p0连接池。
 * toLoad创建并注册这些数据源。
 */
public class DataSourceConfigHandler extends AbstractConfigurationHandler<DataSourceConfigModel> {

	private static final Logger logger = TraceLoggerFactory.getLogger(DataSourceConfigHandler.class);

	/**
	 * Reflects the constants of Spring's TransactionDefinition so isolation names and numbers
	 * convert both ways, for example ISOLATION_READ_COMMITTED to 2 and back.
	 */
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
		// Only the first module is read; same-named modules from the other files are ignored here.
		Module module = modules[0];
		for (String name : module.getGroups().keySet()) {
			DataSourceItem item;
			// A Jndi-Name key selects JNDI even when its value is empty, and in that case the c3p0
			// keys in the same group are not read.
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
			// An unknown constant name makes Constants.asNumber throw, which aborts toModel for
			// all groups.
			String isolation = module.getConfigValue(name, "Transaction-Isolation");
			if (isolation != null) {
				// 取Spring的常量名，其值即JDBC的隔离级别：ISOLATION_READ_COMMITTED等
				item.setTransactionIsolation(ISOLATIONS.asNumber(isolation.trim()).intValue());
			}
			item.setTestConnectSql(module.getConfigValue(name, "Test-Connect-Sql"));
			// Without the key, the item keeps its default of -1. A non-numeric value throws
			// NumberFormatException.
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
			// Any item that is not a JNDI item is cast to C3p0DataSourceItem. All seven c3p0 keys
			// are written, null values included.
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
			// Isolation, test SQL and retry count are written only when set. For example,
			// isolation 2 becomes ISOLATION_READ_COMMITTED. A retry count of 0 is omitted and
			// reads back as -1, and both mean no testing.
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
	 * 创建每个数据源，并连同其隔离级别注册到其别名下
	 */
	@Override
	public void toLoad(DataSourceConfigModel model) {
		for (DataSourceItem item : model.getDataSourceItems()) {
			// 每个数据源单独注册：出错的只记录日志，不影响其后的数据源
			try {
				DataSource dataSource = DataSourceFactory.getDataSource(item);
				// Retry settings are applied before the source is registered, and only when the
				// count is positive. This path needs the factory's result to be a
				// DataSourceWrapper; a failed cast is caught and logged like any other
				// RuntimeException, and that alias then stays unregistered.
				if (item.getRetryConnectCount() > 0) {
					((DataSourceWrapper) dataSource).setRetryConnectCount(item.getRetryConnectCount());
					((DataSourceWrapper) dataSource).setTestConnectSql(item.getTestConnectSql());
				}
				DataSourceCache.putDataSource(item.getGroupName(), dataSource);
				// Aliases whose level equals the default get no isolation entry in the cache.
				if (item.getTransactionIsolation() != DataSourceCache.DEFAULT_TRANSACTION_ISOLATION) {
					DataSourceCache.putTransactionIsolation(item.getGroupName(), item.getTransactionIsolation());
				}
			} catch (RuntimeException e) {
				logger.error("Load the data source '" + item.getGroupName() + "' error.", e);
			}
		}
	}

	/**
	 * 连接池保持注册；运行时停止时由ConnectionStartupListener释放
	 */
	@Override
	public void toUnload() {
	}
}

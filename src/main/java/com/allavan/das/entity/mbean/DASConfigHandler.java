/*
 * Maps the DAS settings between a configuration module and a DASConfigModel, and applies a loaded
 * model to the shared DASInfConfig singleton. toModel reads the Hibernate, PoolSize, Lob,
 * ResultSet and ResultSetLog sections of the first module into a model, and toModule writes the
 * same fields back. toLoad resolves the configuration path and LOB temp directory, then pushes
 * Hibernate properties, pool size, LOB directory and result-set limits into DASInfConfig. toUnload
 * does nothing.
 */
package com.allavan.das.entity.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.das.entity.DASEntityRuntimeException;
import com.allavan.das.entity.mbean.DASConfigModel.HibernateItem;
import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Module;
import com.allavan.runtime.core.ApplicationContext;
import com.peldelia.ext.das.common.config.DASInfConfig;
import com.peldelia.ext.das.entity.ExceptionConstant;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;

import java.io.File;
import java.util.Properties;

public class DASConfigHandler extends AbstractConfigurationHandler<DASConfigModel> {

    public DASConfigHandler(Configuration[] configs) {
        super(configs);
    }

    public DASConfigHandler(String[] fileLocations) {
        super(fileLocations);
    }

    /**
     * Takes one of two paths: unit-test mode builds a lob_temp folder under a classpath resource
     * directory, and normal mode uses the application config path and records it in DASInfConfig.
     */
    public void toLoad(DASConfigModel model) {
        String confPath = null;
        File lobTempDir = null;
        // Test mode is on only when the system property is exactly the string "true".
        if ("true".equals(System.getProperty("com.peldelia.inner.flag.uinttest"))) {
            confPath = DASInfConfig.class.getResource("/com/peldelia/test/das/entity/config").getFile();
            lobTempDir = new File(confPath, "lob_temp");
            if (!lobTempDir.exists()) {
                lobTempDir.mkdirs();
            }
        } else {
            confPath = ApplicationContext.getInstance().getApplicationConfigPath();
            DASInfConfig.INSTANCE.setConfPath(confPath);

            // A null setting falls back to "lob_temp". A relative path such as "lob_temp" is
            // resolved under the server work directory, and an absolute path is used as given.
            String tempDir = model.getLobTempDir() == null ? "lob_temp" : model.getLobTempDir();
            lobTempDir = new File(tempDir);
            if (!lobTempDir.isAbsolute()) {
                lobTempDir = new File(EmbeddedSystemCache.getInstance().getServerWorkDir(), tempDir);
            }

            // A missing directory is created, but an existing path that is not a directory fails
            // with DAS_14101028, carrying its absolute path.
            if (!lobTempDir.exists()) {
                lobTempDir.mkdirs();
            } else {
                if (!lobTempDir.isDirectory()) {
                    throw new DASEntityRuntimeException(ExceptionConstant.DAS_14101028, new Object[] { lobTempDir
                            .getAbsoluteFile() });
                }
            }
        }

        Properties hibernateProperties = new Properties();
        HibernateItem item = model.getHibernateItem();
        hibernateProperties.setProperty("hibernate.show_sql", String.valueOf(item.isShowSql()));
        hibernateProperties.setProperty("hibernate.jdbc.use_scrollable_resultset", String.valueOf(item
                .isUseScrollableResultSet()));
        // Any negative batch size becomes "5" (for example -1 gives "5"), while 0 and positive
        // values pass through unchanged.
        hibernateProperties.setProperty("hibernate.jdbc.batch_size",
                item.getBatchSize() < 0 ? "5" : String.valueOf(item.getBatchSize()));
        hibernateProperties.setProperty("hibernate.generate_statistics", String
                .valueOf(item.isGenerateStatistics()));
        // Any negative fetch size becomes "10"; other values are kept.
        hibernateProperties.setProperty("hibernate.jdbc.fetch_size",
                item.getFetchSize() < 0 ? "10" : String.valueOf(item.getFetchSize()));
        hibernateProperties.setProperty("hibernate.jdbc.use_streams_for_binary", "true");
        hibernateProperties.setProperty("hibernate.jdbc.batch_versioned_data", "true");

        // Default entity mode is sdo.
        hibernateProperties.setProperty("hibernate.default_entity_mode", "sdo");

        DASInfConfig.INSTANCE.setHibernateProperties(hibernateProperties);
        // Zero or a negative pool size becomes 20, so 0 gives 20.
        DASInfConfig.INSTANCE.setPoolSize(model.getPoolSize() <= 0 ? 20 : model.getPoolSize());
        DASInfConfig.INSTANCE.setLobTempDir(lobTempDir);

        // Resultset count limit.
        DASInfConfig.INSTANCE.setLogRSLimit(-1);
        // Both limits are reset to -1 first, so at most one ends up active. With RSLimit 500 and
        // throwException true, the throw limit becomes 500 and the log limit stays -1.
        DASInfConfig.INSTANCE.setThrowExceptionRSLimit(-1);
        if (model.getRSLimit() > -1) {
            if (model.isThrowException()) {
                DASInfConfig.INSTANCE.setThrowExceptionRSLimit(model.getRSLimit());
            } else {
                DASInfConfig.INSTANCE.setLogRSLimit(model.getRSLimit());
            }
        }

        // Record large resultsets.
        DASInfConfig.INSTANCE.setLogRSCount(model.getLogRSCount());
    }

    @Override
    public DASConfigModel toModel(Module[] modules) {
        DASConfigModel model = new DASConfigModel();
        // Only the first module is read, so an empty array fails with
        // ArrayIndexOutOfBoundsException.
        Module module = modules[0];

        HibernateItem item = new HibernateItem();
        // A missing key keeps the HibernateItem default. A non-numeric value throws
        // NumberFormatException out of this method, unlike the ResultSet keys below, which are
        // guarded.
        String batchSize = module.getConfigValue("Hibernate", "BatchSize");
        if (batchSize != null) {
            item.setBatchSize(Integer.parseInt(batchSize));
        }

        String fetchSize = module.getConfigValue("Hibernate", "FetchSize");
        if (fetchSize != null) {
            item.setFetchSize(Integer.parseInt(fetchSize));
        }

        String generateStatistics = module.getConfigValue("Hibernate", "GenerateStatistics");
        if (generateStatistics != null) {
            item.setGenerateStatistics(Boolean.valueOf(generateStatistics));
        }

        String showSql = module.getConfigValue("Hibernate", "ShowSql");
        if (showSql != null) {
            item.setShowSql(Boolean.valueOf(showSql));
        }

        String useScrollableResultSet = module.getConfigValue("Hibernate", "UseScrollableResultSet");
        if (useScrollableResultSet != null) {
            item.setUseScrollableResultSet(Boolean.valueOf(useScrollableResultSet));
        }
        model.setHibernateItem(item);

        String poolSize = module.getConfigValue("PoolSize", "PoolSize");
        if (poolSize != null) {
            model.setPoolSize(Integer.parseInt(poolSize));
        }

        String lobTempDir = module.getConfigValue("Lob", "TempDir");
        if (lobTempDir != null) {
            model.setLobTempDir(lobTempDir);
        }
        
        boolean throwException = false;
        try {
            // Boolean.valueOf gives false for a missing value or any value other than "true" in
            // any case.
            throwException = Boolean.valueOf(module.getConfigValue("ResultSet", "ThrowException"));
        } catch (Exception e) {
            // Do nothing.
        }
        int RSLimit = -1;
        try {
            // A missing or non-numeric value makes parseInt throw; the exception is swallowed and
            // the limit stays -1, meaning no limit.
            RSLimit = Integer.parseInt(module.getConfigValue("ResultSet", "ResultSetLimit"));
        } catch (Exception e) {
            // Do nothing.
        }
        model.setThrowException(throwException);
        model.setRSLimit(RSLimit);

        int logRSCount = -1;
        try {
            // The same guard applies here, so a missing or bad Count leaves -1.
            logRSCount = Integer.parseInt(module.getConfigValue("ResultSetLog", "Count"));
        } catch (Exception e) {
            // Do nothing.
        }
        model.setLogRSCount(logRSCount);

        return model;
    }

    /**
     * Writes every model field as a string into the first module only, mirroring the keys that
     * toModel reads.
     */
    public void toModule(DASConfigModel model, Module[] modules) {
        Module module = modules[0];

        HibernateItem item = model.getHibernateItem();
        module.setValue("Hibernate", "BatchSize", String.valueOf(item.getBatchSize()));

        module.setValue("Hibernate", "FetchSize", String.valueOf(item.getFetchSize()));

        module.setValue("Hibernate", "GenerateStatistics", String.valueOf(item.isGenerateStatistics()));

        module.setValue("Hibernate", "ShowSql", String.valueOf(item.isShowSql()));

        module.setValue("Hibernate", "UseScrollableResultSet", String.valueOf(item.isUseScrollableResultSet()));

        module.setValue("PoolSize", "PoolSize", String.valueOf(model.getPoolSize()));

        module.setValue("Lob", "TempDir", model.getLobTempDir());
        
        module.setValue("ResultSet", "ResultSetLimit", String.valueOf(model.getRSLimit()));
        // When there is no limit (-1 or lower), ThrowException is stored as "false" rather than
        // the model value. A later toModel then reads back a flag that toLoad ignores anyway.
        if (model.getRSLimit() > -1) {
            module.setValue("ResultSet", "ThrowException", String.valueOf(model.isThrowException()));
        } else {
            module.setValue("ResultSet", "ThrowException", "false");
        }
        
        module.setValue("ResultSetLog", "Count", String.valueOf(model.getLogRSCount()));
    }

    /**
     * Nothing is released, because toLoad keeps its state in DASInfConfig.
     */
    public void toUnload() {

    }

}

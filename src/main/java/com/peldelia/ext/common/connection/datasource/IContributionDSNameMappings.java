/*
 * Looks up data source names per contribution and adds aliases for a contribution's data source.
 */
package com.peldelia.ext.common.connection.datasource;

public interface IContributionDSNameMappings {

    String getDataSourceName(String contribution, String dataSourceName);

    void addDataSourceAlias(String contribution, String dataSourceName, String alias);
}

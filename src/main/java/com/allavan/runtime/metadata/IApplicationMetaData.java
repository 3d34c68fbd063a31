/*
 * Describes one deployed application: its name, web context and status. It links down to its
 * contributions and SDO types, which can be looked up by name or URI, and up to the server that
 * hosts it.
 */
package com.allavan.runtime.metadata;

public interface IApplicationMetaData extends IMetaData {
    public String getName();

    public String getWebContext();

    public int getStatus();

    public IContributionMetaData[] getContributionMetaDatas();

    public String[] getContributionNames();

    public IContributionMetaData getContributionMetaData(String name);

    public ISDOTypeMetaData[] getSDOTypeMetaDatas();

    public String[] getSDOTypeNames();

    public String[] getSDOURIs();

    public ISDOTypeMetaData[] getSDOTypeMetaDatas(String uri);

    public ISDOTypeMetaData getSDOTypeMetaData(String name);

    public IServerMetaData getServerMetaData();

}

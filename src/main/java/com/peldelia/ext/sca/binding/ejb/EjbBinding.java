package com.peldelia.ext.sca.binding.ejb;

import org.apache.tuscany.sca.assembly.Binding;

/**
 * A Binding used to enable access to a SCA service from outside the SCA domain.
 *
 */
public interface EjbBinding extends Binding {

    /**
     * The application and service this binding exposes outside the SCA domain.
     */
    String getAppName();
    String getServiceName();

    void setAppName(String appName);
    void setServiceName(String serviceName);
    String getHostIp();

    void setHostIp(String hostIp);
    /**
     * Port is kept as a String, not a number.
     */
    String getPort();

    void setPort(String port);
}

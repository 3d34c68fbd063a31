/*
 * Data context for one service call, tagged "_service", that also records the service's qualified
 * name and the operation name. The no-arg constructor uses a null root name over an empty HashMap
 * root object.
 */
package com.peldelia.ext.sca.host;

import com.peldelia.ext.data.datacontext.DataContextImpl;

import java.util.HashMap;

public class ServiceRuntimeContext extends DataContextImpl {

    private static final long serialVersionUID = -2773260583116547606L;

    private String serviceQName;
    private String operateName;

    public ServiceRuntimeContext() {
        this(null, new HashMap());
    }

    public ServiceRuntimeContext(String rootName, Object rootObject) {
        super(rootName, rootObject);
        // Set after super so every instance reports the "_service" type.
        setType("_service");
    }

    public String getServiceQName() {
        return serviceQName;
    }

    public void setServiceQName(String serviceQName) {
        this.serviceQName = serviceQName;
    }

    public String getOperateName() {
        return operateName;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

}

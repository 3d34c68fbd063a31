/*
 * Gives static entry points for runtime startup and shutdown chores: MBean registration, syncing
 * config with the management platform, system services and trace-log config. Each method forwards
 * straight to RuntimeCoreHelper, except unRegisterTraceLogConfig, which calls TraceLoggerFactory.
 * Callers are expected to pair each register or start call with its matching unregister or stop
 * call.
 */
package com.allavan.runtime.core;

import com.peldelia.runtime.core.impl.RuntimeCoreHelper;

import java.security.PrivilegedActionException;

public class RuntimeHelper {
    
    /**
     * 注册Runtime对象到MBeanManager
     */
    static public void registerRuntimeMBean() {
        RuntimeCoreHelper.registerRuntimeMBean();
    }

    static public void unRegisterRuntimeMBean() {
        RuntimeCoreHelper.unregisterRuntimeMBean();
    }

    /**
     * 将当前节点的配置信息与管理平台中的配置同步
     */
    public static void synchronizeAppConfig() {
        RuntimeCoreHelper.synchronizeAppConfig();
    }

    /**
     * Forwards any PrivilegedActionException from the delegate unchanged, so callers must handle
     * it.
     */
    public static void writePrivateFieldValue(Class clss, Object targetInatance, String fieldName, Object newValue)
            throws PrivilegedActionException {
        RuntimeCoreHelper.writePrivateFieldValue(clss, targetInatance, fieldName, newValue);
    }

    /**
     * Passes on the delegate's boolean as is.
     */
    public static boolean starupSystemService() {
        return RuntimeCoreHelper.starupSystemService();
    }

    public static void registerTraceLogConfig() {
        RuntimeCoreHelper.registerTraceLogConfig();
    }

    public static void stopSystemService() {
        RuntimeCoreHelper.stopSystemService();
    }

    public static void unRegisterTraceLogConfig() {
        TraceLoggerFactory.unRegister();
    }
}

/*
 * Looks up ScaSystem by name through the context or class loader, gets its singleton with
 * getInstance, and fetches the IServiceInvoker registered under the target name. It then invokes
 * the target operation with the task arguments and returns its result.
 */
package com.peldelia.common.schedule.impl.base;

import com.peldelia.ext.common.schedule.TaskExecutionContext;
import com.peldelia.ext.sca.host.IServiceInvoker;

import java.lang.reflect.InvocationTargetException;

/**
 * 调用一个SCA服务操作的任务，服务由ScaSystem按服务全名查找，返回服务操作的结果数组。
 * ScaSystem经反射取得，本类与SCA容器没有编译期依赖。
 */
public class SCAServiceTaskDetail extends AbstractTaskDetail {

	private static final long serialVersionUID = 1L;

	public Object execute(TaskExecutionContext context) throws Throwable {
		Class<?> scaSystemClass = loadClass("com.peldelia.ext.sca.host.ScaSystem");
		IServiceInvoker invoker;
		try {
			// getInstance is static, so it is invoked with a null receiver.
			Object scaSystem = scaSystemClass.getMethod("getInstance").invoke(null);
			invoker = (IServiceInvoker) scaSystemClass.getMethod("getService", String.class).invoke(scaSystem,
					getTargetName());
		} catch (InvocationTargetException e) {
			// Unwrapping passes ScaSystem's own exception to the listeners and to Quartz.
			throw e.getTargetException();
		}
		// A null argument array is passed as an empty one.
		return invoker.invoke(getTargetOperation(), getTargetArgs() == null ? new Object[0] : getTargetArgs());
	}
}

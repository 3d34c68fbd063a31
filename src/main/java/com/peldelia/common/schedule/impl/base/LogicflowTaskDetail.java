/*
 * Looks up ServiceContext by name on every run, finds its locateBizLogic method by name only, and
 * calls it with the target name as the component name. It then calls invoke on the component with
 * the target operation and arguments, and rethrows the component's own exception when the call
 * fails.
 */
package com.peldelia.common.schedule.impl.base;

import com.peldelia.ext.common.schedule.TaskExecutionContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 调用一个逻辑构件中逻辑流的任务：由ServiceContext.locateBizLogic按构件名取得逻辑构件，再以任务参数
 * 调用其invoke(逻辑流名, 参数)，返回逻辑流的结果数组。与LogicflowInvokerHelper一样经反射调用，
 * 本类与逻辑流引擎没有编译期依赖。
 */
public class LogicflowTaskDetail extends AbstractTaskDetail {

	private static final long serialVersionUID = 1L;

	public Object execute(TaskExecutionContext context) throws Throwable {
		Class<?> serviceContextClass = loadClass("com.allavan.access.client.ServiceContext");
		Method locate = null;
		// Only the name is compared; if several public methods share it, the one met last in
		// getMethods order is used.
		for (Method method : serviceContextClass.getMethods()) {
			if (method.getName().equals("locateBizLogic")) {
				locate = method;
			}
		}
		if (locate == null) {
			throw new NoSuchMethodException(serviceContextClass.getName() + ".locateBizLogic");
		}
		// The component name is the first argument; any further argument is left null.
		Object[] locateArgs = new Object[locate.getParameterTypes().length];
		// locateBizLogic must take at least one parameter to hold the component name.
		locateArgs[0] = getTargetName();
		try {
			// A static locateBizLogic is called without a receiver; otherwise a new ServiceContext
			// is made with its no-argument constructor on every run.
			Object serviceContext = Modifier.isStatic(locate.getModifiers()) ? null
					: serviceContextClass.getDeclaredConstructor().newInstance();
			Object component = locate.invoke(serviceContext, locateArgs);
			return component.getClass().getMethod("invoke", String.class, Object[].class).invoke(component,
					getTargetOperation(), getTargetArgs() == null ? new Object[0] : getTargetArgs());
		} catch (InvocationTargetException e) {
			// Unwrapping lets listeners and Quartz see the target's own exception rather than the
			// reflection wrapper.
			throw e.getTargetException();
		}
	}
}

/*
 * Loads the target class by name on every run, picks a public method by name and argument fit, and
 * swaps in the run's JobExecutionContext where the context placeholder sits. The method is then
 * invoked, and the target's own exception is unwrapped and rethrown.
 */
package com.peldelia.common.schedule.impl.base;

import com.peldelia.ext.common.schedule.TaskExecutionContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.commons.lang.ClassUtils;
import org.quartz.JobExecutionContext;

/**
 * 执行一个Java类的方法的任务。静态方法直接调用，实例方法在每次执行时用无参构造函数新建目标对象。
 * 参数值为"org.quartz.JobExecutionContext"（TaskFactory.getQuartzJobTask所设）且方法的该参数为
 * JobExecutionContext时，传入本次执行的Quartz上下文。
 */
public class MethodTaskDetail extends AbstractTaskDetail {

	private static final long serialVersionUID = 1L;

	public Object execute(TaskExecutionContext context) throws Throwable {
		Class<?> clazz = loadClass(getTargetName());
		// The arguments are copied so that putting the run's context in does not write into the
		// stored array that clones share.
		Object[] args = getTargetArgs() == null ? new Object[0] : getTargetArgs().clone();
		Method method = findMethod(clazz, getTargetOperation(), args);
		if (method == null) {
			throw new NoSuchMethodException(getTargetName() + "." + getTargetOperation());
		}
		Class<?>[] types = method.getParameterTypes();
		// types has as many entries as args, because findMethod only accepts methods with that
		// parameter count.
		for (int i = 0; i < args.length; i++) {
			if (isContextPlaceholder(types[i], args[i])) {
				args[i] = context.getJobExecutionContext();
			}
		}
		Object target = Modifier.isStatic(method.getModifiers()) ? null : clazz.getDeclaredConstructor().newInstance();
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	/**
	 * Returns the first public method, inherited ones included, in getMethods order whose name and
	 * parameter count match and whose every parameter accepts its argument. A null fits any
	 * non-primitive type, and with autoboxing an Integer argument fits an int parameter.
	 */
	private static Method findMethod(Class<?> clazz, String name, Object[] args) {
		for (Method method : clazz.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length != args.length) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < types.length && match; i++) {
				match = args[i] == null ? !types[i].isPrimitive()
						: ClassUtils.isAssignable(args[i].getClass(), types[i], true)
								|| isContextPlaceholder(types[i], args[i]);
			}
			if (match) {
				return method;
			}
		}
		return null;
	}

	private static boolean isContextPlaceholder(Class<?> type, Object arg) {
		// The match is on the exact JobExecutionContext type and the string equal to that
		// interface's full name.
		return type == JobExecutionContext.class && JobExecutionContext.class.getName().equals(arg);
	}
}

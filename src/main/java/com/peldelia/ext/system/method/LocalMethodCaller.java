/*
 * Invokes the method described by an IPortableInput through a shared singleton whose class loader
 * can be replaced. The method's return value comes back wrapped in a result.
 */
package com.peldelia.ext.system.method;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import com.allavan.system.method.IPortableCaller;
import com.allavan.system.method.IPortableInput;
import com.allavan.system.method.IPortableResult;
import com.allavan.system.utility.ClassUtil;

/**
 * 本地方法调用器：用应用的类加载器找到输入所指的类与方法并调用，静态方法直接调用，
 * 实例方法在无参构造的新实例上调用；输入的属性随结果带回
 */
public class LocalMethodCaller implements IPortableCaller {

	private static final LocalMethodCaller INSTANCE = new LocalMethodCaller();

	private ClassLoader loader = LocalMethodCaller.class.getClassLoader();

	public static LocalMethodCaller getInstance() {
		return INSTANCE;
	}

	public void setLoader(ClassLoader loader) {
		this.loader = loader;
	}

	public IPortableResult<?> call(IPortableInput input) throws Throwable {
		// The class is initialized on loading, so its static initializers run before the method is
		// looked up.
		Class<?> clazz = Class.forName(input.getClassName(), true, loader);
		Method method = ClassUtil.findMethod(clazz, input.getMethodName(), input.getArgs());
		// A fresh instance is made on each call, so instance methods keep no state between calls;
		// the class needs a no-argument constructor.
		Object target = Modifier.isStatic(method.getModifiers()) ? null : clazz.getDeclaredConstructor().newInstance();
		IPortableResult<Object> result;
		try {
			result = new IPortableResult.DefaultImpl<Object>(method.invoke(target, input.getArgs()));
		} catch (InvocationTargetException e) {
			// Unwrapping lets the caller see the method's own exception instead of the reflection
			// wrapper.
			throw e.getTargetException();
		}
		// 输入的属性（如异步调用的回调对象）随结果带回
		for (String key : input.getPropertyNames()) {
			result.setProperty(key, input.getProperty(key));
		}
		return result;
	}
}

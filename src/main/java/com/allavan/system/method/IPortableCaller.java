package com.allavan.system.method;

import java.rmi.Remote;

/**
 * 可远程调用的方法调用器：按输入中的类名、方法名与参数调用应用中的方法
 */
public interface IPortableCaller extends Remote {

	/**
	 * 调用输入所指的方法
	 * 
	 * @param input 类名、方法名、参数与附加属性
	 * @return 方法的返回值及附加属性
	 * @throws Throwable 找不到类或方法，或方法本身抛出的异常
	 */
	IPortableResult<?> call(IPortableInput input) throws Throwable;
}

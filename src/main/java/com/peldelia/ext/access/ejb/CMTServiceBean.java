/*
 * Runs one call, inside a container-managed transaction, from a serialized IPortableInput. The
 * input bytes are deserialized with the class loader given to setAppClassLoader. That loader
 * becomes the thread's context class loader while LocalMethodCaller runs the input, and the old
 * loader is put back afterwards. The input's JTA property, when set, is copied into
 * JtaContextManager for the length of the call and reset to false at the end.
 */
package com.peldelia.ext.access.ejb;

import com.allavan.system.method.IPortableInput;
import com.allavan.system.utility.ObjectUtil;
import com.peldelia.ext.access.ejb.exception.EJBRuntimeException;
import com.peldelia.ext.access.ejb.jta.JtaContextManager;
import com.peldelia.ext.system.method.LocalMethodCaller;

/**
 * EJB session bean<br>
 * Container Managed Transaction(CMT)
 * 
 */
public class CMTServiceBean extends AbstractSessionBean {

	private static final long serialVersionUID = -6241250861084633276L;

	/**
	 * Shared by all bean instances. setAppClassLoader must run before call, because
	 * deserialization and the context switch both use it.
	 */
	private static ClassLoader _appClassLoader = null;

	/**
	 * Rejects a null loader and rejects the loader that loaded this bean, since input classes must
	 * come from the web application's loader.
	 */
	public static void setAppClassLoader(ClassLoader appClassLoader) {
		_appClassLoader = appClassLoader;

		if ((CMTServiceBean.class.getClassLoader().equals(_appClassLoader))
				|| (_appClassLoader == null)) {
			throw new EJBRuntimeException(
					"class loader is illeagal, must be war class loader!");
		}
	}

	/**
	 * 
	 * Call the Method.<br>
	 * (Container Managed Transaction)
	 * 
	 * @param in
	 *            byte array of {@link IPortableInput}
	 * 
	 * @return the result of the called Method
	 * 
	 */
	public Object call(Object in) {
		// Captured before any check so the finally block can put it back.
		ClassLoader loader_bak = Thread.currentThread()
				.getContextClassLoader();
		if (in == null)
			throw new EJBRuntimeException("invalid parameter object [in==null]!");
		// The argument must be a byte array, or the cast throws ClassCastException.
		Object realInput = ObjectUtil.bytes2Object((byte[]) in,
				_appClassLoader);
		if (!(realInput instanceof IPortableInput))
			throw new EJBRuntimeException("invalid parameter type [real="
					+ realInput.getClass()
					+ "][expected=com.allavan.system.method.IPortableInput]!");

		// 输入检查通过后才切换类加载器，finally中恢复
		Thread.currentThread().setContextClassLoader(_appClassLoader);
		IPortableInput _in = (IPortableInput) realInput;
		// A null property leaves the current JtaContextManager setting unchanged for this call.
		Boolean isWithinJta = (Boolean) _in
				.getProperty(JtaContextManager.PRO_WITHIN_JTA);
		if (isWithinJta != null)
			JtaContextManager.current().setWithinJta(isWithinJta.booleanValue());
		try {
			return LocalMethodCaller.getInstance().call(_in);
		} catch (Throwable e) {
			// Any failure, checked or not, reaches the EJB caller as an EJBRuntimeException that
			// wraps the original cause.
			throw new EJBRuntimeException(e);
		} finally {
			Thread.currentThread().setContextClassLoader(loader_bak);
			JtaContextManager.current().setWithinJta(false);
		}
	}

}

/*
 * Drives CMTServiceBean through the test EJB container with serialized IPortableInput bytes that
 * name a static method of this class. The first test checks that the call runs with the JTA flag
 * of JtaContextManager set, and that the flag is cleared on the thread afterwards. The second test
 * checks two failures: a missing method comes out as EJBRuntimeException with
 * NoSuchMethodException as its cause. Bytes that are not an input also fail, and the thread's
 * context class loader is left as it was.
 */
package com.peldelia.ext.access.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.allavan.system.method.IPortableInput;
import com.allavan.system.method.IPortableResult;
import com.allavan.system.utility.ObjectUtil;
import com.peldelia.ext.access.ejb.exception.EJBRuntimeException;
import com.peldelia.ext.access.ejb.jta.JtaContextManager;

import standin.ejb.EjbContainer;

public class CMTServiceBeanTest {

	/**
	 * Reports whether the current thread was marked as within JTA while the bean ran it; "x" then
	 * gives "xtrue".
	 */
	public static String withinJta(String name) {
		return name + JtaContextManager.current().isWithinJta();
	}

	/**
	 * The bean takes serialized bytes, so the input, carrying the within-JTA property set to true,
	 * is turned into bytes here.
	 */
	private static byte[] input(String method, Object... args) {
		IPortableInput in = new IPortableInput.DefaultImpl(CMTServiceBeanTest.class.getName(), method, args);
		in.setProperty(JtaContextManager.PRO_WITHIN_JTA, Boolean.TRUE);
		return ObjectUtil.object2Bytes(in);
	}

	@Test
	public void callsTheMethodWithinJtaThroughTheContainer() throws Throwable {
		CMTServiceBean bean = EjbContainer.createSessionBean(CMTServiceBean.class);
		IPortableResult<?> result = (IPortableResult<?>) EjbContainer.invoke(bean, "call", (Object) input("withinJta", "x"));
		assertEquals("xtrue", result.value());
		// After the call returns, the flag on this thread is false again.
		assertFalse(JtaContextManager.current().isWithinJta());
	}

	@Test
	public void failuresAreWrappedAndTheClassLoaderIsRestored() throws Throwable {
		CMTServiceBean bean = EjbContainer.createSessionBean(CMTServiceBean.class);
		ClassLoader before = Thread.currentThread().getContextClassLoader();
		try {
			bean.call(input("missing"));
			fail();
		} catch (EJBRuntimeException e) {
			assertEquals(NoSuchMethodException.class, e.getCause().getClass());
		}
		try {
			// These bytes hold a String rather than an IPortableInput. The bean still fails with
			// EJBRuntimeException, and the class loader check shows the thread is restored on that
			// path.
			bean.call(ObjectUtil.object2Bytes("not an input"));
			fail();
		} catch (EJBRuntimeException e) {
			assertSame(before, Thread.currentThread().getContextClassLoader());
		}
	}
}

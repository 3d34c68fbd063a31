/*
 * Shared support for the asynchronous beans. It holds the message property keys and JNDI names, a
 * gate that blocks message handling until the application reports it has started, and JNDI lookups
 * for queues and the connection factory that try several names. It also sets or resets the data
 * context through reflection on DataContextManager, which is found by class name at runtime.
 */
package com.peldelia.ext.access.ejb.mdb;

import com.allavan.system.utility.ClassUtil;
import com.peldelia.ext.access.ejb.exception.EJBRuntimeException;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;

/**
 * MDB的助手类。
 * 
 */
public class MDBAsynHelper {

	public static final String CALL_BACK_OBJECT = "callback_target";

	public static final String CONNECTIONFACTORY_NAME = "EOS_QUEUE_FACTORY";// ConnectionFactory
	public static final String INVOKE_QUEUE_NAME = "EOS_INVOKE_QUEUE";// InvokeQueue
	public static final String RESULT_QUEUE_NAME = "EOS_RESULT_QUEUE";// ResultQueue

	/**
	 * Separator between an app name and a queue or factory name, as in app/EOS_RESULT_QUEUE.
	 */
	public static final String SPLIT_JMS = "/";
	public static final String TICKET_ID = "TICKET_ID";

	public static String INVOKER_APP_NAME = "INVOKER_APP_NAME";
	public static String RESULT_APP_NAME = "RESULT_APP_NAME";
	public static String RESULT_SERVER_TYPE = "RESULT_SERVER_TYPE";
	public static String RESULT_JNDI_ENV = "RESULT_JNDI_ENV_PROP";

	public static final String MUO_DATA_CONTEXT = "MUO_DATA_CONTEXT";
	private static Object lock = new Object();
	/**
	 * Guarded by lock. Nothing in this class sets it back to false once notifyWaitingAsynMDB has
	 * run.
	 */
	private static boolean isStartet = false;

	private static final String JNDI_PRIFEX = "java:comp/env/"; 
	/**
	 * 等待应用启动。
	 */
	public static void waitIfAppNotStart() {
		// Waits with no time limit, so message handling stays blocked until notifyWaitingAsynMDB
		// is called.
		synchronized (lock) {
			while (!isStartet) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new EJBRuntimeException("Waiting for the application to start was interrupted.", e);
				}
			}
		}
	}

	/**
	 * 通知等待中的MDB应用已启动。
	 */
	public static void notifyWaitingAsynMDB() {
		synchronized (lock) {
			isStartet = true;
			// notifyAll releases every blocked message thread at once.
			lock.notifyAll();
		}
	}

	/**
	 * 获取InvokeQueue名称.
	 * 
	 * @param iniCtx
	 * @param appName
	 * @param serverType
	 * @return
	 */
	public static Queue getInvokeQueueDestination(InitialContext iniCtx,
			String appName, String serverType) {
		try {
			String invokequeue = INVOKE_QUEUE_NAME;
			if (appName != null) {
				// Example: appName "app1" and serverType "jboss" give
				// "queue/app1/EOS_INVOKE_QUEUE". A null appName gives "queue/EOS_INVOKE_QUEUE".
				invokequeue = appName + SPLIT_JMS + invokequeue;
			}
			if (serverType != null && serverType.toLowerCase().indexOf("jboss") != -1) {
				invokequeue = "queue/" + invokequeue;
			}
			return (Queue)lookup(iniCtx, JNDI_PRIFEX, invokequeue);
		} catch (Exception e) {
			throw new EJBRuntimeException("It cannot found InvokeQueueDestination!", e);
		}
	}

	/**
	 * 从jndi获得Result队列名称.
	 * 
	 * @param iniCtx
	 * @param appName
	 * @return
	 */
	public static Queue getResultQueueDestination(InitialContext iniCtx,
			String appName, String serverType) {
		try {
			String resultqueue = RESULT_QUEUE_NAME;
			if (appName != null) {
				resultqueue = appName + SPLIT_JMS + resultqueue;
			} 
			if (serverType != null && serverType.toLowerCase().indexOf("jboss") != -1) {
				resultqueue = "queue/" + resultqueue;
			}
			return (Queue)lookup(iniCtx, JNDI_PRIFEX, resultqueue);
		} catch (Exception e) {
			throw new EJBRuntimeException("It cannot found ResultQueueDestination!", e);
		}
	}

	/**
	 * 从jndi获得ConnectionFactory名称.
	 * 
	 * @param iniCtx
	 * @param appName
	 * @return
	 */
	public static QueueConnectionFactory lookupConnectionFactory(
			InitialContext iniCtx, String appName) {
		// Tries three names in order: EOS_QUEUE_FACTORY, then appName/EOS_QUEUE_FACTORY when
		// appName is non-null, then ConnectionFactory. Each try also checks the java:comp/env/
		// form, and only the last failure is reported.
		String factoryName = CONNECTIONFACTORY_NAME;
		try {
			return (QueueConnectionFactory)lookup(iniCtx, JNDI_PRIFEX, factoryName);
		} catch (Exception e) {
			try {
				if (appName != null) {
					factoryName = appName + SPLIT_JMS + factoryName;
				}
				return (QueueConnectionFactory)lookup(iniCtx, JNDI_PRIFEX, factoryName);
			} catch (Exception e1) {
				try {
					factoryName = "ConnectionFactory";
					return (QueueConnectionFactory)lookup(iniCtx, JNDI_PRIFEX, factoryName);
				} catch (Exception e2) {
					throw new EJBRuntimeException("It cannot found ConnectionFactory!", e2);
				} 
			} 
		}
	}
	/**
	 * Looks up the bare name first. On any exception or a null result it retries with the prefix,
	 * and a failure of that second lookup goes to the caller.
	 */
	private static <T>T lookup(InitialContext iniCtx,String prifex,String name) throws Exception{
		T t = null;
		try {
			t = (T)iniCtx.lookup(name);
			if(t == null) throw new RuntimeException("not exist.");
			return t;
		} catch (Exception e) {
			return (T)iniCtx.lookup(prifex +name);
		} 
	}
	/**
	 *重置数据上下文
	 *
	 */
	public static Object resetDataContext() {
		Object muo = null;
		try {
			// Reached through reflection, so this class does not need DataContextManager when it
			// is compiled. Any failure is printed and null is returned instead of the value from
			// reset.
			Object dataContextManager = ClassUtil.invokeMethod("com.allavan.data.datacontext.DataContextManager", "current", new Object[0]);
			muo = ClassUtil.invokeMethod(dataContextManager, "reset", new Object[0]);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return muo;
	}

	/**
	 * 设置数据上下文
	 *
	 */
	public static void setMuoDataContext(Object muo) {
		try {
			// Chooses the setMUODataContext overload from the argument alone, and prints any
			// failure instead of throwing.
			Object dataContextManager = ClassUtil.invokeMethod("com.allavan.data.datacontext.DataContextManager", "current", new Object[0]);
			ClassUtil.invokeMethod(dataContextManager, "setMUODataContext", new Object[] { muo });
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置数据上下文
	 *
	 */
	public static void setMuoDataContext(ClassLoader classLoader, Object muo) {
		try {
			Object dataContextManager = ClassUtil.invokeMethod("com.allavan.data.datacontext.DataContextManager", "current", new Object[0]);
			// The parameter type is loaded through the given class loader, so the method is found
			// by its IMUODataContext signature even when muo is null.
			ClassUtil.invokeMethod(dataContextManager, "setMUODataContext", 
					new Class[] {classLoader.loadClass("com.allavan.data.datacontext.IMUODataContext")}, new Object[] { muo });
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}

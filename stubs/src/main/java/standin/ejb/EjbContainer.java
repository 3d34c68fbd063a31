// Stand-in for an EJB 2.x container (none is served): creates beans, hands them a context, calls them, and deploys message-driven beans on a JMS queue.
package standin.ejb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.ejb.EJBContext;
import javax.ejb.EnterpriseBean;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.Session;

/**
 * STAND-IN for an EJB 2.x container (none is served here). It plays only the container's part:
 * it creates a bean, hands it a context, calls ejbCreate, calls its business methods, and for a
 * message-driven bean registers the bean as the listener of a JMS queue on a real broker.
 * No transactions, security, pooling or descriptors.
 */
public class EjbContainer {

	/**
	 * Creates a session bean, hands it a session context and calls its ejbCreate.
	 */
	public static <T extends SessionBean> T createSessionBean(Class<T> beanClass) throws Exception {
		T bean = beanClass.getDeclaredConstructor().newInstance();
		bean.setSessionContext(context(SessionContext.class));
		create(bean);
		return bean;
	}

	/**
	 * Calls a business method of a bean, as a client call through the container would.
	 */
	public static Object invoke(EnterpriseBean bean, String method, Object... args) throws Throwable {
		for (Method m : bean.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				try {
					return m.invoke(bean, args);
				} catch (InvocationTargetException e) {
					throw e.getTargetException();
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/**
	 * Deploys a message-driven bean on a queue: the bean receives each message of the queue in
	 * its onMessage. Closing the returned connection undeploys it.
	 */
	public static Connection deployMessageDrivenBean(Class<? extends MessageDrivenBean> beanClass,
			ConnectionFactory factory, Queue queue) throws Exception {
		MessageDrivenBean bean = beanClass.getDeclaredConstructor().newInstance();
		bean.setMessageDrivenContext(context(MessageDrivenContext.class));
		create(bean);
		Connection connection = factory.createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		session.createConsumer(queue).setMessageListener((MessageListener) bean);
		connection.start();
		return connection;
	}

	private static void create(EnterpriseBean bean) throws Exception {
		try {
			bean.getClass().getMethod("ejbCreate").invoke(bean);
		} catch (NoSuchMethodException e) {
			// ejbCreate is optional
		}
	}

	/**
	 * A context that knows rollback-only and refuses what a container without transactions or
	 * security cannot answer.
	 */
	private static <C extends EJBContext> C context(Class<C> type) {
		final boolean[] rollbackOnly = new boolean[1];
		return type.cast(Proxy.newProxyInstance(EjbContainer.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "setRollbackOnly":
						rollbackOnly[0] = true;
						return null;
					case "getRollbackOnly":
						return rollbackOnly[0];
					case "toString":
						return "stand-in " + type.getSimpleName();
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						throw new IllegalStateException(method.getName() + " is not supported by the stand-in container");
					}
				}));
	}
}

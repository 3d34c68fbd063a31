/*
 * Runs an asynchronous call end to end over JMS queues in an in-VM ActiveMQ broker. A serialized
 * IPortableInput is sent to the invoke queue, where MDBAsynCallBean runs the named method of this
 * class. The result travels over the result queue to MDBAsynCallbackBean, which wakes the waiter
 * holding the same ticket. Before sending, the test opens the started gate and calls init on each
 * ticket. The finally block undoes the global state: the J2EE flag, the embedded cache and its
 * once-only flag, the deploy cache and the JMS resources.
 */
package com.peldelia.ext.access.ejb.mdb;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.RuntimeEvent;
import com.peldelia.ext.runtime.core.RuntimeDefaultHost;
import com.peldelia.ext.runtime.resource.startup.ApplicationStartedNotifyListener;
import com.peldelia.system.impl.deploy.DeployInfoManager;
import com.peldelia.ext.system.embedded.EmbeddedConfig;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.junit.Test;

import com.allavan.system.method.IPortableInput;
import com.allavan.system.utility.ObjectUtil;

import standin.ejb.EjbContainer;

public class MDBAsynCallBeanTest {

	/**
	 * Callback.doCallBack puts each result or exception here. Each call in the test adds one
	 * element, and the capacity of 4 leaves room for both.
	 */
	static final BlockingQueue<Object> CALLBACKS = new ArrayBlockingQueue<Object>(4);

	/**
	 * The callback travels inside the serialized input, so it has to be Serializable.
	 */
	public static class Callback implements Serializable {
		private static final long serialVersionUID = 1L;

		public void doCallBack(Object value, Exception e) {
			// A failure is queued as its exception; otherwise the returned value is queued.
			CALLBACKS.add(e == null ? value : e);
		}
	}

	/**
	 * With the argument 21 that send always passes, the result is 42.
	 */
	public static int twice(int value) {
		return value * 2;
	}

	/**
	 * Throws with the message "refused 21" for the argument sent, which both the waiter and the
	 * callback must receive.
	 */
	public static int refuse(int value) {
		throw new IllegalArgumentException("refused " + value);
	}

	/** Queues a call of this class's method on 21 with a callback, as an asynchronous caller does. */
	private void send(QueueSession session, InitialContext ctx, Properties jndi, String method, String ticket) throws Exception {
		IPortableInput in = new IPortableInput.DefaultImpl(getClass().getName(), method, new Object[] { 21 });
		// The JNDI settings travel with the call, and the helper constants name where the bean
		// finds them.
		in.setProperty(MDBAsynHelper.RESULT_JNDI_ENV, jndi);
		in.setProperty(MDBAsynHelper.CALL_BACK_OBJECT, new Callback());
		// The message body is the input's serialized bytes, not the input object itself.
		ObjectMessage message = session.createObjectMessage(ObjectUtil.object2Bytes(in));
		// The ticket id ties the result to the waiter that called init on the same ticket.
		message.setStringProperty(MDBAsynHelper.TICKET_ID, ticket);
		message.setStringProperty(MDBAsynHelper.RESULT_APP_NAME, "app");
		session.createSender(MDBAsynHelper.getInvokeQueueDestination(ctx, "app", null)).send(message);
	}

	@Test
	public void runsAQueuedCallAndWakesTheWaiterWithItsResult() throws Exception {
		Properties jndi = new Properties();
		// The broker runs inside this JVM, with neither persistence nor JMX, so nothing outlives
		// the test.
		jndi.put("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		jndi.put("java.naming.provider.url", "vm://mdb?broker.persistent=false&broker.useJmx=false");
		jndi.put("connectionFactoryNames", MDBAsynHelper.CONNECTIONFACTORY_NAME);
		// ActiveMQ's JNDI binds a queue for each "queue.<name>" property. Both queues are bound
		// under the "app/" prefix that the helper looks up for the application "app".
		jndi.put("queue.app/" + MDBAsynHelper.INVOKE_QUEUE_NAME, "app.invoke");
		jndi.put("queue.app/" + MDBAsynHelper.RESULT_QUEUE_NAME, "app.result");
		InitialContext ctx = new InitialContext(jndi);
		QueueConnection sender = MDBAsynHelper.lookupConnectionFactory(ctx, "app").createQueueConnection();
		// Both beans listen on their queues until the returned connections are closed in the
		// finally block.
		Connection invoke = EjbContainer.deployMessageDrivenBean(MDBAsynCallBean.class,
				MDBAsynHelper.lookupConnectionFactory(ctx, "app"), MDBAsynHelper.getInvokeQueueDestination(ctx, "app", null));
		Connection callback = EjbContainer.deployMessageDrivenBean(MDBAsynCallbackBean.class,
				MDBAsynHelper.lookupConnectionFactory(ctx, "app"), MDBAsynHelper.getResultQueueDestination(ctx, "app", null));
		try {
			// the started notice, last in handler-startup.xml, opens the gate under the J2EE host,
			// which sets the flag and an embedded server before it starts the runtime
			RuntimeDefaultHost.setJ2eeEnv(true);
			// Sets up the embedded server once; the finally block resets its private once-only
			// flag.
			EmbeddedSystemCache.initOnlyOnce(true, new EmbeddedConfig());
			RuntimeEvent started = new RuntimeEvent();
			started.setApplicationContext(ApplicationContext.getInstance());
			new ApplicationStartedNotifyListener().start(started);
			TicketObject ticket = new TicketObject("t1");
			// The ticket is registered before anything is sent, so the result has a waiter to
			// reach.
			MDBAsynCallbackBean.init(ticket);

			QueueSession session = sender.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			send(session, ctx, jndi, "twice", "t1");

			// The waiter blocks until the result for ticket t1 arrives, or until the given timeout
			// runs out.
			assertEquals(42, MDBAsynCallbackBean.getResult(ticket, true, 20000).value());
			assertTrue(MDBAsynCallbackBean.isComplete(ticket));
			// The callback runs on another path, so the queue is polled with a 10-second timeout
			// rather than read at once.
			assertEquals(42, CALLBACKS.poll(10, TimeUnit.SECONDS));

			// a failed call reaches the waiter and the callback with its exception
			TicketObject failed = new TicketObject("t2");
			MDBAsynCallbackBean.init(failed);
			send(session, ctx, jndi, "refuse", "t2");
			// For the failed call the waiter receives a result whose exception carries the thrown
			// message.
			assertEquals("refused 21", MDBAsynCallbackBean.getResult(failed, true, 20000).getException().getMessage());
			assertEquals("refused 21", ((Exception) CALLBACKS.poll(10, TimeUnit.SECONDS)).getMessage());
		} finally {
			RuntimeDefaultHost.setJ2eeEnv(false);
			// The once-only flag is private, so it is reset through reflection; a later
			// initOnlyOnce can then set up the embedded server again.
			Field initFlag = EmbeddedSystemCache.class.getDeclaredField("initFlag");
			initFlag.setAccessible(true);
			initFlag.set(null, false);
			EmbeddedSystemCache.clear();
			DeployInfoManager.clearCache();
			invoke.close();
			callback.close();
			sender.close();
			ctx.close();
		}
	}
}
